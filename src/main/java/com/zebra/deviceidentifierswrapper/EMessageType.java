/*
 * Severity or outcome labels for messages inside this package.
 */
package com.zebra.deviceidentifierswrapper;

enum EMessageType {
    VERBOSE,
    WARNING,
    ERROR,
    SUCCESS,
    DEBUG
}

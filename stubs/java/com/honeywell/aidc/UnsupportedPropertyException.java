// Stands in for the Honeywell AIDC SDK's UnsupportedPropertyException (com.honeywell.aidc).
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String message) {
        super(message);
    }
}

// Stands in for the Honeywell AIDC SDK's InvalidScannerNameException (com.honeywell.aidc).
package com.honeywell.aidc;

public class InvalidScannerNameException extends Exception {
    public InvalidScannerNameException(String message) {
        super(message);
    }
}

// Stands in for the Honeywell AIDC SDK's ScannerNotClaimedException (com.honeywell.aidc).
package com.honeywell.aidc;

public class ScannerNotClaimedException extends Exception {
    public ScannerNotClaimedException(String message) {
        super(message);
    }
}

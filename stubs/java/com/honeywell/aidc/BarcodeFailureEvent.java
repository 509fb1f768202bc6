// Stands in for the Honeywell AIDC SDK's BarcodeFailureEvent (com.honeywell.aidc).
package com.honeywell.aidc;

import java.util.EventObject;

public final class BarcodeFailureEvent extends EventObject {
    private final String timestamp;

    public BarcodeFailureEvent(Object source, String timestamp) {
        super(source);
        this.timestamp = timestamp;
    }

    public String getTimestamp() { return timestamp; }
}

// Stands in for the Honeywell AIDC SDK's BarcodeDeviceConnectionEvent (com.honeywell.aidc).
package com.honeywell.aidc;

import java.util.EventObject;

public final class BarcodeDeviceConnectionEvent extends EventObject {
    private final BarcodeReaderInfo info;
    private final int connectionStatus;

    public BarcodeDeviceConnectionEvent(Object source, BarcodeReaderInfo info, int connectionStatus) {
        super(source);
        this.info = info;
        this.connectionStatus = connectionStatus;
    }

    public BarcodeReaderInfo getBarcodeReaderInfo() { return info; }

    /** 1 connected, 0 disconnected. */
    public int getConnectionStatus() { return connectionStatus; }
}

// Stands in for the Honeywell AIDC SDK's BarcodeReaderInfo (com.honeywell.aidc).
package com.honeywell.aidc;

public final class BarcodeReaderInfo {
    private final String name;
    private final String friendlyName;

    public BarcodeReaderInfo(String name, String friendlyName) {
        this.name = name;
        this.friendlyName = friendlyName;
    }

    public String getName() { return name; }

    public String getFriendlyName() { return friendlyName; }
}

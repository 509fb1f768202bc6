// Stands in for the Honeywell AIDC SDK's BarcodeReadEvent (com.honeywell.aidc).
package com.honeywell.aidc;

import java.util.EventObject;

public final class BarcodeReadEvent extends EventObject {
    private final String barcodeData;
    private final String codeId;

    public BarcodeReadEvent(Object source, String barcodeData, String codeId) {
        super(source);
        this.barcodeData = barcodeData;
        this.codeId = codeId;
    }

    public String getBarcodeData() { return barcodeData; }

    public String getCodeId() { return codeId; }
}

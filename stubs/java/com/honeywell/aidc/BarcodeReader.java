// Stands in for the Honeywell AIDC SDK's BarcodeReader (com.honeywell.aidc); only the members the app calls.
package com.honeywell.aidc;

import java.util.EventListener;
import java.util.Map;

public final class BarcodeReader {

    public interface BarcodeListener extends EventListener {
        void onBarcodeEvent(BarcodeReadEvent event);
        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener extends EventListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private BarcodeReader() { }

    public BarcodeReaderInfo getInfo() { throw new IllegalStateException("BarcodeReader is closed"); }

    public void addBarcodeListener(BarcodeListener listener) { }
    public void removeBarcodeListener(BarcodeListener listener) { }
    public void addTriggerListener(TriggerListener listener) { }
    public void removeTriggerListener(TriggerListener listener) { }

    public void claim() throws ScannerUnavailableException { throw new ScannerUnavailableException("no scanner"); }
    public void close() { }

    public void aim(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException { throw new ScannerNotClaimedException("not claimed"); }
    public void light(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException { throw new ScannerNotClaimedException("not claimed"); }
    public void decode(boolean on) throws ScannerNotClaimedException, ScannerUnavailableException { throw new ScannerNotClaimedException("not claimed"); }

    public void setProperty(String name, boolean value) throws UnsupportedPropertyException { throw new UnsupportedPropertyException(name); }
    public void setProperty(String name, int value) throws UnsupportedPropertyException { throw new UnsupportedPropertyException(name); }
    public void setProperty(String name, String value) throws UnsupportedPropertyException { throw new UnsupportedPropertyException(name); }
    public void setProperties(Map<String, Object> properties) { throw new IllegalStateException("no scanner"); }
}

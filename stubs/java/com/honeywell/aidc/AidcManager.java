// Stands in for the Honeywell AIDC SDK's AidcManager (com.honeywell.aidc); only the members the app calls.
package com.honeywell.aidc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public final class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    public interface BarcodeDeviceListener {
        void onBarcodeDeviceConnectionEvent(BarcodeDeviceConnectionEvent event);
    }

    private final Context context;
    private ServiceConnection connection;
    private final List<BarcodeDeviceListener> deviceListeners = new ArrayList<>();

    private AidcManager(Context context) {
        this.context = context;
    }

    /** Binds the data collection service; the callback comes only when that service exists on the device. */
    public static void create(Context context, final CreatedCallback callback) {
        final Context app = context.getApplicationContext();
        final AidcManager manager = new AidcManager(app);
        manager.connection = new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder service) {
                callback.onCreated(manager);
            }
            @Override public void onServiceDisconnected(ComponentName name) { }
        };
        Intent intent = new Intent("com.honeywell.decode.DecodeService").setComponent(
                new ComponentName("com.intermec.datacollectionservice",
                        "com.intermec.datacollectionservice.DataCollectionService"));
        if (!app.bindService(intent, manager.connection, Context.BIND_AUTO_CREATE)) {
            manager.connection = null;
        }
    }

    /** No scanner engine is attached here. */
    public List<BarcodeReaderInfo> listConnectedBarcodeDevices() {
        return new ArrayList<>();
    }

    public BarcodeReader createBarcodeReader(String name) throws InvalidScannerNameException {
        throw new InvalidScannerNameException("no scanner named " + name);
    }

    public void addBarcodeDeviceListener(BarcodeDeviceListener listener) {
        deviceListeners.add(listener);
    }

    public void removeBarcodeDeviceListener(BarcodeDeviceListener listener) {
        deviceListeners.remove(listener);
    }

    public void close() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
    }
}

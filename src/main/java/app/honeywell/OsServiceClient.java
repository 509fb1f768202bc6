package app.honeywell;

import android.content.Context;
import android.content.Intent;

// Binds to the Honeywell OS service and reports the connection state to callbacks
public final class OsServiceClient {
    public final OsServiceConnector service;
    public static OsServiceClient instance;

    public OsServiceClient(Context context){
        OsServiceConnector connector;
        // Shared connector, created on first use
        synchronized (OsServiceConnector.class) {
            if (OsServiceConnector.instance == null)
                OsServiceConnector.instance = new OsServiceConnector(context);
            connector = OsServiceConnector.instance;
        }
        this.service = connector;
    }

    /**
     * Registers the callback under its hash code. A callback with an equal hash code replaces the
     * earlier entry.
     */
    public final void submit(CallbackForwarder callback) {
        OsServiceConnector service = this.service;
        // Locking the shared connector serializes registration and binding across all clients.
        synchronized (service) {
            // Key used to access callback handler
            final String key = String.valueOf(callback.hashCode());
            // Store request for later result dispatch
            service.listeners.put(key, callback);

            // One connection object is created and reused for every bind.
            if (service.connection == null) service.connection = new ServiceConnectionImpl(service);
            if (!service.connected) {
                Intent intent = new Intent("com.honeywell.osservice.HOS");
                // The explicit package is required, because binding with an implicit service
                // intent throws on current Android versions.
                intent.setPackage("com.honeywell.osservice");
                if (!service.context.bindService(intent, service.connection, Context.BIND_AUTO_CREATE)) {
                    // On a failed bind, unbinds and reports error 1 for this key only.
                    service.context.unbindService(service.connection);
                    service.postResult(1, key, "HoneywellOSService not connected");
                }
            } else {
                // Already connected to service
                service.postResult(0, key, null);
            }
        }
    }
}

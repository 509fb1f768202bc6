/*
 * Receives bind callbacks for the shared connector, stores the service interface and the connected
 * flag there, and posts a result to every pending listener key.
 */
package app.honeywell;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.util.Log;

import app.osservice.IOSService;

// Tracks the binding to the OS service and notifies pending listeners
public final class ServiceConnectionImpl implements ServiceConnection {
    public final OsServiceConnector connector;

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d("OSSDK_".concat("e"), "os service connected");
        IOSService service;
        if (binder == null) {
            service = null;
        } else {
            // Uses the in-process object when it already implements IOSService; otherwise the
            // remote binder is wrapped in a proxy.
            IInterface localInterface = binder.queryLocalInterface("com.honeywell.osservice.IOSCommonService");
            service = localInterface != null && localInterface instanceof IOSService
                    ? (IOSService) localInterface : new IOSService.Stub.Proxy(binder);
        }
        // Update service STATUS
        connector.binder = service;
        // Set before results are posted, so listener callbacks, which run later on the main
        // looper, see the connection as up.
        connector.connected = true;
        // And notify listeners
        for (String key : connector.listeners.keySet()) connector.postResult(0, key, null);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        Log.d("OSSDK_".concat("e"), "os service disconnected");
        connector.binder = null;
        // Pending listeners get an error, and each entry is removed when its message is handled.
        connector.connected = false;
        for (String key : connector.listeners.keySet()) connector.postResult(1, key, "HoneywellOSService disconnected");
    }

    public ServiceConnectionImpl(OsServiceConnector connector) { this.connector = connector; }
}

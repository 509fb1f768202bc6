// Stand-in for the Drametix SDK's service connector (not served): binds com.drametix.dmservice on demand and
// tracks the requests made through it. No binder of that service is known here, so no GeneralCtrlAidl is handed out.
package service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class ServiceConnector {
    public interface ServiceConnectorListener {
    }

    public final Context context;
    public final ServiceConnectorListener listener;
    public final Intent serviceIntent = new Intent().setPackage("com.drametix.dmservice");
    public final ReentrantLock bindLock = new ReentrantLock();
    public final Condition bindCondition = bindLock.newCondition();
    public final ReentrantLock requestLock = new ReentrantLock();
    public final ArrayList<Long> pendingRequests = new ArrayList<>();
    public volatile boolean connected;
    public Handler handler;

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bindLock.lock();
            connected = true;
            bindCondition.signalAll();
            bindLock.unlock();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connected = false;
        }
    };

    public ServiceConnector(Context context, ServiceConnectorListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public synchronized void ensureStarted() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("ServiceConnector");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    // The last pending request lets the binding go.
    public void finishRequest(long requestTime) {
        requestLock.lock();
        pendingRequests.remove(requestTime);
        boolean idle = pendingRequests.isEmpty();
        requestLock.unlock();
        if (idle && connected) {
            context.unbindService(serviceConnection);
            connected = false;
        }
    }
}

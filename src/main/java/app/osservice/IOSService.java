/*
 * Client side of a binder interface with one call, execute. The call sends a JSON-RPC request
 * string and a callback binder, and returns an int status. Proxy marshals the call into parcels
 * and sends it through the remote IBinder.
 */
package app.osservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.honeywell.OsServiceConnector;

public interface IOSService extends IInterface {
    abstract class Stub extends Binder implements IOSService {
        public static final int TRANSACTION_execute = 0;

        public static final class Proxy implements IOSService {

            public final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final int execute(String rpcJson, OsServiceConnector.RpcTask.ResponseHolder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder binder = null;
                try {
                    data.writeInterfaceToken("com.honeywell.osservice.IOSCommonService");
                    data.writeString(rpcJson);
                    // A null callback leaves binder null, so writeStrongBinder sends a null
                    // reference and the service gets no callback.
                    if (callback != null) {
                        binder = callback;
                    }
                    data.writeStrongBinder(binder);
                    remote.transact(1, data, reply, 0);
                    // readException rethrows any exception the service wrote before the int result
                    // is read, and the finally block recycles both parcels even on failure.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int execute(String rpcJson, OsServiceConnector.RpcTask.ResponseHolder callback) throws RemoteException;
}

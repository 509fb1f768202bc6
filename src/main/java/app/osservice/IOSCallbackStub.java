/*
 * Receives a binder callback that carries a JSON-RPC response string. It wraps that string in a
 * Bundle with a return value of zero and completes the waiting RpcTask. It answers the descriptor
 * query itself and hands any other code to Binder.
 */
package app.osservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.honeywell.OsServiceConnector;

public abstract class IOSCallbackStub extends Binder implements IInterface {
    public IOSCallbackStub() {
        attachInterface(this, "com.honeywell.osservice.IOSCallback");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int msgCode, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (msgCode == 1) {
            // enforceInterface throws SecurityException when the caller's token differs from this
            // descriptor, so a mismatched caller never completes the task.
            data.enforceInterface("com.honeywell.osservice.IOSCallback");
            String response = data.readString();
            // The cast requires every instance to be an OsServiceConnector.RpcTask.ResponseHolder;
            // any other subclass would throw ClassCastException here.
            OsServiceConnector.RpcTask.ResponseHolder holder = (OsServiceConnector.RpcTask.ResponseHolder) this;
            Bundle bundle = new Bundle();
            bundle.putInt("returnValue", 0);
            bundle.putString("jsonRPCResponse", response);
            OsServiceConnector.RpcTask.complete(holder.task, bundle);
            reply.writeNoException();
            return true;
        } else if (msgCode == 1598968902) {
            // Interface descriptor query
            reply.writeString("com.honeywell.osservice.IOSCallback");
            return true;
        } else {
            return super.onTransact(msgCode, data, reply, flags);
        }
    }
}

/*
 * Binder IPC contract that carries Bluetooth scanner events to a listener that may live in another
 * process: device connected, device disconnected, a data string, and Bluetooth turned off. The
 * receiving side extends DeviceCallbackStub, whose onTransact decodes each transaction code and
 * its parcel and then calls the matching abstract method. DeviceCallbackProxy is the sending
 * side's handle on a remote binder: each method writes the interface token and its arguments,
 * calls transact with the matching code, and reads back any exception. Proxy and stub must agree
 * on codes, descriptor and argument order, and asInterface decides which of the two a caller gets.
 */
package fr.daltevio.libraries.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceCallback extends IInterface {

    public static abstract class DeviceCallbackStub extends Binder implements IDeviceCallback {
        /**
         * Interface token that every proxy call writes and that the stub checks, so both processes
         * must use exactly this string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "fr.daltevio.libraries.scanner.IDeviceCallback";
        /**
         * Transaction codes shared by proxy and stub; onTransact compares against 1 and 2 as
         * literals, so renumbering these means changing those checks as well.
         */
        static final int TRANSACTION_onBluetoothTurnedOff = 4;
        static final int TRANSACTION_onData = 3;
        static final int TRANSACTION_onDeviceConnected = 1;
        static final int TRANSACTION_onDeviceDisconnected = 2;

        public DeviceCallbackStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly, without parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and returns the stub itself when the binder lives in this
         * process and implements IDeviceCallback. Otherwise it returns a new proxy that forwards
         * every call over IPC.
         */
        public static IDeviceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IDeviceCallback)) {
                return new DeviceCallbackProxy(binder);
            }
            return (IDeviceCallback) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override
        public abstract void onBluetoothTurnedOff();

        @Override
        public abstract void onData(String payload);

        @Override
        public abstract void onDeviceConnected(BluetoothDevice device);

        @Override
        public abstract void onDeviceDisconnected(BluetoothDevice device);

        /**
         * INTERFACE_TRANSACTION answers with DESCRIPTOR. Codes 1 to 4 each check the token, call
         * their method and write a no-exception reply. Any other code is passed to
         * Binder.onTransact.
         */
        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            BluetoothDevice bluetoothDevice;
            if (code != IBinder.INTERFACE_TRANSACTION) {
                if (code != 1) {
                    if (code != 2) {
                        if (code != TRANSACTION_onData) {
                            if (code != TRANSACTION_onBluetoothTurnedOff) {
                                return super.onTransact(code, data, reply, flags);
                            }
                            data.enforceInterface(DESCRIPTOR);
                            onBluetoothTurnedOff();
                            reply.writeNoException();
                            return true;
                        }
                        data.enforceInterface(DESCRIPTOR);
                        onData(data.readString());
                        reply.writeNoException();
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // A device argument is preceded by a flag int, where 0 means null and any
                    // other value means a BluetoothDevice follows, matching the 1 or 0 that the
                    // proxy writes.
                    onDeviceDisconnected(data.readInt() != 0 ? BluetoothDevice.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    bluetoothDevice = BluetoothDevice.CREATOR.createFromParcel(data);
                } else {
                    bluetoothDevice = null;
                }
                onDeviceConnected(bluetoothDevice);
                reply.writeNoException();
                return true;
            }
            // This branch does no token check and only reports which interface the binder
            // implements.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        public static final class DeviceCallbackProxy implements IDeviceCallback {
            /**
             * Process-wide fallback that is set once through setDefaultImpl and used only when the
             * remote side does not handle a transaction code.
             */
            public static IDeviceCallback sDefaultImpl;
            /**
             * Binder of the receiving side, fixed at construction.
             */
            private IBinder mRemote;

            public DeviceCallbackProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // fr.daltevio.libraries.scanner.IDeviceCallback
            public void onDeviceConnected(BluetoothDevice device) {
                try {
                    // Both parcels come from the pool and are recycled in finally, so they go back
                    // on every path, including when transact throws.
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        if (device != null) {
                            data.writeInt(1);
                            device.writeToParcel(data, 0);
                        } else {
                            data.writeInt(0);
                        }
                        // If the remote handled the call, or no fallback is set, readException
                        // rethrows any exception the stub recorded. Only when transact returns
                        // false and a default implementation exists does the call run locally on
                        // that default instead.
                        if (this.mRemote.transact(DeviceCallbackStub.TRANSACTION_onDeviceConnected, data, reply, 0) || DeviceCallbackStub.getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            DeviceCallbackStub.getDefaultImpl().onDeviceConnected(device);
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    // The interface signature of onDeviceConnected declares no RemoteException, so
                    // the checked exception is rethrown unchanged through sneakyThrow.
                    throw sneakyThrow(e);
                }
            }

            @Override // fr.daltevio.libraries.scanner.IDeviceCallback
            public void onDeviceDisconnected(BluetoothDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(DeviceCallbackStub.TRANSACTION_onDeviceDisconnected, data, reply, 0) || DeviceCallbackStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        DeviceCallbackStub.getDefaultImpl().onDeviceDisconnected(device);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // fr.daltevio.libraries.scanner.IDeviceCallback
            public void onData(String payload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null payload is written as null and comes back as null from readString on
                    // the stub side.
                    data.writeString(payload);
                    if (this.mRemote.transact(DeviceCallbackStub.TRANSACTION_onData, data, reply, 0) || DeviceCallbackStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        DeviceCallbackStub.getDefaultImpl().onData(payload);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // fr.daltevio.libraries.scanner.IDeviceCallback
            public void onBluetoothTurnedOff() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // No arguments follow the token, and the stub reads nothing further for
                        // this code.
                        if (this.mRemote.transact(DeviceCallbackStub.TRANSACTION_onBluetoothTurnedOff, data, reply, 0) || DeviceCallbackStub.getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            DeviceCallbackStub.getDefaultImpl().onBluetoothTurnedOff();
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    throw sneakyThrow(e);
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }

        /**
         * Throws whenever a default is already set, even if the new value is null. On a first
         * call, a null argument returns false and leaves the default unset.
         */
        public static boolean setDefaultImpl(IDeviceCallback iDeviceCallback) {
            if (DeviceCallbackProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (iDeviceCallback == null) {
                return false;
            } else {
                DeviceCallbackProxy.sDefaultImpl = iDeviceCallback;
                return true;
            }
        }

        public static IDeviceCallback getDefaultImpl() {
            return DeviceCallbackProxy.sDefaultImpl;
        }
    }

    void onBluetoothTurnedOff();

    void onData(String payload) throws RemoteException;

    void onDeviceConnected(BluetoothDevice device);

    void onDeviceDisconnected(BluetoothDevice device) throws RemoteException;
}

/*
 * Binder IPC contract for controlling a socket service from another process: stop its thread, stop
 * the service, and register an IDeviceCallback for the service to call back. The service extends
 * SocketForegroundServiceStub, whose onTransact decodes each transaction code and calls the
 * matching abstract method. SocketForegroundServiceProxy wraps a remote binder and turns each
 * method into a transact call. setDeviceListener sends the callback as a binder, so the service
 * gets a handle to it and the events travel back over IPC to the caller's stub.
 */
package fr.daltevio.libraries.scanner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SocketForegroundService2 extends IInterface {

    public static abstract class SocketForegroundServiceStub extends Binder implements SocketForegroundService2 {
        /**
         * Token that every proxy call writes and every stub dispatch checks, so both sides must
         * use exactly this string.
         */
        private static final String DESCRIPTOR = "fr.daltevio.libraries.scanner.ISocketForegroundService";
        /**
         * Codes must match between stub dispatch and proxy transact, so a new method needs an
         * unused code on both sides.
         */
        static final int TRANSACTION_setDeviceListener = 3;
        static final int TRANSACTION_stopService = 2;
        static final int TRANSACTION_stopThread = 1;

        public SocketForegroundServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Same lookup as IDeviceCallback.asInterface: null stays null, a same-process
         * SocketForegroundService2 is returned directly, and anything else gets a proxy.
         */
        public static SocketForegroundService2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface queryLocalInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof SocketForegroundService2)) {
                return new SocketForegroundServiceProxy(binder);
            }
            return (SocketForegroundService2) queryLocalInterface;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only this branch skips the token check; each of the three known codes checks the
            // token, runs its method and writes a no-exception reply.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code == TRANSACTION_stopThread) {
                data.enforceInterface(DESCRIPTOR);
                stopThread();
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_stopService) {
                data.enforceInterface(DESCRIPTOR);
                stopService();
                reply.writeNoException();
                return true;
            } else if (code != TRANSACTION_setDeviceListener) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(DESCRIPTOR);
                // The listener arrives as a binder. asInterface turns it into the caller's own
                // stub when both sides share a process, into a proxy otherwise, and into null when
                // a null binder was sent.
                setDeviceListener(IDeviceCallback.DeviceCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
        }

        @Override
        public abstract void setDeviceListener(IDeviceCallback iDeviceCallback);

        @Override
        public abstract void stopService();

        @Override
        public abstract void stopThread();

        public static final class SocketForegroundServiceProxy implements SocketForegroundService2 {
            /**
             * Fallback used only when transact returns false, and set at most once through
             * setDefaultImpl.
             */
            public static SocketForegroundService2 sDefaultImpl;
            private IBinder mRemote;

            public SocketForegroundServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // fr.daltevio.libraries.scanner.SocketForegroundService2
            public void stopThread() {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // readException rethrows any exception the stub wrote to the reply. The
                        // default implementation runs only when the remote did not handle the code
                        // and a default is set.
                        if (this.mRemote.transact(SocketForegroundServiceStub.TRANSACTION_stopThread, data, reply, 0) || SocketForegroundServiceStub.getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            SocketForegroundServiceStub.getDefaultImpl().stopThread();
                        }
                    } finally {
                        reply.recycle();
                        data.recycle();
                    }
                } catch (RemoteException e) {
                    // The interface signature of stopThread declares no RemoteException, so the
                    // checked exception is rethrown unchanged.
                    throw sneakyThrow(e);
                }
            }

            @Override // fr.daltevio.libraries.scanner.SocketForegroundService2
            public void stopService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(SocketForegroundServiceStub.TRANSACTION_stopService, data, reply, 0) || SocketForegroundServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        SocketForegroundServiceStub.getDefaultImpl().stopService();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // fr.daltevio.libraries.scanner.SocketForegroundService2
            public void setDeviceListener(IDeviceCallback iDeviceCallback) {
                try {
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        // The callback is sent as its binder rather than as data, and a null
                        // callback becomes a null binder, which the stub turns back into null.
                        data.writeStrongBinder(iDeviceCallback != null ? iDeviceCallback.asBinder() : null);
                        if (this.mRemote.transact(SocketForegroundServiceStub.TRANSACTION_setDeviceListener, data, reply, 0) || SocketForegroundServiceStub.getDefaultImpl() == null) {
                            reply.readException();
                        } else {
                            SocketForegroundServiceStub.getDefaultImpl().setDeviceListener(iDeviceCallback);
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

        public static SocketForegroundService2 getDefaultImpl() {
            return SocketForegroundServiceProxy.sDefaultImpl;
        }

        /**
         * Throws on any call made after a default is set. On a first call, a null argument returns
         * false and leaves the default unset.
         */
        public static boolean setDefaultImpl(SocketForegroundService2 socketForegroundService2) {
            if (SocketForegroundServiceProxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (socketForegroundService2 == null) {
                return false;
            } else {
                SocketForegroundServiceProxy.sDefaultImpl = socketForegroundService2;
                return true;
            }
        }
    }

    void setDeviceListener(IDeviceCallback iDeviceCallback);

    void stopService() throws RemoteException;

    void stopThread();
}

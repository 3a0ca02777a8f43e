package pelvatia.kdc.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Contract for notifications sent back to a client. Proxy writes each call's arguments and
 * Stub.onTransact reads them back in the same order, so any change to an argument list must be
 * made on both sides together.
 */
public interface IEzVSPCallback extends IInterface {
    String DESCRIPTOR = "pelvatia.kdc.sdk.IEzVSPCallback";

    void onConnectionChangedEx(KDCDevice device, int state) throws RemoteException;
    void onHandleReceivedData(byte[] buffer, int length) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IEzVSPCallback {
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface hand back this object when
            // caller and callee share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IEzVSPCallback interface,
         * generating a proxy if needed.
         */
        public static IEzVSPCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process is returned as-is, so calls on it skip marshalling
            // and the implementation receives the caller's own array and device objects.
            if (((iin != null) && (iin instanceof IEzVSPCallback))) {
                return ((IEzVSPCallback) iin);
            }
            return new Proxy(obj);
        }

        /** Returns the native <code>IBinder</code> object that is being used. */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Called from the proxy to perform a transaction
         * @note Because onTransact() can be remotely called
         *       make sure to add security checks on the incoming parameters
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            // Only codes in the call range carry an interface token. INTERFACE_TRANSACTION and
            // other system codes arrive without one, so enforcing it for them would throw.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onConnectionChangedEx: {
                    // Read order mirrors Proxy.onConnectionChangedEx: the presence flag and device
                    // first, then the state int.
                    KDCDevice device = _Parcel.readNullableParcelable(data, KDCDevice.CREATOR);
                    int connState = data.readInt();
                    this.onConnectionChangedEx(device, connState);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onHandleReceivedData: {
                    // A null array written by the sender arrives here as null. The length follows
                    // as its own int and is not compared with the array here.
                    byte[] buffer = data.createByteArray();
                    int length = data.readInt();
                    this.onHandleReceivedData(buffer, length);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed go to Binder, which answers system codes and returns false
                    // for unknown ones.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** The proxy for communicating with the service */
        public static class Proxy implements IEzVSPCallback {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the native <code>IBinder</code> object that is
             * being used.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Flags 0 make this a blocking call: the sender's thread waits until the client's
             * handler returns or throws.
             */
            public void onConnectionChangedEx(KDCDevice device, int connState) throws RemoteException {
                // Write data to output parcel
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    _Parcel.writeNullableParcelable(data, device, 0);
                    data.writeInt(connState);

                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_onConnectionChangedEx, data, reply, 0);

                    // Rethrows any exception reported by the remote side.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onHandleReceivedData(byte[] buffer, int length) throws RemoteException {
                // Write data to output parcel
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(((byte[]) buffer));
                    data.writeInt(length);

                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_onHandleReceivedData, data, reply, 0);

                    // Rethrows any exception reported by the remote side.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /** IPC transaction codes */
        static final int TRANSACTION_onConnectionChangedEx = 1;
        /**
         * Codes count up from FIRST_CALL_TRANSACTION (1) and must be identical in every process
         * that talks over this interface.
         */
        static final int TRANSACTION_onHandleReceivedData = 2;
    }

    /**
     * No-op implementation. asBinder returns null, so sending an instance over a parcel writes a
     * null binder.
     */
    public static class Default implements IEzVSPCallback {
        @Override
        public void onConnectionChangedEx(KDCDevice device, int connState) throws RemoteException { }

        @Override
        public void onHandleReceivedData(byte[] buffer, int length) throws RemoteException { }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    static class _Parcel {
        /**
         * Reads and returns a nullable {@link Parcelable} from the given <var>parcel</var>.
         */
        private static <T> T readNullableParcelable(final Parcel parcel, final Parcelable.Creator<T> creator) {
            // The layout is an int flag followed by the object. A null costs one int (4 bytes,
            // value 0), and any nonzero flag is read as present.
            final int nonNull = parcel.readInt();
            return nonNull != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Writes a nullable {@link Parcelable} to the given {@link Parcel}.
         */
        private static <T extends Parcelable> void writeNullableParcelable(final Parcel parcel, final T object,
                                                                           final int flags) {
            if (object != null) {
                parcel.writeInt(1);
                object.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}

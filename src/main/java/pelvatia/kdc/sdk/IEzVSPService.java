package pelvatia.kdc.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Contract for the device connection service. Proxy marshals each call and Stub.onTransact
 * unmarshals it in the same order under the codes below, so a change to any signature needs both
 * sides changed and rebuilt.
 */
public interface IEzVSPService extends IInterface {
    String DESCRIPTOR = "pelvatia.kdc.sdk.IEzVSPService";

    KDCDevice getDevice() throws RemoteException;
    boolean registerCallback(String callbackId, IEzVSPCallback callback) throws RemoteException;
    boolean unregisterCallback(IEzVSPCallback callback) throws RemoteException;
    void start() throws RemoteException;
    void stop() throws RemoteException;
    boolean connect(KDCDevice device) throws RemoteException;
    boolean getDisconnectUserRequest() throws RemoteException;
    void setDisconnectUserRequest(boolean isDisconnectionRequested) throws RemoteException;
    boolean isConnected() throws RemoteException;
    boolean isConnecting() throws RemoteException;
    boolean writeCommand(byte[] command, long commandLength) throws RemoteException;
    boolean isSecureSocket() throws RemoteException;
    void enableSecureSocket(boolean enable) throws RemoteException;
    boolean isWakeupNeeded() throws RemoteException;
    void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo) throws RemoteException;
    KDCDeviceInfo getCachedKDCDeviceInfo() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IEzVSPService {
        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IEzVSPService interface,
         * generating a proxy if needed.
         */
        public static IEzVSPService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Callers in the same process get the implementation itself, with no parceling and no
            // RemoteException from transport.
            if (((iin != null) && (iin instanceof IEzVSPService))) {
                return ((IEzVSPService) iin);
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
            // Only codes in the call range carry an interface token. System codes such as
            // INTERFACE_TRANSACTION arrive without one, so enforcing it for them would throw.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getDevice: {
                    KDCDevice result = this.getDevice();
                    reply.writeNoException();
                    // writeNoException must come before the result, because Proxy's readException
                    // consumes that header before reading the value. PARCELABLE_WRITE_RETURN_VALUE
                    // marks the object as a return value rather than an argument.
                    _Parcel.writeNullableParcelable(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    // callbackId is read before the binder, matching the write order in
                    // Proxy.registerCallback.
                    String callbackId = data.readString();
                    // A null callback crosses as a null binder and asInterface(null) yields null,
                    // so the implementation can receive null. A remote callback is wrapped in a
                    // new Proxy on every call, so matching it against a registered one has to go
                    // by asBinder(), not by reference.
                    IEzVSPCallback callback = IEzVSPCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = this.registerCallback(callbackId, callback);
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    // The Proxy built here is a new object even for a callback registered earlier.
                    // Only its asBinder() identifies it.
                    IEzVSPCallback callback = IEzVSPCallback.Stub.asInterface(data.readStrongBinder());
                    boolean result = this.unregisterCallback(callback);
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_start: {
                    this.start();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    this.stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_connect: {
                    // The device may be null when the caller passed null. Only the presence flag
                    // was sent in that case.
                    KDCDevice device = _Parcel.readNullableParcelable(data, KDCDevice.CREATOR);
                    boolean result = this.connect(device);
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDisconnectUserRequest: {
                    boolean result = this.getDisconnectUserRequest();
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_setDisconnectUserRequest: {
                    // Any nonzero int is taken as true, not just the 1 that Proxy writes.
                    boolean isDisconnectionRequested = (0 != data.readInt());
                    this.setDisconnectUserRequest(isDisconnectionRequested);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnected: {
                    boolean result = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_isConnecting: {
                    boolean result = this.isConnecting();
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_writeCommand: {
                    // createByteArray yields null when the sender wrote a null array. The long
                    // that follows takes 8 bytes and must be read after the array, in the order
                    // written.
                    byte[] command = data.createByteArray();
                    long commandLength = data.readLong();
                    boolean result = this.writeCommand(command, commandLength);
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSecureSocket: {
                    boolean result = this.isSecureSocket();
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_enableSecureSocket: {
                    boolean enable = (0 != data.readInt());
                    this.enableSecureSocket(enable);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isWakeupNeeded: {
                    boolean result = this.isWakeupNeeded();
                    reply.writeNoException();
                    reply.writeInt(result? 1 : 0);
                    return true;
                }
                case TRANSACTION_setCachedKDCDeviceInfo: {
                    // A null info arrives as null, because only a 0 flag was sent.
                    KDCDeviceInfo deviceInfo = _Parcel.readNullableParcelable(data, KDCDeviceInfo.CREATOR);
                    this.setCachedKDCDeviceInfo(deviceInfo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCachedKDCDeviceInfo: {
                    KDCDeviceInfo result = this.getCachedKDCDeviceInfo();
                    reply.writeNoException();
                    _Parcel.writeNullableParcelable(reply, result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which returns false for them. This is also the
                    // path for system codes such as dump and ping.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /** The proxy for communicating with the service */
        public static class Proxy implements IEzVSPService {
            /**
             * Every Proxy call goes through this field, so reassigning it redirects all later
             * calls.
             */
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
             * Every call below passes flags 0 and blocks until the service replies. If the service
             * process has died, transact throws a RemoteException instead of returning.
             */
            public KDCDevice getDevice() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_getDevice, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    return _Parcel.readNullableParcelable(reply, KDCDevice.CREATOR);
                } finally {
                    // Recycling in finally returns both parcels to the pool whether the call
                    // succeeds, throws remotely, or fails in transport.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean registerCallback(String callbackId, IEzVSPCallback callback) throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callbackId);
                    // This writes callback.asBinder(), so a null callback, or one whose asBinder
                    // returns null such as Default, arrives at the service as null.
                    data.writeStrongInterface(callback);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_registerCallback, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    // Any nonzero reply counts as success. Stub writes 1 or 0.
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(IEzVSPCallback callback) throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongInterface(callback);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_unregisterCallback, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * There is no argument and no result, but the call still waits for the reply so that
             * an exception thrown by the service surfaces here through readException.
             */
            public void start() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_start, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stop() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean connect(KDCDevice device) throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null device is sent as a single 0 flag, and Stub passes null on to
                    // connect.
                    _Parcel.writeNullableParcelable(data, device, 0);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_connect, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean getDisconnectUserRequest() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_getDisconnectUserRequest, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setDisconnectUserRequest(boolean isDisconnectionRequested) throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean is sent as an int, 1 or 0, since Stub reads an int and tests it
                    // against zero.
                    data.writeInt(isDisconnectionRequested ? 1 : 0);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_setDisconnectUserRequest, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isConnected() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_isConnected, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isConnecting() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_isConnecting, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean writeCommand(byte[] command, long commandLength) throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The array's length is written before its bytes, and a null array is written
                    // so that Stub recreates it as null.
                    data.writeByteArray(((byte[]) command));
                    // commandLength travels as a separate long after the array. It is not compared
                    // with command.length on either side shown here.
                    data.writeLong(commandLength);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_writeCommand, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSecureSocket() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_isSecureSocket, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void enableSecureSocket(boolean enable) throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_enableSecureSocket, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isWakeupNeeded() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_isWakeupNeeded, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo) throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null info goes as a single 0 flag, so the service may have its cache set
                    // to null.
                    _Parcel.writeNullableParcelable(data, deviceInfo, 0);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_setCachedKDCDeviceInfo, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * This returns null when the service replied with a 0 flag, for example when nothing
             * has been cached.
             */
            public KDCDeviceInfo getCachedKDCDeviceInfo() throws RemoteException {
                // Perform sending data and waiting for result from the service
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Send data across the IPC
                    this.mRemote.transact(TRANSACTION_getCachedKDCDeviceInfo, data, reply, 0);
                    // Rethrows any exception reported by the service.
                    reply.readException();
                    // Otherwise the reply Parcel should hold a result for the current transaction.
                    return _Parcel.readNullableParcelable(reply, KDCDeviceInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /** IPC transaction codes */
        static final int TRANSACTION_getDevice = 1;
        /**
         * The codes run from 1 to 16 with no gaps. Reordering or inserting methods must keep each
         * existing number, or calls from a peer built with the old numbering will reach the wrong
         * method.
         */
        static final int TRANSACTION_registerCallback = 2;
        static final int TRANSACTION_unregisterCallback = 3;
        static final int TRANSACTION_start = 4;
        static final int TRANSACTION_stop = 5;
        static final int TRANSACTION_connect = 6;
        static final int TRANSACTION_getDisconnectUserRequest = 7;
        static final int TRANSACTION_setDisconnectUserRequest = 8;
        static final int TRANSACTION_isConnected = 9;
        static final int TRANSACTION_isConnecting = 10;
        static final int TRANSACTION_writeCommand = 11;
        static final int TRANSACTION_isSecureSocket = 12;
        static final int TRANSACTION_enableSecureSocket = 13;
        static final int TRANSACTION_isWakeupNeeded = 14;
        static final int TRANSACTION_setCachedKDCDeviceInfo = 15;
        static final int TRANSACTION_getCachedKDCDeviceInfo = 16;
    }

    /**
     * No-op implementation: methods return false or null and do nothing. asBinder returns null, so
     * an instance cannot be handed to another process.
     */
    public static class Default implements IEzVSPService {
        @Override
        public KDCDevice getDevice() throws RemoteException {
            return null;
        }

        @Override
        public boolean registerCallback(String callbackId, IEzVSPCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public boolean unregisterCallback(IEzVSPCallback callback) throws RemoteException {
            return false;
        }

        @Override
        public void start() throws RemoteException { }

        @Override
        public void stop() throws RemoteException { }

        @Override
        public boolean connect(KDCDevice device) throws RemoteException {
            return false;
        }

        @Override
        public boolean getDisconnectUserRequest() throws RemoteException {
            return false;
        }

        @Override
        public void setDisconnectUserRequest(boolean isDisconnectionRequested) throws RemoteException { }

        @Override
        public boolean isConnected() throws RemoteException {
            return false;
        }

        @Override
        public boolean isConnecting() throws RemoteException {
            return false;
        }

        @Override
        public boolean writeCommand(byte[] command, long commandLength) throws RemoteException {
            return false;
        }

        @Override
        public boolean isSecureSocket() throws RemoteException {
            return false;
        }

        @Override
        public void enableSecureSocket(boolean enable) throws RemoteException { }

        @Override
        public boolean isWakeupNeeded() throws RemoteException {
            return false;
        }

        @Override
        public void setCachedKDCDeviceInfo(KDCDeviceInfo deviceInfo) throws RemoteException { }

        @Override
        public KDCDeviceInfo getCachedKDCDeviceInfo() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    /**
     * A class declared inside an interface is implicitly public and static. Its private methods
     * are still reachable from Stub and Proxy, because all of them are nested in the same
     * top-level type.
     */
    class _Parcel {
        /**
         * Reads and returns a nullable {@link Parcelable} from the given <var>parcel</var>.
         */
        private static <T> T readNullableParcelable(final Parcel parcel, final Parcelable.Creator<T> creator) {
            // This reads the flag written by writeNullableParcelable. A null device costs one int
            // with value 0, and any nonzero flag means an object follows.
            final int nonNull = parcel.readInt();
            return nonNull != 0 ? creator.createFromParcel(parcel) : null;
        }

        /**
         * Writes a nullable {@link Parcelable} to the given {@link Parcel}.
         */
        private static <T extends Parcelable> void writeNullableParcelable(final Parcel parcel, final T object,
                                                                           final int flags) {
            // The flag must be written before the body, or the reader would treat the first field
            // of the object as the flag.
            if (object != null) {
                parcel.writeInt(1);
                object.writeToParcel(parcel, flags);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}

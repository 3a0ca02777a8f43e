/*
 * Shaped as aidl generates it from:
 *   interface IExternalServiceClientCallback {
 *       void postEvent(in EventInfo ev);
 *       InvokeResult reverseInvoke(String funcName, String paramJSON);
 *   }
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.EventInfo;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult;

public interface IExternalServiceClientCallback extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IExternalServiceClientCallback {
        private static final java.lang.String DESCRIPTOR = "jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalServiceClientCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IExternalServiceClientCallback interface, generating a proxy if needed.
         */
        public static IExternalServiceClientCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IExternalServiceClientCallback) {
                return (IExternalServiceClientCallback) iin;
            }
            return new IExternalServiceClientCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_postEvent: {
                    data.enforceInterface(descriptor);
                    EventInfo _arg0;
                    if (0 != data.readInt()) {
                        _arg0 = EventInfo.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.postEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reverseInvoke: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    InvokeResult _result = this.reverseInvoke(_arg0, _arg1);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IExternalServiceClientCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void postEvent(EventInfo ev) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((ev != null)) {
                        _data.writeInt(1);
                        ev.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_postEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public InvokeResult reverseInvoke(java.lang.String funcName, java.lang.String paramJSON) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                InvokeResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(funcName);
                    _data.writeString(paramJSON);
                    mRemote.transact(Stub.TRANSACTION_reverseInvoke, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = InvokeResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_postEvent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_reverseInvoke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void postEvent(EventInfo ev) throws android.os.RemoteException;

    public InvokeResult reverseInvoke(java.lang.String funcName, java.lang.String paramJSON) throws android.os.RemoteException;
}

/*
 * Shaped as aidl generates it from:
 *   interface IExternalService {
 *       void hello(IExternalServiceClientCallback callback, in HelloRequest request, out HelloResult result);
 *       InvokeResult invoke(String funcName, String paramJSON);
 *   }
 */
package jp.co.galmemex.biz.lib.externalserviceprotocolstack;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloRequest;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.HelloResult;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.protocol.InvokeResult;

public interface IExternalService extends android.os.IInterface {
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IExternalService {
        private static final java.lang.String DESCRIPTOR = "jp.co.galmemex.biz.lib.externalserviceprotocolstack.IExternalService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IExternalService interface, generating a proxy if needed.
         */
        public static IExternalService asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IExternalService) {
                return (IExternalService) iin;
            }
            return new IExternalService.Stub.Proxy(obj);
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
                case TRANSACTION_hello: {
                    data.enforceInterface(descriptor);
                    IExternalServiceClientCallback _arg0 = IExternalServiceClientCallback.Stub.asInterface(data.readStrongBinder());
                    HelloRequest _arg1;
                    if (0 != data.readInt()) {
                        _arg1 = HelloRequest.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    HelloResult _arg2 = new HelloResult();
                    this.hello(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(1);
                    _arg2.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_invoke: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    InvokeResult _result = this.invoke(_arg0, _arg1);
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

        private static class Proxy implements IExternalService {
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
            public void hello(IExternalServiceClientCallback callback, HelloRequest request, HelloResult result) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    if ((request != null)) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_hello, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        result.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public InvokeResult invoke(java.lang.String funcName, java.lang.String paramJSON) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                InvokeResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(funcName);
                    _data.writeString(paramJSON);
                    mRemote.transact(Stub.TRANSACTION_invoke, _data, _reply, 0);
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

        static final int TRANSACTION_hello = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_invoke = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void hello(IExternalServiceClientCallback callback, HelloRequest request, HelloResult result) throws android.os.RemoteException;

    public InvokeResult invoke(java.lang.String funcName, java.lang.String paramJSON) throws android.os.RemoteException;
}

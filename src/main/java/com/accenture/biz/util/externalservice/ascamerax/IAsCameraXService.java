/*
 * Written in the form the aidl tool generates from IAsCameraXService.aidl:
 *
 * interface IAsCameraXService {
 *     void setCallback(IAsCameraXServiceCallback callback);
 *     void removeCallback();
 *     void requestActivate();
 *     void requestCertifiedLicense();
 *     void startScan(in ScanParamsParcel params);
 *     void decodeImage(in SharedMemory memory, int width, int height);
 *     void stopScan();
 * }
 */
package com.accenture.biz.util.externalservice.ascamerax;

public interface IAsCameraXService extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService interface,
     * generating a proxy if needed.
     */
    public static com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService))) {
        return ((com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService)iin);
      }
      return new com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(descriptor);
        return true;
      }
      switch (code)
      {
        case TRANSACTION_setCallback:
        {
          com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback _arg0;
          _arg0 = com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.setCallback(_arg0);
          reply.writeNoException();
          break;
        }
        case TRANSACTION_removeCallback:
        {
          this.removeCallback();
          reply.writeNoException();
          break;
        }
        case TRANSACTION_requestActivate:
        {
          this.requestActivate();
          reply.writeNoException();
          break;
        }
        case TRANSACTION_requestCertifiedLicense:
        {
          this.requestCertifiedLicense();
          reply.writeNoException();
          break;
        }
        case TRANSACTION_startScan:
        {
          com.accenture.biz.util.externalservice.ascamerax.ScanParamsParcel _arg0;
          _arg0 = data.readTypedObject(com.accenture.biz.util.externalservice.ascamerax.ScanParamsParcel.CREATOR);
          this.startScan(_arg0);
          reply.writeNoException();
          break;
        }
        case TRANSACTION_decodeImage:
        {
          android.os.SharedMemory _arg0;
          _arg0 = data.readTypedObject(android.os.SharedMemory.CREATOR);
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          this.decodeImage(_arg0, _arg1, _arg2);
          reply.writeNoException();
          break;
        }
        case TRANSACTION_stopScan:
        {
          this.stopScan();
          reply.writeNoException();
          break;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    private static class Proxy implements com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void setCallback(com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void removeCallback() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_removeCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestActivate() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestActivate, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void requestCertifiedLicense() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_requestCertifiedLicense, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startScan(com.accenture.biz.util.externalservice.ascamerax.ScanParamsParcel params) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(params, 0);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startScan, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void decodeImage(android.os.SharedMemory memory, int width, int height) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedObject(memory, 0);
          _data.writeInt(width);
          _data.writeInt(height);
          boolean _status = mRemote.transact(Stub.TRANSACTION_decodeImage, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopScan() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopScan, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_setCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_removeCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_requestActivate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_requestCertifiedLicense = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_startScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_decodeImage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_stopScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
  }
  public static final java.lang.String DESCRIPTOR = "com.accenture.biz.util.externalservice.ascamerax.IAsCameraXService";
  public void setCallback(com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback callback) throws android.os.RemoteException;
  public void removeCallback() throws android.os.RemoteException;
  public void requestActivate() throws android.os.RemoteException;
  public void requestCertifiedLicense() throws android.os.RemoteException;
  public void startScan(com.accenture.biz.util.externalservice.ascamerax.ScanParamsParcel params) throws android.os.RemoteException;
  public void decodeImage(android.os.SharedMemory memory, int width, int height) throws android.os.RemoteException;
  public void stopScan() throws android.os.RemoteException;
}

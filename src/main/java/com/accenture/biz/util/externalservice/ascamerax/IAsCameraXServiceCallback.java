/*
 * Written in the form the aidl tool generates from IAsCameraXServiceCallback.aidl:
 *
 * oneway interface IAsCameraXServiceCallback {
 *     void onDecodeResults(in List<DecodeResultParcel> results);
 *     void onActivateStatus(int status);
 *     void onCertifiedType(int type);
 * }
 */
package com.accenture.biz.util.externalservice.ascamerax;

public interface IAsCameraXServiceCallback extends android.os.IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback interface,
     * generating a proxy if needed.
     */
    public static com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback))) {
        return ((com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback)iin);
      }
      return new com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback.Stub.Proxy(obj);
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
        case TRANSACTION_onDecodeResults:
        {
          java.util.List<com.accenture.biz.util.externalservice.ascamerax.DecodeResultParcel> _arg0;
          _arg0 = data.createTypedArrayList(com.accenture.biz.util.externalservice.ascamerax.DecodeResultParcel.CREATOR);
          this.onDecodeResults(_arg0);
          break;
        }
        case TRANSACTION_onActivateStatus:
        {
          int _arg0;
          _arg0 = data.readInt();
          this.onActivateStatus(_arg0);
          break;
        }
        case TRANSACTION_onCertifiedType:
        {
          int _arg0;
          _arg0 = data.readInt();
          this.onCertifiedType(_arg0);
          break;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
      return true;
    }
    private static class Proxy implements com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback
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
      @Override public void onDecodeResults(java.util.List<com.accenture.biz.util.externalservice.ascamerax.DecodeResultParcel> results) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeTypedList(results);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onDecodeResults, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onActivateStatus(int status) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(status);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onActivateStatus, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
      @Override public void onCertifiedType(int type) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(type);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onCertifiedType, _data, null, android.os.IBinder.FLAG_ONEWAY);
        }
        finally {
          _data.recycle();
        }
      }
    }
    static final int TRANSACTION_onDecodeResults = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onActivateStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onCertifiedType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  public static final java.lang.String DESCRIPTOR = "com.accenture.biz.util.externalservice.ascamerax.IAsCameraXServiceCallback";
  public void onDecodeResults(java.util.List<com.accenture.biz.util.externalservice.ascamerax.DecodeResultParcel> results) throws android.os.RemoteException;
  public void onActivateStatus(int status) throws android.os.RemoteException;
  public void onCertifiedType(int type) throws android.os.RemoteException;
}

/*
 * Defines a Binder interface for looking up, registering and removing IBinder objects by string
 * name, with Stub as the receiving side and Proxy as the calling side. asInterface hands back the
 * local Stub when the binder lives in this process and otherwise wraps it in a Proxy. Each Proxy
 * method writes the interface token and its arguments into a Parcel and sends them under a fixed
 * transaction code. The Stub's onTransact reads them back in the same order and calls the matching
 * abstract method. Both sides must agree on the descriptor, the codes and the argument order, or
 * calls fail or misread data.
 */
package com.cydetec.svcmanager.creators;

import android.os.Binder;
import android.os.IInterface;

public interface IServiceChannel extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements com.cydetec.svcmanager.creators.IServiceChannel
  {
    /**
     * Every Proxy call writes this as the interface token and enforceInterface in onTransact
     * checks it, so both processes must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "com.cydetec.svcmanager.creators.IServiceChannel";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface in asInterface
      // return it directly for callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.cydetec.svcmanager.creators.IServiceChannel interface,
     * generating a proxy if needed.
     */
    public static com.cydetec.svcmanager.creators.IServiceChannel asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.cydetec.svcmanager.creators.IServiceChannel))) {
        return ((com.cydetec.svcmanager.creators.IServiceChannel)iin);
      }
      // No local match means the binder belongs to another process, so calls go through a Proxy
      // that marshals them with transact.
      return new com.cydetec.svcmanager.creators.IServiceChannel.Stub.Proxy(obj);
    }
    @Override
    public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_getService: {
          // Rejects the call with a SecurityException when the caller's token differs from the
          // descriptor.
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.IBinder _result = this.getService(_arg0);
          // The result must follow the no-exception marker, because Proxy.getService calls
          // readException before readStrongBinder.
          reply.writeNoException();
          reply.writeStrongBinder(_result);
          return true;
        }
        case TRANSACTION_addService: {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          android.os.IBinder _arg1;
          _arg1 = data.readStrongBinder();
          this.addService(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_removeService: {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.removeService(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }
    public static class Proxy implements com.cydetec.svcmanager.creators.IServiceChannel
    {
      private android.os.IBinder mRemote;
      public Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override
      public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override
      public android.os.IBinder getService(java.lang.String serviceName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.os.IBinder _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(serviceName);
          // Flag 0 makes this a blocking two-way call that waits for the reply.
          mRemote.transact(Stub.TRANSACTION_getService, _data, _reply, 0);
          // Rethrows any exception the remote side recorded in the reply before the result is
          // read.
          _reply.readException();
          _result = _reply.readStrongBinder();
        }
        finally {
          // Recycling in finally returns both parcels to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override
      public void addService(java.lang.String serviceId, android.os.IBinder binder) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(serviceId);
          // The name is written before the binder, matching the read order in the
          // TRANSACTION_addService case.
          _data.writeStrongBinder(binder);
          mRemote.transact(Stub.TRANSACTION_addService, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override
      public void removeService(java.lang.String serviceId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(serviceId);
          mRemote.transact(Stub.TRANSACTION_removeService, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes start at FIRST_CALL_TRANSACTION and are matched by value in onTransact, so both
     * processes must use the same numbering.
     */
    public static final int TRANSACTION_getService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    public static final int TRANSACTION_addService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    public static final int TRANSACTION_removeService = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  public android.os.IBinder getService(java.lang.String serviceName) throws android.os.RemoteException;
  public void addService(java.lang.String serviceId, android.os.IBinder binder) throws android.os.RemoteException;
  public void removeService(java.lang.String serviceId) throws android.os.RemoteException;
}

/*
 * Defines a one-method Binder interface that carries an event as two strings, a class name and its
 * JSON text, from a Proxy in one process to a Stub implementation in another. asInterface returns
 * the local Stub for binders in the same process and a Proxy otherwise. The Proxy writes the
 * interface token and both strings, and onTransact checks the token, reads the strings back in the
 * same order and calls post.
 */
package com.cydetec.svcmanager.ipceventbus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IEventBusService extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements IEventBusService
  {
    /**
     * Must match on both sides; the Proxy writes it as the token and enforceInterface rejects
     * calls whose token differs.
     */
    private static final java.lang.String DESCRIPTOR = "com.cydetec.svcmanager.ipceventbus.IEventBusService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.cydetec.svcmanager.ipceventbus.IEventBusService interface,
     * generating a proxy if needed.
     */
    public static IEventBusService asInterface(IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IEventBusService))) {
        return ((IEventBusService)iin);
      }
      return new IEventBusService.Stub.Proxy(obj);
    }
    @Override
    public IBinder asBinder()
    {
      return this;
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_post: {
          data.enforceInterface(DESCRIPTOR);
          // The first string read is the class name and the second the JSON, the same order in
          // which Proxy.post writes them.
          String _arg0 = data.readString();
          String _arg1 = data.readString();
          this.post(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    public static class Proxy implements IEventBusService
    {
      private IBinder mRemote;
      public Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      @Override
      public IBinder asBinder()
      {
        return mRemote;
      }
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override
      public void post(String clsName, String jsonStr) throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(clsName);
          _data.writeString(jsonStr);
          // Blocks until the Stub has run post and replied; readException then rethrows any
          // exception it recorded.
          mRemote.transact(Stub.TRANSACTION_post, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    public static final int TRANSACTION_post = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void post(String cls, String json) throws RemoteException;
}

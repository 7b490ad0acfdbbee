/*
 * Declares a Binder interface with isRunning and stop, for asking whether the VPN service runs and
 * for stopping it. A caller turns an IBinder into an IVpnService through asInterface. Across
 * processes, Proxy packs each call into a Parcel tagged with the descriptor. The Stub's onTransact
 * on the service side checks that tag, runs the method and writes the reply. A static default
 * implementation answers calls the remote side does not handle, and Default is a version that does
 * nothing.
 */
package com.selrivia.proxyfreevpn;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVpnService extends IInterface {
  boolean isRunning() throws RemoteException;

  void stop() throws RemoteException;

  public static abstract class Stub extends Binder implements IVpnService {
    /**
     * Both sides must use the same descriptor, because Proxy writes it as the interface token and
     * onTransact enforces it.
     */
    private static final String DESCRIPTOR = "com.selrivia.proxyfreevpn.IVpnService";

    static final int TRANSACTION_isRunning = 1;

    static final int TRANSACTION_stop = 2;

    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static IVpnService asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // A non-null local interface means the binder lives in this process, so the object is used
      // directly and no parcels are built.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IVpnService) {
        return (IVpnService) iin;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_isRunning: {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = this.isRunning();
          reply.writeNoException();
          // The boolean travels as an int, 1 for true and 0 for false, and Proxy reads any
          // non-zero value as true.
          reply.writeInt(_result ? 1 : 0);
          return true;
        }
        case TRANSACTION_stop: {
          data.enforceInterface(DESCRIPTOR);
          this.stop();
          reply.writeNoException();
          return true;
        }
        default: {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    public static boolean setDefaultImpl(IVpnService impl) {
      // The default can be set only once per process; a null impl leaves it unset and returns
      // false.
      if (Stub.Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IVpnService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }

    private static class Proxy implements IVpnService {
      private IBinder mRemote;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      public IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public boolean isRunning() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes this a two-way call that waits for the reply; a false status falls back
          // to the default implementation when one is set.
          boolean _status = mRemote.transact(Stub.TRANSACTION_isRunning, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            return Stub.getDefaultImpl().isRunning();
          }
          // readException rethrows any exception the remote side wrote, so it must come before the
          // result is read.
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          // Both parcels are recycled even when the call throws or returns early through the
          // default.
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public void stop() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stop, _data, _reply, 0);
          if (!_status && Stub.getDefaultImpl() != null) {
            Stub.getDefaultImpl().stop();
            return;
          }
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      public static IVpnService sDefaultImpl;
    }
  }

  class Default implements IVpnService {
    @Override
    public boolean isRunning() throws RemoteException {
      return false;
    }

    @Override
    public void stop() throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}

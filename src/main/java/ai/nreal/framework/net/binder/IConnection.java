/*
 * Defines a binder interface with three one-way calls that carry a message, an optional file
 * descriptor plus key, or a close notice, each tagged with an integer connection id. Stub is the
 * receiving side: onTransact unpacks a parcel by transaction code and dispatches the call to the
 * implementing subclass. Proxy is the sending side: it packs the same fields in the same order and
 * transacts without waiting for a reply. asInterface chooses between the local object and a Proxy.
 * A process-wide default implementation can take over calls whose transact reports failure.
 */
package ai.nreal.framework.net.binder;

import android.os.ParcelFileDescriptor;

public interface IConnection extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements IConnection
    {
        /**
         * Every Proxy call writes this descriptor as the interface token, and onTransact checks it
         * with enforceInterface, so both processes must use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "ai.nreal.framework.net.binder.IConnection";
        public Stub()
        {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, which is what asInterface relies on for in-process calls.
            this.attachInterface(this, DESCRIPTOR);
        }
        public static IConnection asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            // In the same process the binder is the Stub itself, so calls skip parceling; across
            // processes this returns null and a Proxy is built instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IConnection))) {
                return ((IConnection)iin);
            }
            return new IConnection.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code) {
                // INTERFACE_TRANSACTION is the only code that writes to reply; the three calls
                // below are one-way, so reply is not used for them.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendRecvMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    // Fields are read in the order Proxy wrote them; reordering either side shifts
                    // every later field.
                    _arg1 = data.createByteArray();
                    this.sendRecvMessage(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_sendRecvFd: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    ParcelFileDescriptor _arg1;
                    // A leading int flags whether a descriptor follows: 0 means null, and any
                    // other value means a ParcelFileDescriptor was written, matching the 1 or 0
                    // that Proxy.sendRecvFd writes.
                    if ((0!=data.readInt())) {
                        _arg1 = ParcelFileDescriptor.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    this.sendRecvFd(_arg0, _arg1, _arg2);
                    return true;
                }
                case TRANSACTION_sendRecvClose: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.sendRecvClose(_arg0);
                    return true;
                }
                // Unknown codes go to Binder, which handles its own built-in transactions and
                // returns false for anything else.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IConnection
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
            @Override public void sendRecvMessage(int connId, byte[] message) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connId);
                    _data.writeByteArray(message);
                    // FLAG_ONEWAY with a null reply means the call returns once it is queued, and
                    // exceptions thrown by the receiver never reach this caller.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendRecvMessage, _data, null, FLAG_ONEWAY);
                    // A false status falls back to the default implementation if one was set;
                    // otherwise the call ends silently.
                    if (!_status && getDefaultImpl() != null) {
                      getDefaultImpl().sendRecvMessage(connId, message);
                      return;
                    }
                }
                finally {
                    // recycle in finally returns the parcel to the pool even when transact throws.
                    _data.recycle();
                }
            }
            @Override public void sendRecvFd(int connId, ParcelFileDescriptor pfd, byte[] key) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connId);
                    // Example: a null pfd writes connId, then 0, then key, so the receiver reads 0
                    // and passes null on.
                    if ((pfd!=null)) {
                        _data.writeInt(1);
                        pfd.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeByteArray(key);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendRecvFd, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                      getDefaultImpl().sendRecvFd(connId, pfd, key);
                      return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            @Override public void sendRecvClose(int connId) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(connId);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendRecvClose, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                      getDefaultImpl().sendRecvClose(connId);
                      return;
                    }
                }
                finally {
                    _data.recycle();
                }
            }
            /**
             * Shared by all Proxy instances and set at most once, through setDefaultImpl.
             */
            public static IConnection sDefaultImpl;
        }
        /**
         * Codes start at FIRST_CALL_TRANSACTION and both Stub and Proxy use these constants, so
         * the numbering must be identical in both processes.
         */
        static final int TRANSACTION_sendRecvMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_sendRecvFd = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendRecvClose = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        /**
         * Once a value is stored, a second call throws; a null impl stores nothing and returns
         * false, so a later call can still set one.
         */
        public static boolean setDefaultImpl(IConnection impl) {
            if (IConnection.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                IConnection.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        public static IConnection getDefaultImpl() {
            return IConnection.Stub.Proxy.sDefaultImpl;
        }
    }
    public void sendRecvMessage(int connId, byte[] message) throws android.os.RemoteException;
    public void sendRecvFd(int connId, ParcelFileDescriptor pfd, byte[] key) throws android.os.RemoteException;
    public void sendRecvClose(int connId) throws android.os.RemoteException;
    /**
     * No-op implementation whose asBinder returns null, usable as the default implementation.
     */
    public static class Default implements IConnection
    {
        @Override public void sendRecvMessage(int connId, byte[] message) throws android.os.RemoteException
        {
        }
        @Override public void sendRecvFd(int connId, ParcelFileDescriptor pfd, byte[] key) throws android.os.RemoteException
        {
        }
        @Override public void sendRecvClose(int connId) throws android.os.RemoteException
        {
        }
        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}

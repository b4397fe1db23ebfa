/*
 * Defines a one-call Binder interface in the shape AIDL generates: a caller passes a name as
 * bytes, an int id, an IConnection and another IConnectorOrAcceptor, and gets back a boolean. The
 * Proxy writes those four values into a Parcel after the interface token and sends them as
 * transaction code FIRST_CALL_TRANSACTION. Stub.onTransact reads them back in the same order and
 * hands them to the implementing object's connectOrAccept. asInterface decides which side a caller
 * holds: the local Stub itself when the binder lives in this process, otherwise a Proxy wrapping
 * it.
 */
package ai.nreal.framework.net.binder;

public interface IConnectorOrAcceptor extends android.os.IInterface
{
    public static abstract class Stub extends android.os.Binder implements IConnectorOrAcceptor
    {
        private static final java.lang.String DESCRIPTOR = "ai.nreal.framework.net.binder.IConnectorOrAcceptor";
        public Stub()
        {
            // Attaching the descriptor lets queryLocalInterface on this binder return the object
            // itself, so asInterface in the same process skips the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null, and a binder whose descriptor matches a local object yields
         * that object with no marshalling. Any other binder, such as a remote one, is wrapped in a
         * new Proxy on every call.
         */
        public static IConnectorOrAcceptor asInterface(android.os.IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IConnectorOrAcceptor))) {
                return ((IConnectorOrAcceptor)iin);
            }
            return new IConnectorOrAcceptor.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code) {
                // Answers the framework's interface query with the descriptor, so a caller can
                // check which interface a binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_connectOrAccept: {
                    // Rejects the parcel with a SecurityException if its leading token is not this
                    // descriptor; the Proxy always writes that token first.
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0;
                    _arg0 = data.createByteArray();
                    int _arg1;
                    _arg1 = data.readInt();
                    IConnection _arg2;
                    // Both binders are turned back into interfaces, so one from this process
                    // arrives as the original object, a remote one as a Proxy, and a null binder
                    // as null.
                    _arg2 = IConnection.Stub.asInterface(data.readStrongBinder());
                    IConnectorOrAcceptor _arg3;
                    _arg3 = IConnectorOrAcceptor.Stub.asInterface(data.readStrongBinder());
                    boolean _result = this.connectOrAccept(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0; the Proxy reads any non-zero value as
                    // true.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                default: {
                    // Codes other than the two above go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        private static class Proxy implements IConnectorOrAcceptor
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
            @Override public boolean connectOrAccept(byte[] server_name, int remote_connect_id, IConnection conn, IConnectorOrAcceptor conn_acceptor) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    // Fields must be written in exactly the order onTransact reads them; a null
                    // interface is sent as a null binder.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(server_name);
                    _data.writeInt(remote_connect_id);
                    _data.writeStrongBinder((((conn!=null))?(conn.asBinder()):(null)));
                    _data.writeStrongBinder((((conn_acceptor!=null))?(conn_acceptor.asBinder()):(null)));
                    mRemote.transact(Stub.TRANSACTION_connectOrAccept, _data, _reply, 0);
                    // Rethrows an exception reported by the Stub side before any result is read.
                    _reply.readException();
                    _result = (0!=_reply.readInt());
                }
                finally {
                    // Both parcels return to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
        /**
         * The only call code, shared by Proxy and Stub so both sides agree on it.
         */
        static final int TRANSACTION_connectOrAccept = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public boolean connectOrAccept(byte[] server_name, int remote_connect_id, IConnection conn, IConnectorOrAcceptor conn_acceptor) throws android.os.RemoteException;
}

/*
 * Holds one end of a connection: the local and remote ids, the peer's receive binder used for
 * sending, this side's own receive binder and death recipient, and opaque native handles. Outgoing
 * calls go through connForSend, tagged with the remote id. Incoming calls arrive through
 * IConnOnRecv and are forwarded to native code together with the native callback and handle. close
 * and removeConnection both end in clear, which stops death monitoring and drops the receive stub.
 */
package com.beltetec.framework.net.binder;

import ai.nreal.framework.net.binder.IConnection;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public class Connection {
    private static final String TAG = "Connection";
    private int connId;
    private int remoteConnId;
    /**
     * Null until the peer's receive binder is known; on the connecting side that happens only
     * after the acceptor calls back.
     */
    private IConnection connForSend;
    private IConnection connOnRecv;
    private IConnDeathRecipient connOnDeath;
    /**
     * connHandle and the three callbacks are opaque values, passed unchanged to the native calls
     * below.
     */
    private long connHandle;
    private long nativeOnMessageCallback;
    private long nativeOnFdCallback;
    private long nativeRemoveConnectionCallback;

    /**
     * Returns false when there is no send binder or when the one-way transact throws; true means
     * the call was queued, not that the peer handled it.
     */
    public boolean sendMessage(byte[] data) {
        if (null == getConnForSend()) {
            return false;
        }
        try {
            getConnForSend().sendRecvMessage(getRemoteConnId(), data);
        } catch (RemoteException e) {
            return false;
        }
        return true;
    }

    public boolean sendFd(int fd, byte[] key) {
        if (null == getConnForSend()) {
            return false;
        }
        try {
            if (fd >= 0) {
                // adoptFd wraps the caller's descriptor for parceling, and detachFd in finally
                // hands it back without closing it, so the caller keeps owning fd whatever
                // happens.
                ParcelFileDescriptor pfd = ParcelFileDescriptor.adoptFd(fd);
                try {
                    getConnForSend().sendRecvFd(getRemoteConnId(), pfd, key);
                } finally {
                    pfd.detachFd();
                }
            } else {
                // A negative fd sends only the key, which the receiver sees as a null descriptor.
                getConnForSend().sendRecvFd(getRemoteConnId(), null, key);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Notifies the peer first and ignores a failure, so local cleanup still happens when the peer
     * is gone.
     */
    public void close() {
        if (null != getConnForSend()) {
            try {
                getConnForSend().sendRecvClose(getRemoteConnId());
            } catch (RemoteException e) {
            }
        }
        clear();
    }

    /**
     * Requires connForSend and connOnDeath to be set; throws RemoteException if the peer's binder
     * is already dead.
     */
    public void linkToDeath() throws RemoteException {
        getConnForSend().asBinder().linkToDeath(this.getConnOnDeath(), 0);
    }

    public void onMessage(int connectId, byte[] data) {
        nativeOnMessage(getNativeOnMessageCallback(), getConnHandle(), connectId, data);
    }

    public void onFd(int connectId, int fd, byte[] key) {
        nativeOnFd(getNativeOnFdCallback(), getConnHandle(), connectId, fd, key);
    }

    /**
     * Reached when the peer sends a close or its binder dies; native code is told, then death
     * monitoring ends.
     */
    public void removeConnection(int connId) {
        nativeRemoveConnection(getNativeRemoveConnectionCallback(), getConnHandle(), connId);
        clear();
    }

    private void clear() {
        if (null != getConnForSend()) {
            try {
                getConnForSend().asBinder().unlinkToDeath(this.getConnOnDeath(), 0);
            } catch (java.util.NoSuchElementException e) {
            }
        }
        setConnOnDeath(null);
        setConnOnRecv(null);
    }

    public static native void nativeOnMessage(long callback, long conn_handle, int conn_id, byte[] data);

    public static native void nativeOnFd(long callback, long conn_handle, int conn_id, int fd, byte[] key);

    public static native void nativeRemoveConnection(long callback, long conn_handle, int conn_id);


    public IConnection getConnForSend() {
        return connForSend;
    }

    public void setConnForSend(IConnection connForSend) {
        this.connForSend = connForSend;
    }

    public IConnection getConnOnRecv() {
        return connOnRecv;
    }

    public void setConnOnRecv(IConnection connOnRecv) {
        this.connOnRecv = connOnRecv;
    }

    public IConnDeathRecipient getConnOnDeath() {
        return connOnDeath;
    }

    public void setConnOnDeath(IConnDeathRecipient connOnDeath) {
        this.connOnDeath = connOnDeath;
    }

    public int getConnId() {
        return connId;
    }

    public void setConnId(int connId) {
        this.connId = connId;
    }

    public int getRemoteConnId() {
        return remoteConnId;
    }

    public void setRemoteConnId(int remoteConnId) {
        this.remoteConnId = remoteConnId;
    }

    public long getConnHandle() {
        return connHandle;
    }

    public void setConnHandle(long connHandle) {
        this.connHandle = connHandle;
    }

    public long getNativeOnMessageCallback() {
        return nativeOnMessageCallback;
    }

    public void setNativeOnMessageCallback(long nativeOnMessageCallback) {
        this.nativeOnMessageCallback = nativeOnMessageCallback;
    }

    public long getNativeOnFdCallback() {
        return nativeOnFdCallback;
    }

    public void setNativeOnFdCallback(long nativeOnFdCallback) {
        this.nativeOnFdCallback = nativeOnFdCallback;
    }

    public long getNativeRemoveConnectionCallback() {
        return nativeRemoveConnectionCallback;
    }

    public void setNativeRemoveConnectionCallback(long nativeRemoveConnectionCallback) {
        this.nativeRemoveConnectionCallback = nativeRemoveConnectionCallback;
    }

}

/*
 * Receiving binder for one Connection: each incoming one-way call is forwarded to that Connection,
 * which passes it on to native code.
 */
package com.beltetec.framework.net.binder;

import ai.nreal.framework.net.binder.IConnection;

import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

public class IConnOnRecv extends IConnection.Stub {
    protected Connection callback = null;

    public IConnOnRecv(Connection connection) {
        callback = connection;
    }
    @Override
    public void sendRecvMessage(int connId, byte[] data) throws RemoteException {
        callback.onMessage(connId, data);
    }

    @Override
    public void sendRecvFd(int connId, ParcelFileDescriptor pfd, byte[] key) throws RemoteException {
        if (pfd != null) {
            // detachFd takes the descriptor out of the wrapper so native code becomes its owner; a
            // missing descriptor is reported as -1.
            callback.onFd(connId, pfd.detachFd(), key);
        } else {
            callback.onFd(connId, -1, key);
        }
    }

    @Override
    public void sendRecvClose(int connId) throws RemoteException {
        callback.removeConnection(connId);
    }
}

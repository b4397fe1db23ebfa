/*
 * ServiceConnection base that records a server name and a native connector handle for the subclass
 * that handles binding callbacks.
 */
package com.beltetec.framework.net.binder;

import android.content.ServiceConnection;

public abstract class IConnector implements ServiceConnection {
    protected byte[] serverName = null;
    protected long connectorHandle = 0;
    public IConnector(byte[] serverName, long connectorHandle) {
        this.serverName = serverName;
        this.connectorHandle = connectorHandle;
    }
}

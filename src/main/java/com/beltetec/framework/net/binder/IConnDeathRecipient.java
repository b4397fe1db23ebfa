/*
 * Ends a Connection when the peer's binder dies, reporting the connection's own id to native code
 * through removeConnection.
 */
package com.beltetec.framework.net.binder;

import android.os.IBinder;

public class IConnDeathRecipient implements IBinder.DeathRecipient {
    protected Connection conn = null;

    public IConnDeathRecipient(Connection conn) {
         this.conn = conn;
     }

    @Override
    public void binderDied() {
        conn.removeConnection(conn.getConnId());
    }
}

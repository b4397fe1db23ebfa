/*
 * Checks that the generated Proxies of IConnection and IConnectorOrAcceptor carry each argument
 * and result through a Parcel. remote() wraps a Stub in a second Binder that has no attached
 * interface, so asInterface cannot find a local object and must return a Proxy. Its onTransact
 * forwards the parcels to the Stub's transact, the same path a cross-process call takes. Each Stub
 * implementation records what it received in got, and the assertions compare that list with what
 * was sent.
 */
package com.beltetec.framework.net.binder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ai.nreal.framework.net.binder.IConnection;
import ai.nreal.framework.net.binder.IConnectorOrAcceptor;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Proxies marshal through Parcels to a binder with no local interface, as a remote one is. */
@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {
    /**
     * Filled by the Stub implementations in call order; JUnit makes a new instance, and so an
     * empty list, for each test.
     */
    private final List<Object> got = new ArrayList<>();

    private static IBinder remote(Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void connectionProxyDeliversMessageKeyAndClose() throws Exception {
        IConnection proxy = IConnection.Stub.asInterface(remote(new IConnection.Stub() {
            @Override
            public void sendRecvMessage(int connId, byte[] message) {
                got.add("message " + connId + " " + new String(message));
            }

            @Override
            public void sendRecvFd(int connId, ParcelFileDescriptor pfd, byte[] key) {
                got.add("fd " + connId + " " + pfd + " " + new String(key));
            }

            @Override
            public void sendRecvClose(int connId) {
                got.add("close " + connId);
            }
        }));
        proxy.sendRecvMessage(1, "hi".getBytes());
        // A null descriptor crosses the parcel and reaches the Stub as null, which prints as
        // "null".
        proxy.sendRecvFd(2, null, "key".getBytes());
        proxy.sendRecvClose(3);
        assertEquals(List.of("message 1 hi", "fd 2 null key", "close 3"), got);
    }

    @Test
    public void connectorOrAcceptorProxyDeliversArgumentsAndAnswer() throws Exception {
        IConnectorOrAcceptor.Stub stub = new IConnectorOrAcceptor.Stub() {
            @Override
            public boolean connectOrAccept(byte[] server_name, int remote_connect_id, IConnection conn, IConnectorOrAcceptor conn_acceptor) {
                got.add(server_name);
                // Within one process a binder read back from a parcel is the local object, so
                // asBinder returns the very objects the caller passed.
                got.add(conn.asBinder());
                got.add(conn_acceptor.asBinder());
                return remote_connect_id == 5;
            }
        };
        IConnectorOrAcceptor proxy = IConnectorOrAcceptor.Stub.asInterface(remote(stub));
        IConnection conn = new IConnOnRecv(new Connection());
        // An id of 5 makes the Stub answer true, so a true result must survive the round trip as a
        // non-zero int.
        assertTrue(proxy.connectOrAccept("echo".getBytes(), 5, conn, stub));
        assertArrayEquals("echo".getBytes(), (byte[]) got.get(0));
        assertSame(conn, got.get(1));
        assertSame(stub, got.get(2));
        // Any id other than 5 gives false, so this shows that a false result also crosses the
        // parcel, as 0.
        assertFalse(proxy.connectOrAccept("echo".getBytes(), 6, conn, stub));
    }
}

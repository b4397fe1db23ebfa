/*
 * Drives a full connect between a Connector and an Acceptor inside one process, with the native
 * test caller playing the part of an app's native code. setUp registers a native acceptor named
 * echo and hands the Connector to the native side. It then empties the event queue, answers
 * binding to the Acceptor component with the binder of a freshly created Acceptor service, and
 * starts listening; tearDown undoes the listening and the registration. connect() expects the
 * events pre, connected and post in that order. It takes the acceptor-side Connection from pre and
 * the connector-side one from connected.
 */
package com.beltetec.framework.net.binder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Both sides of a connection, joined by the native caller in src/test/jni as an app's native code joins them. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    /**
     * The native handle the connector passes to connect. Events aimed at the connector carry it,
     * while events for the acceptor carry the value registerAcceptor returned.
     */
    private static final long HANDLE = 7;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(app);
    private final ComponentName component = new ComponentName(app.getPackageName(), Acceptor.class.getName());
    private final Connector connector = new Connector();
    private long acceptor;
    private Connection connectorSide;
    private Connection acceptorSide;

    @Before
    public void setUp() {
        acceptor = NativeCaller.registerAcceptor("echo");
        NativeCaller.setUpConnector(connector);
        // The queue is static, so events left by registration or earlier tests are dropped before
        // this test reads any.
        NativeCaller.events.clear();
        // Robolectric performs no real service binding, so bindService for the Acceptor component
        // is answered with this binder.
        host.setComponentNameAndServiceForBindService(component, Robolectric.buildService(Acceptor.class).create().get().onBind(null));
        Acceptor.startListen(app);
    }

    @After
    public void tearDown() {
        Acceptor.stopListen(app);
        NativeCaller.unregisterAcceptor(acceptor);
    }

    private void connect() throws InterruptedException {
        assertTrue(connector.connect(app, app.getPackageName(), "echo".getBytes(), HANDLE));
        // next() fails unless the events arrive in exactly this order: pre, connected, post.
        NativeCaller.Event pre = NativeCaller.next("pre");
        NativeCaller.Event connected = NativeCaller.next("connected");
        // pre and post both concern the same acceptor-side connection id.
        assertEquals(pre.connId(), NativeCaller.next("post").connId());
        assertEquals(acceptor, pre.handle());
        assertEquals(HANDLE, connected.handle());
        acceptorSide = pre.connection();
        connectorSide = connected.connection();
    }

    private void assertConnectFails() throws InterruptedException {
        // After a failed connect the only event is failed for the connector's handle. poll()
        // without a wait returns null, showing that nothing else arrived.
        assertEquals(HANDLE, NativeCaller.next("failed").handle());
        assertNull(NativeCaller.events.poll());
    }

    @Test
    public void connectAndAcceptJoinTheTwoSides() throws Exception {
        connect();
        // The acceptor side's first id is 1, and each side's remote id equals the other side's own
        // id.
        assertEquals(1, acceptorSide.getConnId());
        assertEquals(acceptorSide.getConnId(), connectorSide.getRemoteConnId());
        assertEquals(connectorSide.getConnId(), acceptorSide.getRemoteConnId());
    }

    @Test
    public void messagesGoBothWays() throws Exception {
        connect();
        assertTrue(connectorSide.sendMessage("ping".getBytes()));
        NativeCaller.Event atAcceptor = NativeCaller.next("message");
        assertEquals(acceptor, atAcceptor.handle());
        assertEquals(acceptorSide.getConnId(), atAcceptor.connId());
        assertArrayEquals("ping".getBytes(), atAcceptor.data());
        assertTrue(acceptorSide.sendMessage("pong".getBytes()));
        NativeCaller.Event atConnector = NativeCaller.next("message");
        assertEquals(HANDLE, atConnector.handle());
        assertEquals(connectorSide.getConnId(), atConnector.connId());
        assertArrayEquals("pong".getBytes(), atConnector.data());
    }

    @Test
    public void aKeyWithNoDescriptorArrives() throws Exception {
        connect();
        // -1 is passed as the descriptor, so only the key has to cross, and the acceptor sees fd
        // -1.
        assertTrue(connectorSide.sendFd(-1, "key".getBytes()));
        NativeCaller.Event fd = NativeCaller.next("fd");
        assertEquals(acceptor, fd.handle());
        assertEquals(-1, fd.fd());
        assertArrayEquals("key".getBytes(), fd.data());
    }

    @Test
    public void closeRemovesTheOtherSide() throws Exception {
        connect();
        connectorSide.close();
        NativeCaller.Event removed = NativeCaller.next("remove");
        assertEquals(acceptor, removed.handle());
        assertEquals(acceptorSide.getConnId(), removed.connId());
    }

    @Test
    public void peerDeathRemovesTheConnection() throws Exception {
        connect();
        // Calling the death recipient by hand has the same effect as a close from the peer: one
        // remove event for the acceptor-side id.
        acceptorSide.getConnOnDeath().binderDied();
        NativeCaller.Event removed = NativeCaller.next("remove");
        assertEquals(acceptor, removed.handle());
        assertEquals(acceptorSide.getConnId(), removed.connId());
    }

    @Test
    public void connectFailsWithoutANamedListeningAcceptor() throws Exception {
        connector.connect(app, app.getPackageName(), "nobody".getBytes(), HANDLE);
        assertConnectFails();

        Connector another = new Connector();
        NativeCaller.setUpConnector(another);
        // The name echo is still registered natively, yet with listening stopped the connect still
        // fails.
        Acceptor.stopListen(app);
        another.connect(app, app.getPackageName(), "echo".getBytes(), HANDLE);
        assertConnectFails();
        // Listening resumes so that the stopListen in tearDown stays balanced.
        Acceptor.startListen(app);

        // A Connection never joined to a peer refuses to send either messages or descriptors.
        assertFalse(new Connection().sendMessage("ping".getBytes()));
        assertFalse(new Connection().sendFd(-1, "key".getBytes()));
    }

    @Test
    public void aDeadBindingFailsTheConnect() throws Exception {
        // Binding is made to fail, so connect itself returns false; the failed event only arrives
        // once the binding is reported dead.
        host.declareComponentUnbindable(component);
        assertFalse(connector.connect(app, app.getPackageName(), "echo".getBytes(), HANDLE));
        host.getBoundServiceConnections().get(0).onBindingDied(component);
        assertConnectFails();
    }

    @Test
    public void disconnectUnbindsTheConnection() throws Exception {
        connect();
        ServiceConnection bound = host.getBoundServiceConnections().get(0);
        connector.disconnect(app);
        // disconnect unbinds the same ServiceConnection that connect bound.
        assertEquals(bound, host.getUnboundServiceConnections().get(0));
    }
}

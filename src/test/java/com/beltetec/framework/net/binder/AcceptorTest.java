/*
 * Checks, under Robolectric's simulated application, that Acceptor.startListen and stopListen
 * count listeners. Only the first start launches the Acceptor service and only the last stop stops
 * it. A plain start leads to a foreground notification, while startListen with an extra int
 * argument does not.
 */
package com.beltetec.framework.net.binder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AcceptorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication host = shadowOf(app);

    @Test
    public void theServiceRunsFromTheFirstListenerToTheLast() {
        Acceptor.startListen(app);
        assertEquals(Acceptor.class.getName(), host.getNextStartedService().getComponent().getClassName());
        // A second listener adds no start request, so the queue of started services stays empty.
        Acceptor.startListen(app);
        assertNull(host.getNextStartedService());
        Acceptor.stopListen(app);
        assertNull(host.getNextStoppedService());
        Acceptor.stopListen(app);
        assertEquals(Acceptor.class.getName(), host.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void onlyAForegroundStartPostsTheNotification() {
        Acceptor.startListen(app);
        assertNotNull(shadowOf(Robolectric.buildService(Acceptor.class).create().get()).getLastForegroundNotification());
        Acceptor.stopListen(app);
        // The stop just before it resets the count, so this start is again the first and launches
        // the service.
        Acceptor.startListen(app, 1);
        assertNotNull(host.getNextStartedService());
        // The service is built with no start intent, so what differs from the earlier build is
        // what the preceding startListen call left behind.
        assertNull(shadowOf(Robolectric.buildService(Acceptor.class).create().get()).getLastForegroundNotification());
        Acceptor.stopListen(app);
    }
}

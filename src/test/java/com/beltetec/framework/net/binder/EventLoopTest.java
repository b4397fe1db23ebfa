/*
 * Posts an EventLoopRunnable to the shared EventLoop's handler and checks that it runs on the
 * thread named EventLoop with the handler, connection id and object it was built with. It also
 * checks that StopEventLoop ends that thread. Every wait is bounded by five seconds, so a hung
 * loop fails the test instead of blocking it.
 */
package com.beltetec.framework.net.binder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventLoopTest {
    @Test
    public void runnablesRunOnTheEventLoopThreadUntilItStops() throws Exception {
        CompletableFuture<Object[]> ran = new CompletableFuture<>();
        Object object = new Object();
        EventLoop.getInstance().getHandler().post(new EventLoopRunnable(3L, 4, object) {
            @Override
            public void run() {
                // Values are captured on the loop thread and handed back through the future,
                // because an assertion failing on that thread would not reach JUnit.
                ran.complete(new Object[] {Thread.currentThread().getName(), handler, connId, this.object});
            }
        });
        assertArrayEquals(new Object[] {"EventLoop", 3L, 4, object}, ran.get(5, TimeUnit.SECONDS));
        EventLoop.StopEventLoop();
        EventLoop.getInstance().getHandlerThread().join(5000);
        assertFalse(EventLoop.getInstance().getHandlerThread().isAlive());
    }
}

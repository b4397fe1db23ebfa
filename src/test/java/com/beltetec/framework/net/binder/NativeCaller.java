/*
 * Loads the binder library and the native test caller from target. It then collects what the
 * native side reports as Event records in a shared queue, which tests read in arrival order.
 */
package com.beltetec.framework.net.binder;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The Java face of src/test/jni/caller.c, the native caller that the tests drive. */
final class NativeCaller {
    record Event(String what, long handle, int connId, int fd, byte[] data, Connection connection) {
    }

    /**
     * Static and shared by all tests, so ConnectionTest clears it in setUp.
     */
    static final BlockingQueue<Event> events = new LinkedBlockingQueue<>();

    static {
        System.load(new File("target/libnet_binder.so").getAbsolutePath());
        System.load(new File("target/libnet_binder_caller.so").getAbsolutePath());
    }

    static native long registerAcceptor(String name);

    static native void unregisterAcceptor(long acceptor);

    static native void setUpConnector(Connector connector);

    /**
     * The connection arrives as an Object and is cast here. Anything that is not a Connection
     * throws ClassCastException, while null passes through.
     */
    static void report(String what, long handle, int connId, int fd, byte[] data, Object connection) {
        events.add(new Event(what, handle, connId, fd, data, (Connection) connection));
    }

    /**
     * Waits up to five seconds for the next event. A missing event, or one of another kind, fails
     * with an AssertionError, and a mismatched event is removed from the queue all the same.
     */
    static Event next(String what) throws InterruptedException {
        Event event = events.poll(5, TimeUnit.SECONDS);
        if (event == null || !event.what().equals(what)) {
            throw new AssertionError("expected " + what + ", got " + (event == null ? "nothing" : event.what()));
        }
        return event;
    }
}

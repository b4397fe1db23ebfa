/*
 * Provides one lazily created background thread with a Handler, shared across the process; the
 * holder class starts it on the first getInstance call.
 */
package com.beltetec.framework.net.binder;

import android.os.Handler;
import android.os.HandlerThread;

public class EventLoop {
    private static final String TAG = "EventLoop";
    private HandlerThread handlerThread = null;
    private Handler handler = null;

    private EventLoop() {
        handlerThread = new HandlerThread("EventLoop");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }
    public Handler getHandler() {
        return handler;
    }
    public HandlerThread getHandlerThread() {
        return handlerThread;
    }

    private static class EventLoopLoader {
        private static final EventLoop INSTANCE = new EventLoop();
    }

    public static EventLoop getInstance() {
        return EventLoopLoader.INSTANCE;
    }

    /**
     * Quits the looper; the singleton is never recreated, so messages posted to its handler
     * afterwards do not run.
     */
    public static void StopEventLoop() {
        EventLoop.getInstance().getHandlerThread().quit();
    }

}

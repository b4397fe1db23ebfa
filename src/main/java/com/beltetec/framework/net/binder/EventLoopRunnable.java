/*
 * Base for tasks posted with a native handle value, plus optionally a connection id and an object
 * for subclasses to use in run; constructors that omit a field leave it at 0 or null.
 */
package com.beltetec.framework.net.binder;

public abstract class EventLoopRunnable implements  Runnable{
    protected long handler;
    protected int connId;
    protected Object object;

    public EventLoopRunnable(long handler) {
        this.handler = handler;
    }

    public EventLoopRunnable(long handler, int connId) {
        this.handler = handler;
        this.connId = connId;
    }

    public EventLoopRunnable(long handler, Object object) {
        this.handler = handler;
        this.object = object;
    }
    public EventLoopRunnable(long handler, int connId, Object object) {
        this.handler = handler;
        this.connId = connId;
        this.object = object;
    }
}

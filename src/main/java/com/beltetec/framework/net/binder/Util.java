/*
 * Single source of the acceptor service class, used to build start, stop and bind intents.
 */
package com.beltetec.framework.net.binder;

public class Util {
    public static Class getAcceptorClass() {
        return Acceptor.class;
    }
}

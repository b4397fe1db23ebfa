package com.beltetec.framework.net.binder;

public class Util {
    public static Class getAcceptorClass() {
        return ai.nreal.framework.net.binder.Acceptor.class;
    }
}

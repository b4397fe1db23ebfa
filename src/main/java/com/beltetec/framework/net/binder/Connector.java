/*
 * Connects to a remote acceptor service by binding to it and running a two-step handshake. When
 * the service connects, its binder is asked to accept a request carrying the server name, local id
 * 0, this side's receive binder and a callback binder. The acceptor answers through that callback
 * with its id and receive binder, which completes the Connection and hands it to native code. A
 * refused request, a failed call or a dead binding reports failure to native code instead.
 * disconnect unbinds and shuts down the callback executor.
 */
package com.beltetec.framework.net.binder;

import ai.nreal.framework.net.binder.IConnection;
import ai.nreal.framework.net.binder.IConnectorOrAcceptor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Connector {
    private static final String TAG = "Connector";
    private IConnector connector = null;
    /**
     * Replaced on each onServiceConnected; the callback binder fills in its remote side.
     */
    Connection conn = null;
    private ExecutorService executor;
    /**
     * Opaque native callbacks, passed unchanged to the native calls; they are read when the
     * handshake callbacks run, not when connect is called.
     */
    long nativeNewConnectionCallback;
    long nativeConnectFailedCallback;

    public void disconnect(Context context) {
        if (connector != null) {
            Log.d(TAG, "disconnect");
            context.unbindService(connector);
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public boolean connect(Context context, String packageName, byte[] server_name, long connector_handle) {
        Log.d(TAG, "connect");
        Intent intent = new Intent();
        // The acceptor is located by the canonical name of the service class from Util, inside the
        // given package.
        String serviceName = Util.getAcceptorClass().getCanonicalName();
        intent.setClassName(packageName, serviceName);
        return connect(context, intent, server_name, connector_handle);
    }

    public boolean connect(Context context, Intent intent, byte[] server_name, long connector_handle) {
        // The ServiceConnection is made once and captures the first call's server_name and
        // connector_handle, so later connects on this instance reuse those values.
        if (connector == null) {
            connector = new IConnector(server_name, connector_handle) {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG, "onServiceConnected");
                    IConnectorOrAcceptor ca = IConnectorOrAcceptor.Stub.asInterface(service);
                    conn = new Connection();
                    // Id 0 is sent as this side's id; the acceptor stores it as its remote id and
                    // tags its messages to this side with it.
                    conn.setConnId(0);
                    conn.setConnOnRecv(new IConnOnRecv(conn));
                    conn.setConnOnDeath(new IConnDeathRecipient(conn));

                    boolean success = false;
                    try {
                        // The callback passed here runs when the acceptor answers: it sets the
                        // send binder, links death handling and hands the finished Connection to
                        // native code.
                        success = ca.connectOrAccept(server_name, conn.getConnId(), conn.getConnOnRecv(), new IConnectorOrAcceptor.Stub() {
                            @Override
                            public boolean connectOrAccept(byte[] server_name, int remote_connect_id, IConnection conn_for_send, IConnectorOrAcceptor conn_acceptor) throws RemoteException {
                                Log.d(TAG, "recv connection");
                                conn.setRemoteConnId(remote_connect_id);
                                conn.setConnForSend(conn_for_send);
                                conn.linkToDeath();
                                nativeNewConnection(nativeNewConnectionCallback, connector_handle, conn);
                                return true;
                            }
                        });
                    } catch (RemoteException e) {
                        success = false;
                    }
                    // Failure covers both a false answer, such as no listener or an unknown server
                    // name, and a RemoteException during the call.
                    if (!success) {
                        nativeConnectFailed(nativeConnectFailedCallback, connector_handle);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG, "onServiceDisconnected");
                }

                @Override
                public void onBindingDied(ComponentName name) {
                    Log.d(TAG, "onBindingDied");
                    nativeConnectFailed(nativeConnectFailedCallback, connector_handle);
                }

                @Override
                public void onNullBinding(ComponentName name) {
                    Log.d(TAG, "onNullBinding");
                }
            };
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (null == executor) {
                // On Q and later, connection callbacks run on one dedicated thread instead of the
                // main thread, so the handshake runs off the main thread.
                executor = Executors.newSingleThreadExecutor();
            }
            Log.d(TAG, "Executor Connect");
            return context.bindService(intent, Context.BIND_AUTO_CREATE, executor, connector);
        }
        return context.bindService(intent, connector, Context.BIND_AUTO_CREATE);
    }

    public void setNativeNewConnectionCallback(long callback) {
        nativeNewConnectionCallback = callback;
    }

    public void setNativeConnectFailedCallback(long callback) {
        nativeConnectFailedCallback = callback;
    }

    public static native void nativeNewConnection(long callback, long connector_handle, Object connection);
    public static native void nativeConnectFailed(long callback, long connector_handle);
}

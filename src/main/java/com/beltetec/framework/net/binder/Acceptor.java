/*
 * Runs a service that accepts incoming connection requests for named servers registered with
 * native code. startListen and stopListen reference-count listeners in a static counter: the first
 * start launches the service, and it stops when the count returns to zero. When a connector binds,
 * the returned binder checks the counter, asks native code for the server's handle, and builds a
 * Connection with a fresh local id. It then links death handling to the connector's receive binder
 * and answers the connector with this side's id and receive binder, between two native
 * notifications.
 */
package com.beltetec.framework.net.binder;

import ai.nreal.framework.net.binder.IConnection;
import ai.nreal.framework.net.binder.IConnectorOrAcceptor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class Acceptor extends Service {
    private static final String TAG = "Acceptor";
    private static final String NOTIFICATION_CHANNEL_ID = "com.beltetec.framework.net.binder.Acceptor";
    private static final String NOTIFICATION_CHANNEL_NAME = "Acceptor";
    private static final int NOTIFICATION_ID = 2014;
    private Binder mBinder = null;
    /**
     * Number of outstanding startListen calls; connectOrAccept refuses requests while it is zero
     * or below.
     */
    private static AtomicInteger counter = new AtomicInteger(0);
    /**
     * Static so that onCreate, which runs in the service instance, sees the mode chosen by the
     * latest startListen.
     */
    private static boolean is_foreground_service = true;
    private static final int FOREGROUND_SERVICE_MASK = 0x1;


    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        // Built once and returned for every bind, so all connectors share one accepting binder.
        if (mBinder == null) {
            mBinder = new IConnectorOrAcceptor.Stub() {
                @Override
                public boolean connectOrAccept(byte[] server_name, int remote_connect_id, IConnection conn, IConnectorOrAcceptor conn_acceptor) throws RemoteException {
                    Log.d(TAG, "accept");
                    if (counter.get() <= 0) {
                        Log.i(TAG, "Can not find listening server ");
                        return false;
                    }
                    // A zero handle is taken to mean no acceptor is registered under this name,
                    // and the request is refused.
                    long handle = nativeGetAcceptorHandle(server_name);
                    if (0 == handle) {
                        return false;
                    }
                    Connection connection = new Connection();
                    connection.setConnId(nativeGetNewConnId(handle));
                    // The connector's id is kept as the remote id, so messages sent from here
                    // carry the id the connector expects.
                    connection.setRemoteConnId(remote_connect_id);
                    connection.setConnForSend(conn);
                    connection.setConnOnRecv(new IConnOnRecv(connection));
                    connection.setConnOnDeath(new IConnDeathRecipient(connection));
                    // Throws RemoteException if the connector's binder has already died, which
                    // leaves this method before any native call.
                    connection.linkToDeath();
                    // Native code receives the Connection before the connector is told this side's
                    // id, and is notified again only after that call returns.
                    nativePreNewConnection(handle, connection.getConnId(), connection);
                    conn_acceptor.connectOrAccept(null, connection.getConnId(), connection.getConnOnRecv(), null);
                    nativePostNewConnection(handle, connection.getConnId());
                    return true;
                }
            };
        }
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Plain-service mode skips the notification, because a service started with startService
        // does not have to call startForeground.
        if (false == is_foreground_service) {
            Log.d(TAG, "Normal Service");
            return;
        }
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);
        Notification.Builder notificationBuilder = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification = notificationBuilder.build();
        // From UPSIDE_DOWN_CAKE on, a foreground service type must be passed; this one declares
        // the connected-device type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    public static void startListen(Context context) {
        startListen(context, 0);
    }

    public static void startListen(Context context, int flag) {
        Log.d(TAG, "start listen....");
        // Bit 0 of flag selects the mode: flag 0 gives 0 & 1 = 0, a foreground service, and flag 1
        // gives 1, a plain service.
        is_foreground_service = (0 == (flag & FOREGROUND_SERVICE_MASK));
        // Only the transition from 0 to 1 starts the service; later calls only raise the counter.
        if (0 == counter.getAndIncrement()) {
            if (is_foreground_service) {
                context.startForegroundService(new Intent(context, Util.getAcceptorClass()));
            } else {
                context.startService(new Intent(context, Util.getAcceptorClass()));
            }
        }
    }

    public static void stopListen(Context context) {
        Log.d(TAG, "stop listen....");
        // Only the call that brings the count to exactly zero stops the service.
        if (0 == counter.decrementAndGet()) {
            context.stopService(new Intent(context, Util.getAcceptorClass()));
        }
    }

    public static native long nativeGetAcceptorHandle(byte[] server_name);
    public static native int nativeGetNewConnId(long accept_handle);
    public static native void nativePreNewConnection(long accept_handle, int connect_id, Object object);
    public static native void nativePostNewConnection(long accept_handle, int connect_id);
}

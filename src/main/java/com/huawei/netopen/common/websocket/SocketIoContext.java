/*
 * Singleton that owns the socket.io connection and the account registration on it. init stores the
 * context, installs the default SSL context, connects through setConn and then starts the check
 * timer. setConn connects to serverUrl with SocketIOClientCallBack and emits iAccountRegister with
 * account, token and clientId, so those setters must be called before init. The timer calls reConn
 * under the instance lock and rebuilds the connection only when it is down. disconnect clears
 * isStart under the same lock and stops the timer, so no reconnect follows it.
 */
package com.huawei.netopen.common.websocket;

import android.content.Context;
import android.content.Intent;

import com.huawei.netopen.common.dao.MessageDao;
import com.huawei.netopen.common.log.Logger;

import io.socket.IOCallback;
import io.socket.SocketIO;

import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

/**
 * Holds the socket.io connection and checks it every 30 seconds, starting 10 seconds after init
 */
public final class SocketIoContext {

    private static final String TAG = SocketIoContext.class.getName();

    /**
     * Read by the timer task inside the instance lock. disconnect holds that lock to clear it, so
     * a check already running finishes first and later checks do nothing.
     */
    private volatile boolean isStart = true;

    private String account;
    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Access Token
     */
    private String token;
    
    /** 
     * Gets the token
     */
    public String getToken() {
        return token;
    }

    /**
     * Set the token
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Client Id
     */
    private String clientId;
    
    /**
     * Gets the unique client identifier
     */
    public String getClientId() {
        return clientId;
    }
    /** 
     * Set the unique client identifier
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
    
    private String serverUrl;
    
    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    private IOCallback ioCallback;

    public IOCallback getIoCallback() {
        return ioCallback;
    }

    public void setIoCallback(IOCallback ioCallback) {
        this.ioCallback = ioCallback;
    }

    private SocketIO socketIO;
    
    public SocketIO getSocketIO() {
        return socketIO;
    }

    public void setSocketIO(SocketIO socketIO) {
        this.socketIO = socketIO;
    }

    private Timer timer;

    private Context context;

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this class, which the JVM does
     * only once.
     */
    private static final class SocketIoContextInstance {
        private static final SocketIoContext INSTANCE = new SocketIoContext();
    }

    /** 
     * Singleton
     */
    public static SocketIoContext getInstance() {
        return SocketIoContextInstance.INSTANCE;
    }

    /** 
     * Initialization
     */
    public void init(Context context) {
        this.context = context;
        try {
            // Applies to every SocketIO created afterwards. On failure only a log line is written,
            // and init still connects.
            SocketIO.setDefaultSSLSocketFactory(SSLContext.getDefault());
        }
        catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "NoSuchAlgorithmException", e);
        }
        isStart = true;
        setConn();
        checkConn();

    }

    /** 
     * Connects to the server and registers the account
     */
    public synchronized void setConn() {
        try {
            // A new SocketIO replaces the old one on each call; reConn disconnects the old one
            // before calling this.
            socketIO = new SocketIO();
            ioCallback = SocketIOClientCallBack.getInstance();
            socketIO.connect(serverUrl, ioCallback);
            socketIO.emit("iAccountRegister", account, token, clientId);

            // Tell listeners that a connection was set up
            Intent sendIntent = new Intent();
            sendIntent.setAction(MessageDao.RECON_ACTION);
            sendIntent.putExtra("setConn", true);
            // Sent with MessageDao.RECON_ACTION after every call, including timer reconnects, and
            // needs the context that init sets.
            context.sendBroadcast(sendIntent);
        }
        catch (MalformedURLException e) {
            Logger.error(TAG, "MalformedURLException", e);
        }
    }

    /** 
     * Periodically check the socket connection
     */
    private void checkConn() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (SocketIoContext.this) {
                    if (isStart) {
                        reConn();
                    }
                }
            }
        }, 10 * 1000, 30 * 1000);
    }

    /** 
     * Reconnect the socket server
     */
    public void reConn() {
        // Needs a socketIO from setConn. Only a socket that reports not connected is torn down and
        // rebuilt. Direct callers run this without the lock, but setConn synchronizes itself.
        if (!socketIO.isConnected()) {
            Logger.debug(TAG, "SocketIoContext reConn");
            socketIO.disconnect();
            setConn();
        }
    }

    /** 
     * Disconnect
     */
    public synchronized void disconnect() {
        isStart = false;
        // timer exists only after init has run checkConn.
        timer.cancel();
        socketIO.disconnect();
    }
}

/*
 * Stand-in for the socket.io 0.9 client's io.socket.SocketIO, which no registry serves. It keeps only
 * the members the app calls and speaks its own small protocol with the push stand-in
 * (stubs/server/standin/PushServer):
 * - The URL gives host and port: "https://host:port/" opens a TLS socket (TLSv1.2, through
 *   SslSocketFactoryEx) from the SSLContext set by setDefaultSSLSocketFactory, or the JVM default;
 *   "http://host:port/" opens a plain TCP socket.
 * - Each frame is one JSON object on one UTF-8 line, both ways:
 *   {"type":"event","name":N,"args":[...],"id":I} an event (id only when the sender wants an ack),
 *   {"type":"ack","id":I,"args":[...]} the answer to an event that had an id,
 *   {"type":"message","data":"text"} and {"type":"json","data":{...}} plain messages.
 * connect() returns at once and connects on its own thread, as the library does: frames emitted
 * before the connection is up are sent when it is. Events reach the IOCallback on that thread:
 * onConnect, on(event, ack, args), onMessage, onError when the connection fails, onDisconnect when it
 * ends.
 */
package io.socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class SocketIO {
    private static SSLContext defaultSslContext;

    private final List<String> outbox = new ArrayList<>();

    private Socket socket;

    private Writer writer;

    private volatile boolean connected;

    private volatile boolean closed;

    private IOCallback callback;

    public static void setDefaultSSLSocketFactory(SSLContext sslContext) {
        defaultSslContext = sslContext;
    }

    public void connect(String url, IOCallback ioCallback) throws MalformedURLException {
        final URL target = new URL(url);
        this.callback = ioCallback;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(target);
            }
        }, "SocketIO " + url);
        thread.setDaemon(true);
        thread.start();
    }

    public void emit(String event, Object... args) {
        try {
            JSONObject frame = new JSONObject();
            frame.put("type", "event");
            frame.put("name", event);
            frame.put("args", toArray(args));
            send(frame.toString());
        } catch (JSONException e) {
            callback.onError(new SocketIOException("cannot encode " + event, e));
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        closed = true;
        synchronized (this) {
            closeQuietly();
        }
    }

    private void serve(URL target) {
        try {
            Socket s = open(target);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                socket = s;
                if (closed) {
                    closeQuietly();
                    return;
                }
                writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
                for (String frame : outbox) {
                    writeLine(frame);
                }
                outbox.clear();
                connected = true;
            }
            callback.onConnect();
            String line;
            while ((line = in.readLine()) != null) {
                dispatch(new JSONObject(line));
            }
        } catch (IOException | JSONException | NoSuchAlgorithmException e) {
            if (!closed) {
                callback.onError(new SocketIOException("socket.io connection to " + target + " failed", e));
            }
        } finally {
            boolean wasConnected = connected;
            connected = false;
            synchronized (this) {
                closeQuietly();
            }
            if (wasConnected) {
                callback.onDisconnect();
            }
        }
    }

    private static Socket open(URL target) throws IOException, NoSuchAlgorithmException {
        boolean tls = "https".equalsIgnoreCase(target.getProtocol());
        int port = target.getPort() != -1 ? target.getPort() : target.getDefaultPort();
        if (!tls) {
            return new Socket(target.getHost(), port);
        }
        SSLContext context = defaultSslContext != null ? defaultSslContext : SSLContext.getDefault();
        SSLSocket s = (SSLSocket) new SslSocketFactoryEx(context.getSocketFactory()).createSocket(target.getHost(), port);
        s.startHandshake();
        return s;
    }

    private void dispatch(JSONObject frame) throws JSONException {
        IOAcknowledge ack = ackFor(frame);
        String type = frame.optString("type");
        if ("event".equals(type)) {
            JSONArray array = frame.optJSONArray("args");
            Object[] args = new Object[array == null ? 0 : array.length()];
            for (int i = 0; i < args.length; i++) {
                Object value = array.get(i);
                args[i] = value == JSONObject.NULL ? null : value;
            }
            callback.on(frame.getString("name"), ack, args);
        } else if ("json".equals(type)) {
            callback.onMessage(frame.getJSONObject("data"), ack);
        } else if ("message".equals(type)) {
            callback.onMessage(frame.getString("data"), ack);
        }
    }

    private IOAcknowledge ackFor(JSONObject frame) {
        final Object id = frame.opt("id");
        return new IOAcknowledge() {
            @Override
            public void ack(Object... args) {
                if (id == null) {
                    return;
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("type", "ack");
                    answer.put("id", id);
                    answer.put("args", toArray(args));
                    send(answer.toString());
                } catch (JSONException e) {
                    callback.onError(new SocketIOException("cannot encode ack", e));
                }
            }
        };
    }

    private static JSONArray toArray(Object... args) {
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg == null ? JSONObject.NULL : arg);
            }
        }
        return array;
    }

    private synchronized void send(String frame) {
        if (!connected) {
            if (!closed) {
                outbox.add(frame);
            }
            return;
        }
        try {
            writeLine(frame);
        } catch (IOException e) {
            callback.onError(new SocketIOException("socket.io send failed", e));
        }
    }

    private void writeLine(String frame) throws IOException {
        writer.write(frame);
        writer.write('\n');
        writer.flush();
    }

    private void closeQuietly() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}

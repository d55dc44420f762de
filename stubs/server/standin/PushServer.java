/*
 * Stand-in for the cloud platform's socket.io push endpoint (port 10003 in the app's settings). It speaks
 * the small protocol of the io.socket stand-in (stubs/java/io/socket/SocketIO): one JSON object per
 * UTF-8 line, both ways:
 *   {"type":"event","name":N,"args":[...],"id":I}  an event (id only when an ack is wanted),
 *   {"type":"ack","id":I,"args":[...]}             the answer to an event that had an id,
 *   {"type":"message","data":"text"} / {"type":"json","data":{...}}.
 * The app connects to "https://<server>:10003/" (TLS: start it with the cloud stand-in's SSLContext)
 * and emits iAccountRegister(account, token, clientId); the cloud pushes refreshMsg({parameter:{...}})
 * and the app answers with refreshMsgBack(msgId).
 * API for the cloud stand-in and tests: start(port[, tls]), push(event, args...), next(event, timeout)
 * for what the clients emitted, stop(). CloudPlatform starts it through start(tls, state) on PORT;
 * CloudState.addMessage then pushes each new family message to the clients that registered a live
 * session of the family's members (pushMessage).
 * It listens on the loopback address only.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

public final class PushServer {
    /** The push port of the app's settings (RestUtil's websocket path). */
    public static final int PORT = 10003;

    private static ServerSocket server;

    private static final List<Client> CLIENTS = new CopyOnWriteArrayList<>();

    private static final List<JSONObject> RECEIVED = new ArrayList<>();

    /** The cloud's state, whose sessions the clients register with (start(tls, state)). */
    private static CloudState cloud;

    private PushServer() {
    }

    /** Plain TCP, for "http://" URLs. Returns the bound port (0 picks a free one). */
    public static int start(int port) throws IOException {
        return start(port, null);
    }

    /**
     * For CloudPlatform.start: TLS on PORT with the cloud's certificate. The returned handle's stop()
     * stops the endpoint; the cloud pushes its events through push().
     */
    public static PushServer start(SSLContext tls, CloudState state) throws IOException {
        start(PORT, tls);
        cloud = state;
        return new PushServer();
    }

    /** TLS with the given server context when it is not null. Returns the bound port. */
    public static synchronized int start(int port, SSLContext tls) throws IOException {
        stop();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = tls == null ? new ServerSocket(port, 50, loopback)
                : tls.getServerSocketFactory().createServerSocket(port, 50, loopback);
        final ServerSocket listening = server;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        Client client = new Client(listening.accept());
                        CLIENTS.add(client);
                        client.start();
                    } catch (IOException e) {
                        // closed by stop(), or a client that failed its handshake
                    }
                }
            }
        }, "PushServer " + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return server.getLocalPort();
    }

    /** Sends an event with its arguments to every connected client; returns how many got it. */
    public static int push(String event, JSONObject... args) {
        return push(null, event, args);
    }

    /**
     * A family message that the cloud stored: refreshMsg({parameter: message, id: msgId}) to each
     * client registered (iAccountRegister) with a live session of a member other than its sender.
     */
    static void pushMessage(CloudState state, CloudState.Family family, JSONObject msg) throws JSONException {
        if (state != cloud) {
            return;
        }
        List<Client> to = new ArrayList<>();
        for (Client client : CLIENTS) {
            JSONArray reg = client.registration;
            CloudState.Session s = reg == null ? null : state.session(reg.optString(1), reg.optString(2));
            if (s != null && s.accountId.equals(reg.optString(0)) && family.members.contains(s.accountId)
                && !s.accountId.equals(msg.optString("msgSrc"))) {
                to.add(client);
            }
        }
        push(to, "refreshMsg", new JSONObject().put("parameter", msg.toString()).put("id", msg.getString("msgId")));
    }

    private static int push(List<Client> clients, String event, JSONObject... args) {
        JSONObject frame = new JSONObject();
        try {
            frame.put("type", "event");
            frame.put("name", event);
            JSONArray array = new JSONArray();
            for (JSONObject arg : args) {
                array.put(arg);
            }
            frame.put("args", array);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        int sent = 0;
        for (Client client : CLIENTS) {
            if ((clients == null || clients.contains(client)) && client.send(frame.toString())) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * Takes the oldest frame a client sent for the event (an emitted event, or "ack"), waiting up to
     * timeoutMillis; null when none came.
     */
    public static JSONObject next(String event, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (RECEIVED) {
            while (true) {
                for (Iterator<JSONObject> it = RECEIVED.iterator(); it.hasNext();) {
                    JSONObject frame = it.next();
                    if (event.equals(frame.optString("name", frame.optString("type")))) {
                        it.remove();
                        return frame;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                RECEIVED.wait(left);
            }
        }
    }

    public static synchronized void stop() {
        cloud = null;
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                // already closed
            }
            server = null;
        }
        for (Client client : CLIENTS) {
            client.close();
        }
        CLIENTS.clear();
        synchronized (RECEIVED) {
            RECEIVED.clear();
        }
    }

    private static final class Client extends Thread {
        private final Socket socket;

        private Writer writer;

        /** The arguments of the client's iAccountRegister: account id, token, client id. */
        volatile JSONArray registration;

        Client(Socket socket) {
            super("PushServer client " + socket.getPort());
            this.socket = socket;
            setDaemon(true);
        }

        @Override
        public void run() {
            try {
                synchronized (this) {
                    writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                }
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    JSONObject frame = new JSONObject(line);
                    if ("iAccountRegister".equals(frame.optString("name"))) {
                        registration = frame.optJSONArray("args");
                    }
                    synchronized (RECEIVED) {
                        RECEIVED.add(frame);
                        RECEIVED.notifyAll();
                    }
                }
            } catch (IOException | JSONException e) {
                // the client went away or sent a broken frame: drop it
            } finally {
                CLIENTS.remove(this);
                close();
            }
        }

        synchronized boolean send(String frame) {
            if (writer == null) {
                return false;
            }
            try {
                writer.write(frame);
                writer.write('\n');
                writer.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}

/*
 * Stand-in (not the product's code) for the cloud platform that the app logs in to: a plain
 * stand-in, since the real platform commands the home gateways. HTTPS on 127.0.0.1:9011 with the
 * certificate in cloud.p12 (the same one ships as the app's assets/hwnetopen.cer). It answers
 * rest/&lt;method&gt;?... from the state it keeps (CloudState), computing each answer from the request.
 *
 * Each area of the app adds its methods in its own file with a static register(CloudPlatform) that
 * calls {@link #add}; registerAreas() calls each of them. Parameters come from the query string, a
 * form body or a JSON body alike. An answer holding bytes under "file" is sent as that file.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudPlatform {
    public static final int PORT = 9011;

    /** The TLS key store of the stand-ins (cloud and push), relative to the project directory. */
    public static final String KEY_STORE = "stubs/server/standin/cloud.p12";

    private static final char[] KEY_PASS = "standin".toCharArray();

    /** One REST method: answers a request, usually with an errCode. */
    public interface Method {
        JSONObject answer(Request request) throws JSONException;
    }

    /** A request: its parameters and the caller's session (token and clientId). */
    public static final class Request {
        public final String method;
        public final CloudState state;
        private final Map<String, String> params;

        Request(String method, CloudState state, Map<String, String> params) {
            this.method = method;
            this.state = state;
            this.params = params;
        }

        /** The parameter's value, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** Whether the request carries the parameter at all. */
        public boolean has(String name) {
            return params.containsKey(name);
        }

        /** A parameter that holds JSON text (e.g. systemPara). */
        public JSONObject json(String name) throws JSONException {
            String v = param(name);
            return v.isEmpty() ? new JSONObject() : new JSONObject(v);
        }

        /** The account of a live session named by the token and clientId parameters, else null. */
        public CloudState.Account account() {
            CloudState.Session s = state.session(param("token"), param("clientId"));
            return s == null ? null : state.accounts.get(s.accountId);
        }
    }

    public final CloudState state;

    private final Map<String, Method> methods = new HashMap<String, Method>();

    private HttpsServer server;

    public CloudPlatform(CloudState state) {
        this.state = state;
        registerAreas();
    }

    private void registerAreas() {
        BridgeMethods.register(this);
        StartMethods.register(this);
        LoginMethods.register(this);
        StorageMethods.register(this);
        SettingsMethods.register(this);
        SmartHomeMethods.register(this);
        GatewayMethods.register(this);
        SpeedUpMethods.register(this);
        CameraMethods.register(this);
        PluginMethods.register(this);
        // Other areas: one line each, e.g. LoginMethods.register(this);
    }

    /** Registers a method by its name after "rest/", e.g. "checkLoginNew" or "app/1.0/smartgateway/query". */
    public void add(String name, Method method) {
        methods.put(name, method);
    }

    /** The method registered under the name, or null. */
    public Method method(String name) {
        return methods.get(name);
    }

    /** An answer carrying only the error code. */
    public static JSONObject code(String errCode) throws JSONException {
        return new JSONObject().put("errCode", errCode);
    }

    /** The TLS context of the stand-ins, from cloud.p12. */
    public static SSLContext sslContext() throws IOException {
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEY_PASS);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEY_PASS);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public CloudPlatform start() throws IOException {
        SSLContext ctx = sslContext();
        // The ports are the app's fixed ones: wait while another run on this machine still holds them.
        for (int tries = 0;; tries++) {
            try {
                server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                // the socket.io push endpoint (port 10003), with the same certificate
                PushServer.start(ctx, state);
                break;
            } catch (BindException e) {
                if (server != null) {
                    // a server that never started keeps its port until its dispatcher has run
                    server.start();
                    server.stop(0);
                    server = null;
                }
                if (tries == 240) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        PushServer.stop();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = path.startsWith("/rest/") ? path.substring(6) : path.substring(1);
        Map<String, String> params = new HashMap<String, String>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] out;
        int status = 200;
        try {
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                for (Iterator<String> it = json.keys(); it.hasNext();) {
                    String k = it.next();
                    params.put(k, json.get(k).toString());
                }
            } else if (type != null && type.contains("form") && !type.contains("multipart")) {
                parseForm(body, params);
            }
            Method m = methods.get(name);
            if (m == null) {
                status = 404;
                out = code("-404").toString().getBytes(StandardCharsets.UTF_8);
            } else {
                JSONObject answer;
                synchronized (state) {
                    answer = m.answer(new Request(name, state, params));
                }
                // a method that answers a file puts its bytes under "file"
                out = answer.opt("file") instanceof byte[] ? (byte[]) answer.opt("file")
                    : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            out = ("{\"errCode\":\"-1\",\"errMsg\":" + JSONObject.quote(String.valueOf(e)) + "}")
                .getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Runs the stand-in alone, seeded with the demo account of the README, until killed. */
    public static void main(String[] args) throws IOException {
        CloudState state = new CloudState();
        StartMethods.seedDemo(state);
        new CloudPlatform(state).start();
        System.out.println("cloud stand-in on https://127.0.0.1:" + PORT + "/rest/");
    }
}

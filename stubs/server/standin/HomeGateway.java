/*
 * Stand-in (not the product's code) for the home gateway (ONT) that the app talks to on the LAN: a
 * device, so a plain stand-in that lets the app's code run. TCP on 127.0.0.1:17998, one request per
 * connection: 4-byte big-endian length + JSON {RPCMethod, ID, Plugin_Name, Version, Parameter}, where
 * Parameter is base64 of the command {CmdType, SequenceId, Token, ...}; the answer is 4 bytes + JSON
 * {return_Parameter: base64 of the reply}, then the connection closes. TLS (the stand-ins' certificate)
 * when {@link #ssl} is set, plain TCP otherwise, as the app's OntSupportSSL setting expects.
 *
 * State: MAC, admin user and password, the challenge code of the last BIND_SEARCH, the local token
 * that a password check grants, settings and attached devices. Commands are registered by CmdType
 * with {@link #add}; {@link #command} is the core that the near route (this socket) and the cloud
 * stand-in's far route ({@link #serveFarRoute}, rest/TransmissionOnt) share. This file holds BIND_SEARCH and CHECK_PASSWD_PARAM; other areas add
 * theirs in their own files.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class HomeGateway {
    public static final int PORT = 17998;

    /** One gateway command: answers the decoded Parameter with the reply's fields (Status etc.). */
    public interface Command {
        JSONObject answer(HomeGateway gateway, JSONObject parameter) throws JSONException;
    }

    public String mac = "00:E0:FC:12:34:56";
    public String model = "HG8245";
    public String adminUser = "telecomadmin";
    public String adminPassword = "admin1234";
    /** TLS on the socket (OntSupportSSL "1"); plain TCP when false. */
    public boolean ssl;
    /** The challenge code handed out by the last BIND_SEARCH; the non-TLS token is derived from it. */
    public String challengeCode = "";
    /** The local token granted by the last good password check; "" before one. */
    public String token = "";
    public final Map<String, String> settings = new LinkedHashMap<String, String>();
    /** Attached devices, one JSON object each (MAC, name, IP, ...). */
    public final List<JSONObject> devices = new ArrayList<JSONObject>();

    private final Map<String, Command> commands = new HashMap<String, Command>();

    private ServerSocket server;

    public HomeGateway() {
        add("BIND_SEARCH", (g, p) -> {
            g.challengeCode = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            return status("0").put("MAC", g.mac).put("ChallengeCode", g.challengeCode).put("Model", g.model);
        });
        add("CHECK_PASSWD_PARAM", HomeGateway::checkPassword);
        HomeNetworkCommands.register(this);
        DeviceCommands.register(this);
        WifiCommands.register(this);
        SmartHomeCommands.register(this);
    }

    /** Registers a command by its CmdType. */
    public void add(String cmdType, Command command) {
        commands.put(cmdType, command);
    }

    public static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("Status", status);
    }

    /**
     * The command core: answers a decoded Parameter. Commands other than the search and the password
     * check need the token that the password check granted.
     */
    public synchronized JSONObject command(JSONObject parameter, boolean viaCloud) throws JSONException {
        String cmdType = parameter.optString("CmdType");
        Command c = commands.get(cmdType);
        if (c == null) {
            return status("-1").put("FailReason", "UNKNOWN_CMD");
        }
        if (!viaCloud && !"BIND_SEARCH".equals(cmdType) && !"CHECK_PASSWD_PARAM".equals(cmdType)
            && (token.isEmpty() || !token.equals(parameter.optString("Token")))) {
            return status("1").put("FailReason", "AUTH_FAILED");
        }
        return c.answer(this, parameter).put("CmdType", cmdType).put("SequenceId", parameter.optString("SequenceId"));
    }

    /** Decodes a base64 Parameter, answers it and encodes the reply, as return_Parameter carries it. */
    public String commandBase64(String parameter, boolean viaCloud) throws JSONException {
        String text = new String(Base64.getMimeDecoder().decode(parameter), StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(
            command(new JSONObject(text), viaCloud).toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The far route: the cloud stand-in's rest/TransmissionOnt relays the Parameter of a member of
     * the family that this gateway (MAC) is bound to, while the gateway is online; the platform's own
     * link to the gateway stands in for the local token.
     */
    public void serveFarRoute(CloudPlatform platform) {
        platform.add("TransmissionOnt", r -> {
            CloudState.Account a = r.account();
            // each answer carries its errDesc, which the app's pages read beside errCode
            if (a == null) {
                return CloudPlatform.code("012").put("errDesc", "no such session");
            }
            CloudState.Gateway g = r.state.gateways.get(r.param("MAC"));
            if (g == null || !r.state.families.get(g.familyId).members.contains(a.id)) {
                return CloudPlatform.code("016").put("errDesc", "not a gateway of the user's family");
            }
            if (!mac.equals(g.mac) || server == null || server.isClosed()) {
                return CloudPlatform.code("020").put("errDesc", "the gateway is offline");
            }
            return CloudPlatform.code("0").put("errDesc", "success").put("return_Parameter", commandBase64(r.param("Parameter"), true));
        });
        HomeNetworkCommands.serveFarRoute(this, platform);
        WifiCommands.serveFarRoute(this, platform);
    }

    /**
     * Non-TLS: Token = SHA256(SHA256(MD5(password)) + ChallengeCode), in lower-case hex; TLS: USER and
     * PassWD, answered with a new Token. A wrong password is LOCAL_AUTH_FAIL.
     */
    private static JSONObject checkPassword(HomeGateway g, JSONObject p) throws JSONException {
        String granted;
        if (p.has("PassWD")) {
            if (!g.adminPassword.equals(p.optString("PassWD"))
                || !p.optString("USER").isEmpty() && !g.adminUser.equals(p.optString("USER"))) {
                return status("1").put("FailReason", "LOCAL_AUTH_FAIL");
            }
            granted = UUID.randomUUID().toString().replace("-", "");
        } else {
            granted = sha256(sha256(hex("MD5", g.adminPassword)) + g.challengeCode);
            if (g.challengeCode.isEmpty() || !granted.equals(p.optString("Token"))) {
                return status("1").put("FailReason", "LOCAL_AUTH_FAIL");
            }
        }
        g.token = granted;
        return status("0").put("Token", granted);
    }

    private static String sha256(String text) {
        return hex("SHA-256", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public HomeGateway start() throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        // The port is the app's fixed one: wait while another run on this machine still holds it.
        for (int tries = 0; server == null || server.isClosed(); tries++) {
            try {
                server = ssl ? CloudPlatform.sslContext().getServerSocketFactory().createServerSocket(PORT, 50, local)
                    : new ServerSocket(PORT, 50, local);
            } catch (BindException e) {
                if (tries == 600) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (IOException e) {
                    // a failed or closed connection; the next one is served
                }
            }
        }, "home-gateway");
        t.start();
        return this;
    }

    public void stop() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    private void serve(Socket s) throws IOException {
        s.setSoTimeout(5000);
        InputStream in = s.getInputStream();
        byte[] head = new byte[4];
        DataInputStream din = new DataInputStream(in);
        din.readFully(head);
        // a TLS hello on the plain socket (or the reverse) is refused by closing, as the device does
        int len = ((head[0] & 0xff) << 24) | ((head[1] & 0xff) << 16) | ((head[2] & 0xff) << 8) | (head[3] & 0xff);
        if (len <= 0 || len > 1 << 20) {
            return;
        }
        byte[] body = new byte[len];
        din.readFully(body);
        String reply;
        try {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            reply = new JSONObject().put("return_Parameter", commandBase64(request.optString("Parameter"), false)).toString();
        } catch (JSONException | IllegalArgumentException e) {
            reply = "";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(new byte[] {(byte) (out.length >>> 24), (byte) (out.length >> 16), (byte) (out.length >> 8), (byte) out.length});
        buf.write(out);
        OutputStream os = s.getOutputStream();
        os.write(buf.toByteArray());
        os.flush();
    }

    /** Runs the stand-in alone (plain TCP, or TLS with the argument "ssl") until killed. */
    public static void main(String[] args) throws IOException {
        HomeGateway g = new HomeGateway();
        g.ssl = args.length > 0 && "ssl".equals(args[0]);
        g.start();
        System.out.println("home-gateway stand-in on 127.0.0.1:" + PORT + (g.ssl ? " (TLS)" : ""));
    }
}

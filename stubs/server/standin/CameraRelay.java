/*
 * Stand-in (not the product's code): the platform's camera relay, the TURN/P2P server that the camera
 * natives (stubs/native/rtspproxy) reach at SERVERIP:3478. A plain stand-in: the real one links phones
 * to the cameras behind home gateways; this one only decides whether a link comes up, from the cloud
 * stand-in's state, and carries no media (the natives serve the loopback RTSP themselves).
 *
 * Protocol, one line each way: the phone sends "OFFER &lt;p2p|proxy|near&gt; &lt;descriptor&gt; &lt;TURN account or
 * camera sn&gt;"; the relay answers "READY &lt;PCMA|PCMU&gt;" (the camera's audio codec) or "ERROR &lt;code&gt;", and
 * then drops what follows (ANSWER lines). An offer is taken by the camera side when a family member hands
 * its descriptor to the gateway (the cloud's RtspProxy.connectRtspServer, {@link #take}):
 * - a p2p offer waits for that; once taken, the family's tunnel is up and stays up while the relay runs;
 * - a proxy offer names a camera: through an open tunnel of the camera's family it is answered at once,
 *   else it waits {@link #WAIT_MILLIS} for its descriptor to be taken, then fails with -107 (no tunnel);
 * - a near offer comes from a phone on the home's Wi-Fi to the gateway itself (the same port on this
 *   machine), which answers for its family's camera at once.
 * A camera that is gone or offline fails with -108.
 */
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class CameraRelay {
    public static final int PORT = 3478;

    /** How long a proxy offer without a tunnel waits for its descriptor. */
    public static final long WAIT_MILLIS = 3000;

    public static final int NO_TUNNEL = -107;

    public static final int CAMERA_UNAVAILABLE = -108;

    private static volatile CameraRelay running;

    private final CloudState state;

    private final ServerSocket server;

    /** Offers waiting for the camera side, by descriptor. */
    private final Map<String, Offer> offers = new ConcurrentHashMap<String, Offer>();

    /** Families whose gateway holds a tunnel to the relay. */
    final Set<String> tunnels = ConcurrentHashMap.newKeySet();

    /** The TURN password issued to each account (tunserver/query). */
    final Map<String, String> turnPasswords = new ConcurrentHashMap<String, String>();

    private static final class Offer {
        final boolean p2p;
        final String id;
        String answer;

        Offer(boolean p2p, String id) {
            this.p2p = p2p;
            this.id = id;
        }
    }

    private CameraRelay(CloudState state, ServerSocket server) {
        this.state = state;
        this.server = server;
    }

    /** Starts the relay for the state, waiting while another run on this machine holds the port. */
    public static CameraRelay start(CloudState state) throws IOException, InterruptedException {
        for (int tries = 0;; tries++) {
            try {
                CameraRelay relay = new CameraRelay(state, new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress()));
                Thread t = new Thread(relay::accept, "camera-relay");
                t.setDaemon(true);
                t.start();
                running = relay;
                return relay;
            } catch (BindException e) {
                if (tries == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /** The relay that runs, or null. */
    static CameraRelay running() {
        return running;
    }

    public void stop() throws IOException {
        if (running == this) {
            running = null;
        }
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "camera-relay-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        String desc = null;
        try (Socket link = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
            String[] w = String.valueOf(in.readLine()).trim().split(" ");
            String answer = "ERROR -1";
            if (w.length == 4 && "OFFER".equals(w[0])) {
                desc = w[2];
                Offer offer = new Offer("p2p".equals(w[1]), w[3]);
                boolean near = "near".equals(w[1]);
                answer = offer.p2p ? null : throughTunnel(offer.id, near);
                if (answer == null && near) {
                    answer = "ERROR " + CAMERA_UNAVAILABLE;
                } else if (answer == null) {
                    answer = await(desc, offer);
                }
            }
            OutputStream out = link.getOutputStream();
            out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            while (in.readLine() != null) {
                // ANSWER lines and the like: the camera side needs nothing more
            }
        } catch (IOException | InterruptedException e) {
            // the phone closed the link
        } finally {
            if (desc != null) {
                offers.remove(desc);
            }
        }
    }

    /** Waits for the offer's descriptor to be taken; a p2p offer waits as long as its link stays. */
    private String await(String desc, Offer offer) throws InterruptedException {
        offers.put(desc, offer);
        long end = System.currentTimeMillis() + (offer.p2p ? 3600_000L : WAIT_MILLIS);
        synchronized (offer) {
            for (long left; offer.answer == null && (left = end - System.currentTimeMillis()) > 0;) {
                offer.wait(left);
            }
            return offer.answer == null ? "ERROR " + NO_TUNNEL : offer.answer;
        }
    }

    /** The answer for the camera through its family's open tunnel (or its own gateway, near), or null without one. */
    private String throughTunnel(String sn, boolean near) {
        synchronized (state) {
            for (CloudState.Family f : state.families.values()) {
                if ((near || tunnels.contains(f.id)) && SmartHomeMethods.device(f, sn) != null) {
                    return answer(f, sn);
                }
            }
        }
        return null;
    }

    private static String answer(CloudState.Family f, String sn) {
        JSONObject d = SmartHomeMethods.device(f, sn);
        JSONObject camera = d == null ? null : d.optJSONObject("ipCamera");
        if (camera == null || !"online".equalsIgnoreCase(d.optJSONObject("basic").optString("status"))) {
            return "ERROR " + CAMERA_UNAVAILABLE;
        }
        return "READY " + camera.optString("audioCodec", "PCMU");
    }

    /**
     * The family's gateway takes the offer with this descriptor (the caller holds the state's lock):
     * a p2p offer opens the family's tunnel, a proxy offer gets the camera's answer. False when no
     * offer waits under the descriptor.
     */
    boolean take(CloudState.Family f, String desc) {
        Offer offer = offers.remove(desc);
        if (offer == null) {
            return false;
        }
        if (offer.p2p) {
            tunnels.add(f.id);
        }
        synchronized (offer) {
            offer.answer = offer.p2p ? "READY PCMU" : answer(f, offer.id);
            offer.notifyAll();
        }
        return true;
    }
}

/*
 * Stand-in (not the product's code): the home gateway's Wi-Fi commands, added to {@link HomeGateway}
 * after {@link HomeNetworkCommands} (whose Wi-Fi name, password and switch settings per SSID index
 * "1"/"5" they share): band switches, hidden SSIDs, the band-to-extender sync, the Wi-Fi timer,
 * transmit power, channels, guest Wi-Fi, parental-control templates and the Wi-Fi speed test, all
 * answered from the gateway's settings.
 *
 * Wi-Fi passwords travel AES-ECB encrypted (zero padding, hex), as the app sends and reads them: on
 * the near route (a command with the local token) the key is MD5(SHA256(MD5(admin password))), on the
 * far route MD5(SN). A password that does not decrypt to 8..64 printable characters is refused.
 * Parental-control templates are the settings "Template.&lt;name&gt;" (JSON: Duration,
 * UrlFilterEnable, UrlFilterPolicy, UrlFilterList), a device's template is "Ctrl.&lt;MAC&gt;".
 * The far route adds to the cloud the gateway list with SNs (getBindONTListNew), parental control
 * (setDeviceCtrl) and, on rest/deviceChannel, the commands for the gateway's own plug-in and the
 * speed test, each relayed like rest/TransmissionOnt.
 */
package standin;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiCommands {
    private static final String[] BANDS = {"1", "5"};

    private static final String[] POWER_LEVELS = {"Weakest", "Weak", "Medium", "Strong"};

    /** The channels each band offers, by SSID index. */
    private static final Map<String, int[]> CHANNELS = new HashMap<String, int[]>();

    /** Running speed tests by task ID: bytes fetched, start and end time (ms). */
    private static final Map<String, long[]> SPEED_TESTS = new HashMap<String, long[]>();

    static {
        CHANNELS.put("1", new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13});
        CHANNELS.put("5", new int[] {36, 40, 44, 48, 149, 153, 157, 161, 165});
    }

    private WifiCommands() {
    }

    public static void register(HomeGateway g) {
        g.settings.put("SN", "48575443A1B2C3D4");
        g.settings.put("TransmitPowerLevel", "Strong");
        g.settings.put("Channel1", "6");
        g.settings.put("Channel5", "36");
        // channels of the neighbours' networks that the gateway hears, per band
        g.settings.put("Neighbours1", "1,6,6,11");
        g.settings.put("Neighbours5", "36,149");
        for (String band : BANDS) {
            g.settings.put("HideSSID" + band, "0");
        }
        g.settings.put("SyncToExtAP", "0");
        g.settings.put("wifiEnable", "0");
        g.settings.put("GuestEnable", "0");
        g.add("GET_WIFI_INFO", (gw, p) -> {
            String band = p.optString("SSIDIndex", "1");
            return HomeGateway.status("0").put("SSIDIndex", band).put("SSID", gw.settings.get("SSID" + band))
                .put("PWD", encrypt(gw.settings.get("PWD" + band), key(gw, p))).put("Enable", gw.settings.get("Enable" + band));
        });
        g.add("SET_WIFI_INFO", (gw, p) -> {
            String band = p.optString("SSIDIndex", "1");
            String pwd = decrypt(p.optString("PWD"), key(gw, p));
            String ssid = p.optString("SSID", gw.settings.get("SSID" + band));
            if (pwd == null || pwd.length() < 8 || ssid.isEmpty() || ssid.length() > 32) {
                return HomeGateway.status("1").put("FailReason", "INVALID_PARAM");
            }
            gw.settings.put("SSID" + band, ssid);
            gw.settings.put("PWD" + band, pwd);
            // here Enable "0" keeps the band on, as the app's callers send it: the rename screen always
            // sends "0", the band sync "0" to switch the 5 GHz band on like the 2.4 GHz one
            if (p.has("Enable")) {
                gw.settings.put("Enable" + band, "1".equals(p.optString("Enable")) ? "0" : "1");
            }
            return HomeGateway.status("0");
        });
        g.add("SET_WLAN_SSID_ENABLE", (gw, p) -> put(gw, "Enable" + p.optString("SSIDIndex", "1"), "1"));
        g.add("SET_WLAN_SSID_DISABLE", (gw, p) -> put(gw, "Enable" + p.optString("SSIDIndex", "1"), "0"));
        g.add("GET_WIFI_HIDE", (gw, p) -> HomeGateway.status("0")
            .put("HideSSID", gw.settings.get("HideSSID" + p.optString("SSIDIndex", "1"))));
        g.add("SET_WIFI_HIDE", (gw, p) -> put(gw, "HideSSID" + p.optString("SSIDIndex", "1"), p.optString("HideSSID")));
        g.add("GET_SYNC_WIFISWITCH_TO_EXTAP", (gw, p) -> HomeGateway.status("0").put("Enable", gw.settings.get("SyncToExtAP")));
        g.add("SET_SYNC_WIFISWITCH_TO_EXTAP", (gw, p) -> put(gw, "SyncToExtAP", p.optString("Enable")));
        g.add("GET_SERVICE", (gw, p) -> HomeGateway.status("0").put("LEDStatus", gw.settings.get("LEDStatus"))
            .put("wifiEnable", gw.settings.get("wifiEnable")).put("wifiStartTime", gw.settings.getOrDefault("wifiStartTime", ""))
            .put("wifiEndTime", gw.settings.getOrDefault("wifiEndTime", "")));
        g.add("SET_HG_WIFI_TIMER", (gw, p) -> {
            gw.settings.put("wifiStartTime", p.optString("StartTime"));
            gw.settings.put("wifiEndTime", p.optString("EndTime"));
            return put(gw, "wifiEnable", p.optString("Enable"));
        });
        g.add("GET_WLAN_INTF_INFO", (gw, p) -> HomeGateway.status("0").put("SSID", gw.settings.get("SSID1"))
            .put("Enable", gw.settings.get("Enable1")));
        g.add("SET_WIFI_TRANSMITPOWER_LEVEL", (gw, p) -> {
            String level = p.optString("TransmitPowerLevel");
            return List.of(POWER_LEVELS).contains(level) ? put(gw, "TransmitPowerLevel", level)
                : HomeGateway.status("1").put("FailReason", "INVALID_PARAM");
        });
        g.add("GET_AP_TRAFFIC_INFO", WifiCommands::apTrafficInfo);
        g.add("SET_AP_AUTO_CHANNEL", (gw, p) -> {
            if (!"000000000000".equals(p.optString("MAC"))) {
                return HomeGateway.status("1").put("FailReason", "NO_SUCH_AP");
            }
            for (String band : BANDS) {
                if (p.optString("RFBands").contains(bandType(band))) {
                    gw.settings.put("Channel" + band, String.valueOf(bestChannel(gw, band)));
                }
            }
            return HomeGateway.status("0");
        });
        g.add("GET_GUEST_SSID", (gw, p) -> {
            int duration = Integer.parseInt(gw.settings.getOrDefault("GuestDuration", "0"));
            long since = Long.parseLong(gw.settings.getOrDefault("GuestSince", "0"));
            if (duration > 0 && System.currentTimeMillis() - since >= duration * 60000L) {
                gw.settings.put("GuestEnable", "0");
            }
            return HomeGateway.status("0").put("Enable", gw.settings.get("GuestEnable"))
                .put("SSID", gw.settings.getOrDefault("GuestSSID", ""))
                .put("PWD", encrypt(gw.settings.getOrDefault("GuestPWD", ""), key(gw, p))).put("Duration", duration);
        });
        g.add("SET_GUEST_SSID", (gw, p) -> {
            String pwd = decrypt(p.optString("PWD"), key(gw, p));
            if (pwd == null || !pwd.isEmpty() && pwd.length() < 8) {
                return HomeGateway.status("1").put("FailReason", "INVALID_PARAM");
            }
            gw.settings.put("GuestSSID", p.optString("SSID"));
            gw.settings.put("GuestPWD", pwd);
            gw.settings.put("GuestDuration", String.valueOf(p.optInt("Duration")));
            gw.settings.put("GuestSince", String.valueOf(System.currentTimeMillis()));
            return put(gw, "GuestEnable", p.optString("Enable"));
        });
        registerParentalControl(g);
        registerSpeedTest(g);
    }

    private static void registerParentalControl(HomeGateway g) {
        // the online devices in the older record form: name:MAC:IP:interface:speed-up:power:online time
        g.add("GET_LAN_NET_INFO_EX", (gw, p) -> {
            List<String> records = new ArrayList<String>();
            for (JSONObject d : gw.devices) {
                if ("1".equals(d.optString("online", "1"))) {
                    records.add(String.join(":", d.optString("name"), d.optString("MAC"), d.optString("IP"),
                        d.optString("interface"), "0", d.optString("power", "0"), "0"));
                }
            }
            return HomeGateway.status("0").put("Info", String.join("/", records));
        });
        g.add("GET_ATTCH_PARENTAL_CTRL", (gw, p) -> {
            JSONArray list = new JSONArray();
            for (Map.Entry<String, String> e : gw.settings.entrySet()) {
                if (e.getKey().startsWith("Ctrl.")) {
                    list.put(new JSONObject().put("MAC", e.getKey().substring(5)).put("TemplateName", e.getValue()));
                }
            }
            return HomeGateway.status("0").put("TemplateNameList", list);
        });
        g.add("GET_PARENTAL_CTRL_TEMPLATES_LIST", (gw, p) -> {
            JSONArray names = new JSONArray();
            for (String key : gw.settings.keySet()) {
                if (key.startsWith("Template.")) {
                    names.put(key.substring(9));
                }
            }
            return HomeGateway.status("0").put("Name", names);
        });
        g.add("GET_PARENTAL_CTRL_TEMPLATE", (gw, p) -> {
            String t = gw.settings.get("Template." + p.optString("Name"));
            if (t == null) {
                return HomeGateway.status("1").put("FailReason", "NO_SUCH_TEMPLATE");
            }
            JSONObject reply = new JSONObject(t).put("Status", "0").put("Name", p.optString("Name"));
            // a one-range template also carries its range at the top, as the older screens read it
            JSONObject first = reply.getJSONArray("Duration").optJSONObject(0);
            return first == null ? reply : reply.put("StartTime", first.optString("StartTime"))
                .put("EndTime", first.optString("EndTime")).put("RepeatDay", first.optString("RepeatDay"));
        });
        g.add("SET_PARENTAL_CTRL_TEMPLATE", WifiCommands::setTemplate);
        g.add("DEL_PARENTAL_CTRL_TEMPLATE", (gw, p) -> {
            String name = p.optString("Name");
            if (!gw.settings.containsKey("Template." + name) || gw.settings.containsValue(name)) {
                return HomeGateway.status("1").put("FailReason", "NO_SUCH_TEMPLATE_OR_IN_USE");
            }
            gw.settings.remove("Template." + name);
            return HomeGateway.status("0");
        });
        g.add("SET_ATTCH_PARENTAL_CTRL", (gw, p) -> {
            String mac = p.optString("MAC");
            String name = p.optString("TemplateName").trim();
            if (mac.isEmpty() || !name.isEmpty() && !gw.settings.containsKey("Template." + name)) {
                return HomeGateway.status("1").put("FailReason", "NO_SUCH_TEMPLATE");
            }
            if (name.isEmpty()) {
                gw.settings.remove("Ctrl." + mac);
            } else {
                gw.settings.put("Ctrl." + mac, name);
            }
            return HomeGateway.status("0");
        });
    }

    /**
     * A template needs a name and one to four time ranges, each within one day (HH:MM, start before
     * end) on days 1 (Monday) to 7.
     */
    private static JSONObject setTemplate(HomeGateway g, JSONObject p) throws JSONException {
        Object d = p.opt("Duration");
        JSONArray ranges = d instanceof JSONArray ? (JSONArray) d : new JSONArray(String.valueOf(d));
        boolean valid = !p.optString("Name").isEmpty() && ranges.length() > 0 && ranges.length() <= 4;
        for (int i = 0; valid && i < ranges.length(); i++) {
            JSONObject r = ranges.getJSONObject(i);
            String start = r.optString("StartTime");
            String end = r.optString("EndTime");
            valid = start.matches("([01]\\d|2[0-3]):[0-5]\\d") && end.matches("([01]\\d|2[0-3]):[0-5]\\d")
                && start.compareTo(end) < 0 && r.optString("RepeatDay").matches("[1-7](,[1-7])*");
        }
        if (!valid) {
            return HomeGateway.status("1").put("FailReason", "INVALID_PARAM");
        }
        Object urls = p.opt("UrlFilterList");
        JSONArray urlList;
        try {
            urlList = urls instanceof JSONArray ? (JSONArray) urls : new JSONArray(String.valueOf(urls));
        } catch (JSONException e) {
            urlList = new JSONArray();
        }
        g.settings.put("Template." + p.getString("Name"), new JSONObject().put("Duration", ranges)
            .put("UrlFilterEnable", p.optString("UrlFilterEnable", "0")).put("UrlFilterPolicy", p.optString("UrlFilterPolicy", "0"))
            .put("UrlFilterList", urlList).toString());
        return HomeGateway.status("0");
    }

    /**
     * The speed test of the gateway's kernel: startSpeedTest fetches the url (on this machine only)
     * for at most maxLiveTime seconds; querySpeed reports the average so far in KB/s.
     */
    private static void registerSpeedTest(HomeGateway g) {
        g.add("speedTestService.startSpeedTest", (gw, p) -> {
            URL url;
            try {
                url = new URL(p.optString("url"));
            } catch (java.net.MalformedURLException e) {
                return HomeGateway.status("1").put("FailReason", "INVALID_URL");
            }
            if (!"127.0.0.1".equals(url.getHost())) {
                return HomeGateway.status("1").put("FailReason", "UNREACHABLE");
            }
            String taskId = UUID.randomUUID().toString();
            long[] test = {0, System.currentTimeMillis(), 0};
            long until = test[1] + Math.max(1, p.optInt("maxLiveTime", 10)) * 1000L;
            synchronized (SPEED_TESTS) {
                SPEED_TESTS.put(taskId, test);
            }
            Thread t = new Thread(() -> fetch(url, test, until), "gateway-speed-test");
            t.setDaemon(true);
            t.start();
            return HomeGateway.status("0").put("taskID", taskId);
        });
        g.add("speedTestService.querySpeed", (gw, p) -> {
            long[] test;
            synchronized (SPEED_TESTS) {
                test = SPEED_TESTS.get(p.optString("taskID"));
            }
            if (test == null) {
                return HomeGateway.status("1").put("FailReason", "NO_SUCH_TASK");
            }
            synchronized (test) {
                long end = test[2] == 0 ? System.currentTimeMillis() : test[2];
                return HomeGateway.status("0").put("speed", String.valueOf(test[0] / Math.max(1, end - test[1])))
                    .put("bytes", String.valueOf(test[0]));
            }
        });
        g.add("speedTestService.stopSpeedTest", (gw, p) -> {
            synchronized (SPEED_TESTS) {
                return HomeGateway.status(SPEED_TESTS.remove(p.optString("taskID")) == null ? "1" : "0");
            }
        });
    }

    private static void fetch(URL url, long[] test, long until) {
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getInputStream()) {
                byte[] b = new byte[65536];
                for (int n; System.currentTimeMillis() < until && (n = in.read(b)) > 0;) {
                    synchronized (test) {
                        test[0] += n;
                    }
                    synchronized (SPEED_TESTS) {
                        if (!SPEED_TESTS.containsValue(test)) {
                            break;
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            // the phone stopped serving: the speed stays what was fetched
        }
        synchronized (test) {
            test[2] = System.currentTimeMillis();
        }
    }

    /**
     * The channels of the gateway ("000000000000"; it has no extenders) per band: the current channel
     * and the traffic it hears on each channel (0..60, as TraffincInfo carries it), from the
     * neighbours' networks on or next to the channel.
     */
    private static JSONObject apTrafficInfo(HomeGateway g, JSONObject p) throws JSONException {
        if (!"000000000000".equals(p.optString("MAC"))) {
            return HomeGateway.status("1").put("FailReason", "NO_SUCH_AP");
        }
        JSONArray bands = new JSONArray();
        for (String band : BANDS) {
            List<String> traffic = new ArrayList<String>();
            for (int channel : CHANNELS.get(band)) {
                traffic.add(channel + "," + traffic(g, band, channel));
            }
            bands.put(new JSONObject().put("RFBandType", bandType(band)).put("Enable", g.settings.get("Enable" + band))
                .put("CurrentChannel", g.settings.get("Channel" + band)).put("TraffincInfo", String.join(";", traffic)));
        }
        return HomeGateway.status("0").put("RFBandNumber", String.valueOf(BANDS.length)).put("RFBandInfoList", bands);
    }

    private static String bandType(String band) {
        return "1".equals(band) ? "2.4G" : "5G";
    }

    private static int traffic(HomeGateway g, String band, int channel) {
        int traffic = 0;
        for (String n : g.settings.get("Neighbours" + band).split(",")) {
            int distance = Math.abs(Integer.parseInt(n.trim()) - channel);
            // on 2.4 GHz a network also disturbs the channels within four of its own
            traffic += distance == 0 ? 20 : "1".equals(band) && distance <= 4 ? 5 : 0;
        }
        return Math.min(60, traffic);
    }

    /** The channel with the least traffic (the first of equals). */
    private static int bestChannel(HomeGateway g, String band) {
        int best = CHANNELS.get(band)[0];
        for (int channel : CHANNELS.get(band)) {
            if (traffic(g, band, channel) < traffic(g, band, best)) {
                best = channel;
            }
        }
        return best;
    }

    private static JSONObject put(HomeGateway g, String key, String value) throws JSONException {
        g.settings.put(key, value);
        return HomeGateway.status("0");
    }

    /** The password key: the admin password's on the near route (local token), the SN's on the far one. */
    private static String key(HomeGateway g, JSONObject p) {
        return p.optString("Token").isEmpty() ? md5(g.settings.get("SN"))
            : md5(hex("SHA-256", md5(g.adminPassword)));
    }

    private static String md5(String text) {
        return hex("MD5", text);
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String key) throws java.security.GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return c;
    }

    static String encrypt(String text, String key) {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            byte[] padded = new byte[(plain.length + 15) / 16 * 16];
            System.arraycopy(plain, 0, padded, 0, plain.length);
            StringBuilder sb = new StringBuilder();
            for (byte b : cipher(Cipher.ENCRYPT_MODE, key).doFinal(padded)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The decrypted text without its zero padding, or null when it is not printable text under the key. */
    static String decrypt(String hexText, String key) {
        try {
            if (hexText.length() % 32 != 0 || !hexText.matches("[0-9a-fA-F]*")) {
                return null;
            }
            byte[] data = new byte[hexText.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
            }
            String text = new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8)
                .replaceAll("\u0000+$", "");
            return text.matches("[\\x21-\\x7e]{0,64}") ? text : null;
        } catch (java.security.GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * The far route's additions to the cloud: getBindONTListNew and setDeviceCtrl, and the gateway's
     * commands on rest/deviceChannel; all under rest/TransmissionOnt's family and online checks.
     */
    static void serveFarRoute(HomeGateway g, CloudPlatform platform) {
        CloudPlatform.Method transmission = platform.method("TransmissionOnt");
        CloudPlatform.Method channel = platform.method("deviceChannel");
        platform.add("deviceChannel", r -> {
            String cmd = new JSONObject(new String(Base64.getMimeDecoder().decode(r.param("Parameter")),
                StandardCharsets.UTF_8)).optString("CmdType");
            return "plugin_manage_huawei_ont".equals(r.param("Plugin_Name")) || cmd.startsWith("speedTestService.")
                ? transmission.answer(r) : channel.answer(r);
        });
        platform.add("getBindONTListNew", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            JSONArray list = new JSONArray();
            for (CloudState.Gateway gw : r.state.gateways.values()) {
                if (r.state.families.get(gw.familyId).members.contains(a.id)) {
                    list.put(new JSONObject().put("mac", gw.mac).put("sn", gw.mac.equals(g.mac) ? g.settings.get("SN") : ""));
                }
            }
            return CloudPlatform.code("0").put("List", list);
        });
        platform.add("setDeviceCtrl", r -> {
            JSONObject template = new JSONObject().put("CmdType", "SET_PARENTAL_CTRL_TEMPLATE")
                .put("Name", r.param("TemplateName")).put("Duration", r.param("Duration"))
                .put("UrlFilterEnable", r.param("UrlFilterEnable")).put("UrlFilterPolicy", r.param("UrlFilterPolicy"))
                .put("UrlFilterList", r.param("UrlFilterList"));
            JSONObject reply = ask(transmission, r, template);
            if ("0".equals(reply.optString("Status"))) {
                reply = ask(transmission, r, new JSONObject().put("CmdType", "SET_ATTCH_PARENTAL_CTRL")
                    .put("MAC", r.param("DeviceMAC")).put("TemplateName", r.param("TemplateName")));
            }
            return !reply.has("Status") ? reply : CloudPlatform.code("0".equals(reply.optString("Status")) ? "0" : "999");
        });
    }

    /** The gateway's reply to a command sent through rest/TransmissionOnt, or the cloud's error answer. */
    private static JSONObject ask(CloudPlatform.Method transmission, CloudPlatform.Request r, JSONObject command)
        throws JSONException {
        Map<String, String> params = new HashMap<String, String>();
        for (String key : new String[] {"token", "clientId", "MAC"}) {
            params.put(key, r.param(key));
        }
        params.put("Parameter", Base64.getEncoder().encodeToString(command.toString().getBytes(StandardCharsets.UTF_8)));
        JSONObject answer = transmission.answer(new CloudPlatform.Request("TransmissionOnt", r.state, params));
        return !"0".equals(answer.optString("errCode")) ? answer : new JSONObject(new String(
            Base64.getDecoder().decode(answer.getString("return_Parameter")), StandardCharsets.UTF_8));
    }
}

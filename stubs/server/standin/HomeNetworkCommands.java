/*
 * Stand-in (not the product's code): the home-gateway commands of the home-network screens (ont/,
 * device/), answered from the gateway's state. Attached devices are {@link HomeGateway#devices}
 * entries with the keys MAC (12 hex digits, no colons), name, IP, interface ("SSID1" for Wi-Fi,
 * "LAN1" for a cable), power (Wi-Fi signal in dBm, "0" for a cable), online ("1"/"0"), right ("ON",
 * or "OFF" when its internet access is cut), up and down (byte counters), type, vendor, model and
 * nickname, and for an extended AP its apType, sn and wifi ("1" on, "0" off); missing keys read as "". The gateway's own switches and counters are
 * {@link HomeGateway#settings} entries.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeNetworkCommands {
    private HomeNetworkCommands() {
    }

    /** The moment the gateway started, for GET_TIME_DURATION. */
    private static final long STARTED = System.currentTimeMillis();

    public static void register(HomeGateway g) {
        g.settings.put("LEDStatus", "ON");
        for (String band : new String[] {"1", "5"}) {
            g.settings.put("SSID" + band, "1".equals(band) ? "HomeWiFi" : "HomeWiFi_5G");
            g.settings.put("PWD" + band, "wifi1234");
            g.settings.put("Enable" + band, "1");
        }
        g.settings.put("TransmitPowerLevel", "2");
        g.settings.put("SWVersion", "V3R017C10S100");
        g.add("GET_LAN_NET_INFO_EX2", (gw, p) -> HomeGateway.status("0")
            .put("AttachDevInfo", attachDevInfo(gw)).put("apInfo", ""));
        // Extended APs are the attached devices with an "apType" (13 ":" fields each).
        g.add("GET_EXTAP_INFO", (gw, p) -> {
            List<String> aps = new ArrayList<String>();
            for (JSONObject d : gw.devices) {
                if (!d.optString("apType").isEmpty()) {
                    aps.add(String.join(":", d.optString("MAC"), d.optString("model", "AP"), "", d.optString("sn"), "", "",
                        "1".equals(d.optString("online", "1")) ? "OK" : "OFFLINE", "0", d.optString("power", "0"), "1",
                        d.optString("MAC"), d.optString("apType"), d.optString("wifi", "1")));
                }
            }
            return HomeGateway.status("0").put("Num", String.valueOf(aps.size())).put("ExternAPList", String.join("/", aps));
        });
        g.add("GET_ATTCH_NAME", (gw, p) -> {
            // both forms that the app reads: nameList (text, "name") and NameList (an array, "Name")
            JSONArray names = new JSONArray();
            JSONArray upper = new JSONArray();
            for (JSONObject d : gw.devices) {
                if (!d.optString("nickname").isEmpty()) {
                    names.put(new JSONObject().put("MAC", d.optString("MAC")).put("name", d.optString("nickname")));
                    upper.put(new JSONObject().put("MAC", d.optString("MAC")).put("Name", d.optString("nickname")));
                }
            }
            return HomeGateway.status("0").put("nameList", names.toString()).put("NameList", upper);
        });
        g.add("SET_ATTCH_NAME", (gw, p) -> set(gw, p.optString("MAC"), "nickname", p.optString("Name")));
        g.add("GET_ATTACH_DEVICE_RIGHT", (gw, p) -> {
            List<String> cut = new ArrayList<String>();
            for (JSONObject d : gw.devices) {
                if ("OFF".equals(d.optString("right"))) {
                    cut.add(d.optString("MAC") + ":OFF");
                }
            }
            return HomeGateway.status("0").put("MACList", String.join("/", cut));
        });
        g.add("SET_ATTACH_DEVICE_RIGHT", (gw, p) -> set(gw, p.optString("MAC"), "right", p.optString("InternetAccessRight")));
        g.add("GET_STA_TRAFFIC", (gw, p) -> {
            // The devices asked for (MAC, an array), or all when it is empty.
            JSONArray asked = p.optJSONArray("MAC");
            String wanted = asked == null ? "" : asked.toString().toUpperCase().replace(":", "");
            List<String> traffic = new ArrayList<String>();
            for (JSONObject d : gw.devices) {
                if ("1".equals(d.optString("online")) && (asked == null || asked.length() == 0
                    || wanted.contains("\"" + d.optString("MAC").toUpperCase() + "\""))) {
                    traffic.add(d.optString("MAC") + ":" + d.optLong("up") + ":" + d.optLong("down"));
                }
            }
            return HomeGateway.status("0").put("TrafficList", String.join("/", traffic));
        });
        g.add("GET_PON_TRAFFIC", (gw, p) -> {
            long up = 0;
            long down = 0;
            for (JSONObject d : gw.devices) {
                up += d.optLong("up");
                down += d.optLong("down");
            }
            return HomeGateway.status("0").put("Traffic", up + "/" + down)
                .put("TimeStamp", String.valueOf(System.currentTimeMillis()));
        });
        g.add("GET_TIME_DURATION", (gw, p) -> HomeGateway.status("0")
            .put("SYSDuration", String.valueOf((System.currentTimeMillis() - STARTED) / 1000)));
        g.add("QUERY_SYSTEM_INFO", (gw, p) -> HomeGateway.status("0").put("ProductCLass", gw.model)
            .put("SWVersion", gw.settings.get("SWVersion")).put("WanIPAddr", "127.0.0.1").put("UPLink", gw.settings.getOrDefault("UPLink", "5"))
            .put("RamSize", gw.settings.get("RamSize")));
        g.add("GET_SERVICE", (gw, p) -> HomeGateway.status("0").put("LEDStatus", gw.settings.get("LEDStatus")));
        g.add("SET_LED_STATUS", (gw, p) -> setting(gw, "LEDStatus", p.optString("LEDStatus")));
        // Wi-Fi settings are kept per SSID index ("1" the 2.4 GHz band, "5" the 5 GHz band).
        g.add("GET_WIFI_INFO", (gw, p) -> {
            String band = p.optString("SSIDIndex", "1");
            return HomeGateway.status("0").put("SSIDIndex", band).put("SSID", gw.settings.get("SSID" + band))
                .put("PWD", gw.settings.get("PWD" + band)).put("Enable", gw.settings.get("Enable" + band));
        });
        g.add("SET_WIFI_INFO", (gw, p) -> {
            String band = p.optString("SSIDIndex", "1");
            for (String key : new String[] {"SSID", "PWD", "Enable"}) {
                if (p.has(key)) {
                    gw.settings.put(key + band, p.optString(key));
                }
            }
            return HomeGateway.status("0");
        });
        g.add("GET_WIFI_TRANSMITPOWER_LEVEL", (gw, p) -> HomeGateway.status("0")
            .put("TransmitPowerLevel", gw.settings.get("TransmitPowerLevel")));
        g.add("SET_WIFI_TRANSMITPOWER_LEVEL", (gw, p) -> setting(gw, "TransmitPowerLevel", p.optString("TransmitPowerLevel")));
        g.add("HG_COMMAND_REBOOT", (gw, p) -> setting(gw, "Reboots", String.valueOf(Integer.parseInt(gw.settings.getOrDefault("Reboots", "0")) + 1)));
    }

    /**
     * The cloud's own device-list methods of the far route, answered from the gateway that it links
     * to: getOntAttatchDeviceInfo (attachDevInfo, apInfo) and getOntDeviceAttachName (nameList),
     * under the same family and online checks as rest/TransmissionOnt.
     */
    static void serveFarRoute(HomeGateway g, CloudPlatform platform) {
        CloudPlatform.Method transmission = platform.method("TransmissionOnt");
        platform.add("getOntAttatchDeviceInfo",
            r -> relay(g, transmission, r, "GET_LAN_NET_INFO_EX2", "AttachDevInfo", "attachDevInfo"));
        platform.add("getOntDeviceAttachName",
            r -> relay(g, transmission, r, "GET_ATTCH_NAME", "nameList", "nameList"));
    }

    /** Asks the gateway through rest/TransmissionOnt and hands on one field of its reply. */
    private static JSONObject relay(HomeGateway g, CloudPlatform.Method transmission, CloudPlatform.Request r,
        String cmdType, String from, String to) throws JSONException {
        Map<String, String> params = new HashMap<String, String>();
        for (String key : new String[] {"token", "clientId", "MAC"}) {
            params.put(key, r.param(key));
        }
        params.put("Parameter", Base64.getEncoder().encodeToString(
            new JSONObject().put("CmdType", cmdType).toString().getBytes(StandardCharsets.UTF_8)));
        JSONObject answer = transmission.answer(new CloudPlatform.Request("TransmissionOnt", r.state, params));
        if (!"0".equals(answer.optString("errCode"))) {
            return answer;
        }
        JSONObject reply = new JSONObject(new String(Base64.getDecoder().decode(answer.getString("return_Parameter")),
            StandardCharsets.UTF_8));
        JSONObject result = CloudPlatform.code("0").put(to, reply.optString(from));
        return "attachDevInfo".equals(to) ? result.put("apInfo", reply.optString("apInfo")) : result;
    }

    /**
     * Records of 17 ":" fields joined by "/": name, MAC, IP, interface, speed-up state, power level,
     * online time, online, AP MAC, network speed, OUI, vendor, model, hardware type, OS name, OS
     * proprietary, nickname. The name also stands in the nickname field when no nickname is set.
     */
    static String attachDevInfo(HomeGateway g) {
        List<String> records = new ArrayList<String>();
        for (JSONObject d : g.devices) {
            String nickname = d.optString("nickname").isEmpty() ? d.optString("name") : d.optString("nickname");
            records.add(String.join(":", d.optString("name"), d.optString("MAC"), d.optString("IP"),
                d.optString("interface"), "0", d.optString("power", "0"), "0", d.optString("online", "1"), "", "0", "",
                d.optString("vendor"), d.optString("model"), d.optString("type"), "", "", nickname));
        }
        return String.join("/", records);
    }

    static JSONObject setting(HomeGateway g, String key, String value) throws JSONException {
        g.settings.put(key, value);
        return HomeGateway.status("0");
    }

    /** Sets a key of the attached device with the MAC (any case, with or without colons). */
    private static JSONObject set(HomeGateway g, String mac, String key, String value) throws JSONException {
        String wanted = mac.replace(":", "");
        for (JSONObject d : g.devices) {
            if (d.optString("MAC").replace(":", "").equalsIgnoreCase(wanted)) {
                d.put(key, value);
                return HomeGateway.status("0");
            }
        }
        return HomeGateway.status("-1").put("FailReason", "NO_SUCH_DEVICE");
    }
}

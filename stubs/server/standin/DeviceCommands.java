/*
 * Stand-in (not the product's code): the home-gateway commands of the connected-device and
 * gateway-management screens, answered from the gateway's state. Attached devices
 * ({@link HomeGateway#devices}) may carry a download limit "dsBandwidth" (kbit/s, "0" or none for no
 * limit). The gateway keeps in {@link HomeGateway#settings}: "LanDevStats" (the LAN statistics
 * switch, "1"/"0"), "EnableUserAgent", the contract bandwidth "DsInternetBandwidth" (kbit/s), CPU and
 * memory use "CPU", "MEM" and "RamSize" (which QUERY_SYSTEM_INFO reports), the optics "TXPower", "RXPower", "Current", "Vottage",
 * "Temperature", the installed bundles "Bundle.&lt;name&gt;" (their version), the PON traffic history
 * "PonHistory" (5-minute samples "up/down", newest first, joined by ",").
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceCommands {
    /**
     * The per-device limits that the bandwidth commands set and report, by their command fields; a device
     * keeps each under the field's name with a small first letter ("dsBandwidth", kbit/s, "0" or none for
     * no limit), as it keeps its speed-up ("speedup", "ON"/"OFF", none for off). A device's traffic
     * history is its "history", kept as the gateway's "PonHistory" is. The gateway's settings add the
     * upload contract "UsInternetBandwidth", its name "OntName" and hardware version "HDVersion".
     */
    private static final String[] LIMITS = {"UsBandwidth", "DsBandwidth", "UsGuaranteeBandwidth", "DsGuaranteeBandwidth"};

    private DeviceCommands() {
    }

    public static void register(HomeGateway g) {
        String[] defaults = {"LanDevStats", "0", "EnableUserAgent", "0", "UsInternetBandwidth", "20480", "DsInternetBandwidth", "102400",
            "HDVersion", "VER.A", "CPU", "12",
            "MEM", "40", "RamSize", "262144", "TXPower", "2.1", "RXPower", "-18.5", "Current", "10", "Vottage", "3300",
            "Temperature", "45", "Bundle.com.huawei.smarthome.kernel", "1.2.0", "Bundle.com.huawei.smartgateway.nas", "1.0.3"};
        for (int i = 0; i < defaults.length; i += 2) {
            g.settings.put(defaults[i], defaults[i + 1]);
        }
        g.add("SET_LANDEVSTATS_STATUS", (gw, p) -> HomeNetworkCommands.setting(gw, "LanDevStats", p.optString("enable")));
        g.add("GET_NETINFO_ACQUISITION_ENABLE", (gw, p) -> HomeGateway.status("0")
            .put("EnableUserAgent", gw.settings.get("EnableUserAgent")));
        g.add("SET_NETINFO_ACQUISITION_ENABLE", (gw, p) -> HomeNetworkCommands.setting(gw, "EnableUserAgent", p.optString("EnableUserAgent")));
        g.add("GET_USER_CONTRACT_INFO", (gw, p) -> HomeGateway.status("0")
            .put("UsInternetBandwidth", gw.settings.get("UsInternetBandwidth"))
            .put("DsInternetBandwidth", gw.settings.get("DsInternetBandwidth")));
        g.add("SET_USER_CONTRACT_INFO", (gw, p) -> {
            for (String key : new String[] {"UsInternetBandwidth", "DsInternetBandwidth"}) {
                if (p.has(key)) {
                    gw.settings.put(key, p.optString(key));
                }
            }
            return HomeGateway.status("0");
        });
        g.add("GET_ATTACH_DEVICE_BANDWIDTH_EX", DeviceCommands::bandwidth);
        g.add("GET_ATTACH_DEVICE_BANDWIDTH", (gw, p) -> fields(gw, p, "0", "UsBandwidth", "DsBandwidth"));
        g.add("SET_ATTACH_DEVICE_BANDWIDTH", (gw, p) -> setFields(gw, p, LIMITS));
        g.add("SET_ATTACH_DEVICE_BANDWIDTH_EX", (gw, p) -> setFields(gw, p, LIMITS));
        g.add("GET_ATTACH_SPEEDUP", (gw, p) -> fields(gw, p, "OFF", "Speedup"));
        g.add("SET_ATTACH_SPEEDUP", (gw, p) -> setFields(gw, p, "Speedup"));
        g.add("GET_ONT_NAME", (gw, p) -> HomeGateway.status("0").put("Name", gw.settings.getOrDefault("OntName", "")));
        g.add("SET_ONT_NAME", (gw, p) -> HomeNetworkCommands.setting(gw, "OntName", p.optString("Name")));
        // UPLink is the uplink's code as UpLinkMode reads it, as QUERY_SYSTEM_INFO answers it (5, GPON, unless set)
        g.add("GET_HG_SYSTEM_INFO", (gw, p) -> HomeGateway.status("0").put("SWVersion", gw.settings.get("SWVersion"))
            .put("HDVersion", gw.settings.get("HDVersion")).put("ProductClass", gw.model).put("MAC", gw.mac)
            .put("GPONSN", gw.settings.get("SN")).put("UPLink", gw.settings.getOrDefault("UPLink", "5")));
        // the online devices on a Wi-Fi interface ("SSID1", "SSID5": its setting names their network)
        g.add("GET_WLAN_ATTACH_INFO", (gw, p) -> {
            List<String> info = new ArrayList<String>();
            for (JSONObject d : gw.devices) {
                if ("1".equals(d.optString("online", "1")) && d.optString("interface").startsWith("SSID")) {
                    info.add("MAC:" + d.optString("MAC") + " IP:" + d.optString("IP") + " SSID:\"" + gw.settings.get(
                        d.optString("interface")) + "\" PowerLevel:" + d.optString("power", "0"));
                }
            }
            return HomeGateway.status("0").put("Num", String.valueOf(info.size())).put("Info", String.join("/", info));
        });
        g.add("QUERY_CPU_INFO", (gw, p) -> HomeGateway.status("0").put("Percent", gw.settings.get("CPU")));
        g.add("QUERY_MEM_INFO", (gw, p) -> HomeGateway.status("0").put("Percent", gw.settings.get("MEM")));
        g.add("GET_PONINFORM_REQ", (gw, p) -> {
            JSONObject r = HomeGateway.status("0");
            for (String key : new String[] {"TXPower", "RXPower", "Current", "Vottage", "Temperature"}) {
                r.put(key, gw.settings.get(key));
            }
            return r;
        });
        g.add("OSGI_QUERY_BUNDLE_STATE", (gw, p) -> {
            JSONArray bundles = new JSONArray();
            for (String key : gw.settings.keySet()) {
                if (key.startsWith("Bundle.")) {
                    bundles.put(new JSONObject().put("Name", key.substring(7)).put("Version", gw.settings.get(key))
                        .put("State", "ACTIVE"));
                }
            }
            return HomeGateway.status("0").put("BundleLists", bundles.toString());
        });
        g.add("GET_PON_HISTORY_TRAFFIC", (gw, p) -> history(gw.settings.get("PonHistory"), p));
        g.add("GET_STA_HISTORY_TRAFFIC", (gw, p) -> {
            JSONObject d = device(gw, p.optString("MAC"));
            return d == null ? HomeGateway.status("-1").put("FailReason", "NO_SUCH_DEVICE") : history(d.optString("history"), p);
        });
        // The platform's own commands (GatewayMethods): a device's type, and forgetting offline devices.
        g.add("SET_ATTACH_DEVICE_INFO", (gw, p) -> {
            JSONObject d = device(gw, p.optString("MAC"));
            if (d == null) {
                return HomeGateway.status("-1").put("FailReason", "NO_SUCH_DEVICE");
            }
            d.put("type", p.optString("type")).put("vendor", p.optString("vendor")).put("model", p.optString("model"));
            return HomeGateway.status("0");
        });
        g.add("DEL_OFFLINE_DEVICE", (gw, p) -> {
            JSONArray macs = p.optJSONArray("MACList");
            for (int i = 0; macs != null && i < macs.length(); i++) {
                JSONObject d = device(gw, macs.getJSONObject(i).optString("MAC"));
                if (d == null || "1".equals(d.optString("online", "1"))) {
                    return HomeGateway.status("-1").put("FailReason", d == null ? "NO_SUCH_DEVICE" : "DEVICE_ONLINE");
                }
                gw.devices.remove(d);
            }
            return HomeGateway.status("0");
        });
        g.add("SWITCH_EXTAP_WIFI", (gw, p) -> {
            JSONArray aps = p.optJSONArray("APList");
            for (int i = 0; aps != null && i < aps.length(); i++) {
                JSONObject d = device(gw, aps.getJSONObject(i).optString("MAC"));
                if (d == null || d.optString("apType").isEmpty()) {
                    return HomeGateway.status("-1").put("FailReason", "NO_SUCH_AP");
                }
                d.put("wifi", "ON".equals(p.optString("Mode")) ? "1" : "0");
            }
            return HomeGateway.status("0");
        });
    }

    /**
     * Lists: one entry per asked device (MAC a string or an array; none asks for all), its download
     * limit and no guarantee.
     */
    private static JSONObject bandwidth(HomeGateway gw, JSONObject p) throws JSONException {
        List<String> asked = new ArrayList<String>();
        JSONArray macs = p.optJSONArray("MAC");
        if (macs != null) {
            for (int i = 0; i < macs.length(); i++) {
                asked.add(macs.getString(i));
            }
        } else if (!p.optString("MAC").isEmpty()) {
            asked.add(p.optString("MAC"));
        }
        JSONArray lists = new JSONArray();
        for (JSONObject d : gw.devices) {
            String mac = d.optString("MAC");
            String wanted = null;
            for (String a : asked) {
                if (a.replace(":", "").equalsIgnoreCase(mac)) {
                    wanted = a;
                }
            }
            if (asked.isEmpty() || wanted != null) {
                JSONObject entry = new JSONObject().put("MAC", wanted == null ? mac : wanted);
                for (String field : LIMITS) {
                    entry.put(field, d.optString(key(field), "0"));
                }
                lists.put(entry);
            }
        }
        return HomeGateway.status("0").put("Lists", lists);
    }

    /** The device key that keeps a command field: the field with a small first letter ("DsBandwidth": "dsBandwidth"). */
    private static String key(String field) {
        return Character.toLowerCase(field.charAt(0)) + field.substring(1);
    }

    /** Reports the fields of the device that MAC names, each as kept or else the default. */
    private static JSONObject fields(HomeGateway gw, JSONObject p, String fallback, String... fields) throws JSONException {
        JSONObject d = device(gw, p.optString("MAC"));
        if (d == null) {
            return HomeGateway.status("-1").put("FailReason", "NO_SUCH_DEVICE");
        }
        JSONObject r = HomeGateway.status("0");
        for (String field : fields) {
            r.put(field, d.optString(key(field), fallback));
        }
        return r;
    }

    /** Keeps on the device that MAC names each of the fields that the command carries. */
    private static JSONObject setFields(HomeGateway gw, JSONObject p, String... fields) throws JSONException {
        JSONObject d = device(gw, p.optString("MAC"));
        if (d == null) {
            return HomeGateway.status("-1").put("FailReason", "NO_SUCH_DEVICE");
        }
        for (String field : fields) {
            if (p.has(field)) {
                d.put(key(field), p.optString(field));
            }
        }
        return HomeGateway.status("0");
    }

    /**
     * History: Num samples of 5 minutes, from the one Start samples back towards now; a sample
     * older than the kept history reads "0/0".
     */
    private static JSONObject history(String kept, JSONObject p) throws JSONException {
        String[] samples = kept == null || kept.isEmpty() ? new String[0] : kept.split(",");
        int start = p.optInt("Start");
        JSONArray history = new JSONArray();
        for (int i = 0; i < p.optInt("Num"); i++) {
            int back = start - i;
            history.put(back >= 0 && back < samples.length ? samples[back] : "0/0");
        }
        return HomeGateway.status("0").put("History", history);
    }

    /** The attached device with the MAC (any case, with or without colons), or null. */
    static JSONObject device(HomeGateway g, String mac) {
        for (JSONObject d : g.devices) {
            if (d.optString("MAC").replace(":", "").equalsIgnoreCase(mac.replace(":", ""))) {
                return d;
            }
        }
        return null;
    }
}

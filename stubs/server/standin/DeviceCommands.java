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
    private DeviceCommands() {
    }

    public static void register(HomeGateway g) {
        String[] defaults = {"LanDevStats", "0", "EnableUserAgent", "0", "DsInternetBandwidth", "102400", "CPU", "12",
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
            .put("DsInternetBandwidth", gw.settings.get("DsInternetBandwidth")));
        g.add("GET_ATTACH_DEVICE_BANDWIDTH_EX", DeviceCommands::bandwidth);
        g.add("SET_ATTACH_DEVICE_BANDWIDTH", (gw, p) -> {
            JSONObject d = device(gw, p.optString("MAC"));
            if (d == null) {
                return HomeGateway.status("-1").put("FailReason", "NO_SUCH_DEVICE");
            }
            d.put("dsBandwidth", p.optString("DsBandwidth", "0"));
            return HomeGateway.status("0");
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
        g.add("GET_PON_HISTORY_TRAFFIC", DeviceCommands::history);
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
                lists.put(new JSONObject().put("MAC", wanted == null ? mac : wanted).put("UsBandwidth", "0")
                    .put("DsBandwidth", d.optString("dsBandwidth", "0")).put("UsGuaranteeBandwidth", "0")
                    .put("DsGuaranteeBandwidth", "0"));
            }
        }
        return HomeGateway.status("0").put("Lists", lists);
    }

    /**
     * History: Num samples of 5 minutes, from the one Start samples back towards now; a sample
     * older than the kept history reads "0/0".
     */
    private static JSONObject history(HomeGateway gw, JSONObject p) throws JSONException {
        String kept = gw.settings.get("PonHistory");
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

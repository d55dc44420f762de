/*
 * Stand-in (not the product's code): the cloud's gateway-management methods. Those about the
 * gateway's devices ask the gateway itself over the platform's link, rest/TransmissionOnt (which
 * {@link HomeGateway#serveFarRoute} registers; without it the gateway reads offline, errCode 020):
 * getOntLanNetInfoName (the older device list), setOntDeviceAttachName, setAttachDeviceInfo and
 * app/1.0/smartgateway/delOfflineDevice (the platform's own commands SET_ATTACH_DEVICE_INFO and
 * DEL_OFFLINE_DEVICE), queryPlugin (the gateway's bundles are its core plug-ins; the phone plug-ins of the
 * family follow them, PluginMethods). The others answer
 * from the platform's state: upgradeOntSWVersion (the gateway takes its target version) and
 * app/1.0/replaceONT (the family's admin moves the family's binding to a gateway that no family has).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GatewayMethods {
    private GatewayMethods() {
    }

    static void register(final CloudPlatform p) {
        p.add("getOntLanNetInfoName", r -> {
            JSONObject answer = ask(p, r, r.param("MAC"), new JSONObject().put("CmdType", "GET_LAN_NET_INFO_EX2"));
            if (!answer.has("reply")) {
                return answer;
            }
            JSONArray list = new JSONArray();
            for (String record : answer.getJSONObject("reply").optString("AttachDevInfo").split("/")) {
                String[] f = record.split(":", -1);
                if (f.length >= 17 && "1".equals(f[7])) {
                    list.put(new JSONObject().put("devName", f[0]).put("MAC", f[1]).put("IP", f[2])
                        .put("connectInterface", f[3]).put("powerLevel", f[5]).put("Vendor", f[11]).put("Model", f[12])
                        .put("PrimaryHardwareType", f[13]).put("nickname", f[16].equals(f[0]) ? "" : f[16]));
                }
            }
            return CloudPlatform.code("0").put("deviceList", list.toString());
        });
        p.add("setOntDeviceAttachName", r -> plain(ask(p, r, r.param("MAC"), new JSONObject().put("CmdType", "SET_ATTCH_NAME")
            .put("MAC", r.param("MACAttach")).put("Name", r.param("name")))));
        p.add("setAttachDeviceInfo", r -> plain(ask(p, r, r.param("MAC"), new JSONObject()
            .put("CmdType", "SET_ATTACH_DEVICE_INFO").put("MAC", r.param("attachMAC"))
            .put("type", r.param("primaryHardwareType")).put("vendor", r.param("vendor")).put("model", r.param("model")))));
        p.add("app/1.0/smartgateway/delOfflineDevice", r -> plain(ask(p, r, r.param("mac"), new JSONObject()
            .put("CmdType", "DEL_OFFLINE_DEVICE").put("MACList", new JSONArray(r.param("lanDeviceMacList"))))));
        p.add("queryPlugin", r -> {
            String mac = "";
            for (CloudState.Gateway g : r.state.gateways.values()) {
                if (g.familyId.equals(r.param("familyID"))) {
                    mac = g.mac;
                }
            }
            JSONObject answer = ask(p, r, mac, new JSONObject().put("CmdType", "OSGI_QUERY_BUNDLE_STATE"));
            if (!answer.has("reply")) {
                return answer;
            }
            JSONArray bundles = new JSONArray(answer.getJSONObject("reply").optString("BundleLists", "[]"));
            JSONArray plugins = new JSONArray();
            for (int i = 0; i < bundles.length(); i++) {
                String name = bundles.getJSONObject(i).optString("Name");
                plugins.put(new JSONObject().put("symbolicName", name).put("pluginName", name).put("type", "core"));
            }
            PluginMethods.addFamilyPlugins(r.state, plugins, r.param("familyID"));
            return CloudPlatform.code("0").put("pluginList", plugins.toString());
        });
        p.add("upgradeOntSWVersion", r -> {
            CloudState.Gateway g = r.state.gateways.get(r.param("MAC"));
            JSONObject refused = refused(r, g == null ? null : g.familyId);
            if (refused != null) {
                return refused;
            }
            if (g.targetVersion.equalsIgnoreCase(g.currentVersion)) {
                return CloudPlatform.code("141");
            }
            g.currentVersion = g.targetVersion;
            g.upgradeState = "SUCCESS";
            return CloudPlatform.code("0");
        });
        p.add("app/1.0/replaceONT", GatewayMethods::replace);
    }

    private static JSONObject replace(CloudPlatform.Request r) throws JSONException {
        CloudState.Gateway old = r.state.gateways.get(r.param("oldMAC"));
        String familyId = r.param("familyID");
        JSONObject refused = refused(r, old == null || !old.familyId.equals(familyId) ? null : familyId);
        if (refused != null) {
            return refused;
        }
        if (!r.state.families.get(familyId).adminId.equals(r.account().id)) {
            return CloudPlatform.code(SettingsMethods.NOT_ADMIN);
        }
        if (r.param("newMAC").isEmpty() || r.state.gateways.containsKey(r.param("newMAC"))) {
            return CloudPlatform.code(r.param("newMAC").isEmpty() ? "016" : "030");
        }
        r.state.gateways.remove(old.mac);
        CloudState.Gateway g = r.state.bindGateway(r.param("newMAC"), r.state.families.get(familyId));
        g.ontName = old.ontName;
        g.pppoeAccount = old.pppoeAccount;
        return CloudPlatform.code("0");
    }

    /** 012 without a live session, 016 when the gateway is not of a family the caller belongs to; else null. */
    private static JSONObject refused(CloudPlatform.Request r, String familyId) throws JSONException {
        CloudState.Account a = r.account();
        if (a == null) {
            return CloudPlatform.code("012");
        }
        CloudState.Family f = familyId == null ? null : r.state.families.get(familyId);
        return f == null || !f.members.contains(a.id) ? CloudPlatform.code("016") : null;
    }

    /**
     * Sends a command to the gateway through rest/TransmissionOnt; the answer carries its errCode and,
     * when the gateway answered, the decoded reply under "reply".
     */
    private static JSONObject ask(CloudPlatform p, CloudPlatform.Request r, String mac, JSONObject command)
        throws JSONException {
        CloudPlatform.Method transmission = p.method("TransmissionOnt");
        if (transmission == null) {
            return CloudPlatform.code(r.account() == null ? "012" : "020");
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", r.param("token"));
        params.put("clientId", r.param("clientId"));
        params.put("MAC", mac);
        params.put("Parameter", Base64.getEncoder().encodeToString(command.toString().getBytes(StandardCharsets.UTF_8)));
        JSONObject answer = transmission.answer(new CloudPlatform.Request("TransmissionOnt", r.state, params));
        if (!"0".equals(answer.optString("errCode"))) {
            return answer;
        }
        return answer.put("reply", new JSONObject(new String(Base64.getDecoder().decode(
            answer.getString("return_Parameter")), StandardCharsets.UTF_8)));
    }

    /** The errCode alone: the gateway's refusal (Status not "0") reads as a failure, -1. */
    private static JSONObject plain(JSONObject answer) throws JSONException {
        if (!answer.has("reply")) {
            return answer;
        }
        return CloudPlatform.code("0".equals(answer.getJSONObject("reply").optString("Status")) ? "0" : "-1");
    }
}

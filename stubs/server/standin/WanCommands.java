/*
 * Stand-in (not the product's code): the home gateway's WAN commands, added to {@link HomeGateway}.
 * The gateway's WAN connections are its settings named "WAN.&lt;name&gt;" (the value is the connection's
 * mode, e.g. PPPoE); QUERY_WAN_NUM lists their names in Description, separated by "/";
 * SET_PPPOE_ACCOUNT keeps a connection's account as the setting "PPPOE.&lt;name&gt;" (Status 1 for a WAN
 * that is not there).
 */
package standin;

public final class WanCommands {
    /** The fields of a PPPoE account that SET_PPPOE_ACCOUNT keeps beside the account, as "PPPOE.&lt;name&gt;.&lt;field&gt;". */
    private static final String[] ACCOUNT = {"Password", "DialMode", "IdleTime"};

    private WanCommands() {
    }

    public static void register(HomeGateway gateway) {
        gateway.add("QUERY_WAN_NUM", (g, p) -> HomeGateway.status("0").put("Num", String.valueOf(wans(g).size()))
            .put("Description", String.join("/", wans(g))));
        gateway.add("SET_PPPOE_ACCOUNT", (g, p) -> {
            if (!g.settings.containsKey("WAN." + p.optString("WANName"))) {
                return HomeGateway.status("1");
            }
            g.settings.put("PPPOE." + p.optString("WANName"), p.optString("Account"));
            for (String field : ACCOUNT) {
                g.settings.put("PPPOE." + p.optString("WANName") + "." + field, p.optString(field));
            }
            return HomeGateway.status("0");
        });
        // The password goes back as it came, encrypted under the admin password's key.
        gateway.add("GET_PPPOE_ACCOUNT", (g, p) -> {
            String wan = p.optString("WANName");
            if (!g.settings.containsKey("WAN." + wan)) {
                return HomeGateway.status("1");
            }
            org.json.JSONObject r = HomeGateway.status("0").put("Account", g.settings.getOrDefault("PPPOE." + wan, ""));
            for (String field : ACCOUNT) {
                r.put(field, g.settings.getOrDefault("PPPOE." + wan + "." + field, ""));
            }
            return r;
        });
        // A dial (Action Start or Stop) is kept as the setting "DIAL.<name>", the WAN's state.
        gateway.add("SET_PPPOE_ACTION", (g, p) -> {
            if (!"PPPoE".equals(g.settings.get("WAN." + p.optString("WANName")))) {
                return HomeGateway.status("1");
            }
            g.settings.put("DIAL." + p.optString("WANName"), "start".equalsIgnoreCase(p.optString("Action")) ? "Connected" : "Disconnected");
            return HomeGateway.status("0");
        });
        gateway.add("PPPOE_DIAG_REQ_BY_WAN", (g, p) -> {
            String wan = p.optString("WANName");
            if (!"PPPoE".equals(g.settings.get("WAN." + wan))) {
                return HomeGateway.status("1");
            }
            String state = state(g, wan);
            return HomeGateway.status("0").put("ConnectionStatus", "Connected".equals(state) ? "0" : "1").put("WANStatus", state)
                .put("DialReason", "Disconnected".equals(g.settings.get("DIAL." + wan)) ? "ERROR_USER_DISCONNECT" : "ERROR_NONE");
        });
        // INDEX counts from 1 in QUERY_WAN_NUM's order; a connected WAN has the gateway's address on this machine.
        gateway.add("QUERY_WAN_INFO", (g, p) -> {
            String wan = p.optString("WANName");
            int index = wans(g).indexOf(wan) + 1;
            if (index == 0) {
                return HomeGateway.status("1");
            }
            String state = state(g, wan);
            return HomeGateway.status("0").put("INDEX", String.valueOf(index)).put("IFNAME", "wan" + index)
                .put("SERVICELIST", wan).put("CONNECTIONTYPE", g.settings.get("WAN." + wan)).put("CONNECTIONSTATUS", state)
                .put("IPADDRESS", "Connected".equals(state) ? "127.0.0.1" : "");
        });
    }

    /** The names of the gateway's WAN connections, in the order they were set. */
    private static java.util.List<String> wans(HomeGateway g) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (String key : g.settings.keySet()) {
            if (key.startsWith("WAN.")) {
                names.add(key.substring(4));
            }
        }
        return names;
    }

    /** A WAN's state: a PPPoE one's is its last dial's (Disconnected before one), any other is Connected. */
    private static String state(HomeGateway g, String wan) {
        return "PPPoE".equals(g.settings.get("WAN." + wan)) ? g.settings.getOrDefault("DIAL." + wan, "Disconnected") : "Connected";
    }
}

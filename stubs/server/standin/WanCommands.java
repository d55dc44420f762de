/*
 * Stand-in (not the product's code): the home gateway's WAN commands, added to {@link HomeGateway}.
 * The gateway's WAN connections are its settings named "WAN.&lt;name&gt;" (the value is the connection's
 * mode, e.g. PPPoE); QUERY_WAN_NUM lists their names in Description, separated by "/";
 * SET_PPPOE_ACCOUNT keeps a connection's account as the setting "PPPOE.&lt;name&gt;" (Status 1 for a WAN
 * that is not there).
 */
package standin;

public final class WanCommands {
    private WanCommands() {
    }

    public static void register(HomeGateway gateway) {
        gateway.add("QUERY_WAN_NUM", (g, p) -> {
            StringBuilder names = new StringBuilder();
            for (String key : g.settings.keySet()) {
                if (key.startsWith("WAN.")) {
                    names.append(names.length() == 0 ? "" : "/").append(key.substring(4));
                }
            }
            return HomeGateway.status("0").put("Num", String.valueOf(names.length() == 0 ? 0
                : names.toString().split("/").length)).put("Description", names.toString());
        });
        gateway.add("SET_PPPOE_ACCOUNT", (g, p) -> {
            if (!g.settings.containsKey("WAN." + p.optString("WANName"))) {
                return HomeGateway.status("1");
            }
            g.settings.put("PPPOE." + p.optString("WANName"), p.optString("Account"));
            return HomeGateway.status("0");
        });
    }
}

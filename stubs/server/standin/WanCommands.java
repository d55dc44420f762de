package standin;

/**
 * Stand-in (not the product's code): the home gateway's WAN commands, added to {@link HomeGateway}.
 * The gateway's WAN connections are its settings named "WAN.&lt;name&gt;" (the value is the connection's
 * mode, e.g. PPPoE); QUERY_WAN_NUM lists their names in Description, separated by "/".
 */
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
    }
}

/*
 * Stand-in (not the product's code): the cloud platform's broadband speed-up methods. A speed-up is
 * billing, so this is a plain stand-in: addBroadband orders a service package (serviceCode) for the
 * family, and the order stays unpaid until a test's own call to {@link #pay} marks it paid; nothing
 * else pays it. queryBroadband lists the family's packages (serviceCode, orderStatus, serviceState,
 * remainingTime in minutes); operate enables or disables them: enabling an unpaid package is refused
 * (251, ErrorCode.NO_PURCHASE_APP), one already on answers 10100602, disabling one that is off
 * 10100604. A paid package speeds up for {@link #MINUTES} minutes in all, counted while it is on.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SpeedUpMethods {
    /** The speed-up minutes that one paid package gives. */
    public static final int MINUTES = 120;

    static final String NOT_PAID = "251";

    static final String USING_ALREADY = "10100602";

    static final String NOT_USING = "10100604";

    /** Packages per platform state, family ID and serviceCode: {paid, enabled, minutes left, on since}. */
    private static final Map<CloudState, Map<String, Map<String, long[]>>> PACKAGES =
        new WeakHashMap<CloudState, Map<String, Map<String, long[]>>>();

    private SpeedUpMethods() {
    }

    public static void register(CloudPlatform platform) {
        platform.add("queryBroadband", r -> {
            Map<String, long[]> packages = packages(r);
            if (packages == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "016");
            }
            JSONArray list = new JSONArray();
            for (Map.Entry<String, long[]> e : packages.entrySet()) {
                long[] p = e.getValue();
                long left = left(p);
                list.put(new JSONObject().put("serviceCode", e.getKey()).put("orderStatus", p[0] == 1 ? "paid" : "unpaid")
                    .put("serviceState", p[1] == 1 && left > 0 ? "enabled" : "disabled")
                    .put("remainingTime", String.valueOf(left)));
            }
            return CloudPlatform.code("0").put("serviceList", list.toString());
        });
        platform.add("addBroadband", r -> {
            Map<String, long[]> packages = packages(r);
            if (packages == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "016");
            }
            packages.putIfAbsent(r.param("serviceCode"), new long[] {0, 0, MINUTES, 0});
            return CloudPlatform.code("0");
        });
        platform.add("operate", r -> {
            Map<String, long[]> packages = packages(r);
            if (packages == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "016");
            }
            JSONArray operations = new JSONArray(r.param("operationList"));
            String result = "0";
            for (int i = 0; i < operations.length(); i++) {
                JSONObject o = operations.getJSONObject(i);
                long[] p = packages.get(o.optString("serviceCode"));
                boolean enable = "enable".equals(o.optString("operation"));
                boolean on = p != null && p[1] == 1 && left(p) > 0;
                if (p == null || enable && (p[0] != 1 || left(p) == 0)) {
                    return CloudPlatform.code(NOT_PAID);
                } else if (enable == on) {
                    result = enable ? USING_ALREADY : NOT_USING;
                } else {
                    p[2] = left(p);
                    p[1] = enable ? 1 : 0;
                    p[3] = System.currentTimeMillis();
                }
            }
            return CloudPlatform.code(result);
        });
    }

    /** Marks the family's ordered package paid, as the payment service would report it: only a test calls this. */
    public static void pay(CloudState state, String familyId, String serviceCode) {
        synchronized (state) {
            PACKAGES.get(state).get(familyId).get(serviceCode)[0] = 1;
        }
    }

    /** Minutes left: those kept at the last switch, less the time on since. */
    private static long left(long[] p) {
        return p[1] == 1 ? Math.max(0, p[2] - (System.currentTimeMillis() - p[3]) / 60000) : p[2];
    }

    /** The packages of the family (familyID) of the signed-in member, or null. */
    private static Map<String, long[]> packages(CloudPlatform.Request r) {
        CloudState.Account a = r.account();
        CloudState.Family f = r.state.families.get(r.param("familyID"));
        if (a == null || f == null || !f.members.contains(a.id)) {
            return null;
        }
        return PACKAGES.computeIfAbsent(r.state, s -> new LinkedHashMap<String, Map<String, long[]>>())
            .computeIfAbsent(f.id, id -> new LinkedHashMap<String, long[]>());
    }
}

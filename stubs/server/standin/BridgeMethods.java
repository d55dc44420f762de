/*
 * Stand-in (not the product's code): the cloud platform's speed-up API that a speed-up plug-in page
 * calls through the app's JavaScript bridge (rest/app/1.0/speedup/*; the bridge adds token and
 * clientId to the page's fields and hands the answer back unchanged). A speed-up is billing, so this
 * is a plain stand-in, per signed-in account: query_bandwidths lists the bandwidths on offer (Mbit/s);
 * order orders one ("bandwidth") for "duration" minutes, and the order stays unpaid until a test's own
 * call to {@link #pay} marks it paid; use starts ("action" start) a paid order ("orderId"; 251 for an
 * unpaid one) or stops the speed-up that runs; query_service tells the one that runs;
 * query_order_history lists the orders and query_usage_record the speed-ups that ended. An unknown
 * order or bandwidth is errCode 1, no session 012.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BridgeMethods {
    static final List<String> BANDWIDTHS = Arrays.asList("50", "100", "200");

    private static final String PATH = "app/1.0/speedup/";

    /** An account's orders (orderId, bandwidth, duration, paid, time), the speed-ups that ended and the one that runs. */
    private static final class Speedups {
        final List<JSONObject> orders = new ArrayList<JSONObject>();
        final List<JSONObject> records = new ArrayList<JSONObject>();
        JSONObject running;
    }

    /** Per platform state and account ID. */
    private static final Map<CloudState, Map<String, Speedups>> ACCOUNTS = new WeakHashMap<CloudState, Map<String, Speedups>>();

    private BridgeMethods() {
    }

    public static void register(CloudPlatform p) {
        p.add(PATH + "query_bandwidths", r -> signedIn(r, a -> {
            JSONArray list = new JSONArray();
            for (String b : BANDWIDTHS) {
                list.put(new JSONObject().put("bandwidth", b));
            }
            return CloudPlatform.code("0").put("bandwidthList", list);
        }));
        p.add(PATH + "order", r -> signedIn(r, a -> {
            if (!BANDWIDTHS.contains(r.param("bandwidth"))) {
                return CloudPlatform.code("1");
            }
            JSONObject order = new JSONObject().put("orderId", String.valueOf(a.orders.size() + 1))
                .put("bandwidth", r.param("bandwidth")).put("duration", r.param("duration")).put("paid", false)
                .put("time", String.valueOf(System.currentTimeMillis()));
            a.orders.add(order);
            return CloudPlatform.code("0").put("orderId", order.getString("orderId")).put("orderStatus", "unpaid");
        }));
        p.add(PATH + "query_order_history", r -> signedIn(r, a -> CloudPlatform.code("0")
            .put("orderList", new JSONArray(a.orders))));
        p.add(PATH + "use", r -> signedIn(r, a -> {
            if (!"start".equals(r.param("action"))) {
                if (a.running == null) {
                    return CloudPlatform.code("1");
                }
                a.records.add(a.running.put("end", String.valueOf(System.currentTimeMillis())));
                a.running = null;
                return CloudPlatform.code("0");
            }
            JSONObject order = order(a, r.param("orderId"));
            if (order == null) {
                return CloudPlatform.code("1");
            }
            if (!order.getBoolean("paid")) {
                return CloudPlatform.code("251");
            }
            a.running = new JSONObject().put("orderId", order.getString("orderId"))
                .put("bandwidth", order.getString("bandwidth")).put("start", String.valueOf(System.currentTimeMillis()));
            return CloudPlatform.code("0");
        }));
        p.add(PATH + "query_service", r -> signedIn(r, a -> CloudPlatform.code("0")
            .put("serviceState", a.running == null ? "off" : "on").put("service", a.running == null ? new JSONObject() : a.running)));
        p.add(PATH + "query_usage_record", r -> signedIn(r, a -> CloudPlatform.code("0")
            .put("recordList", new JSONArray(a.records))));
    }

    /** Marks an account's order paid: only a test's own call pays. */
    public static void pay(CloudState state, CloudState.Account account, String orderId) throws JSONException {
        synchronized (ACCOUNTS) {
            order(ACCOUNTS.get(state).get(account.id), orderId).put("paid", true);
        }
    }

    private static JSONObject order(Speedups a, String orderId) {
        for (JSONObject o : a.orders) {
            if (orderId.equals(o.optString("orderId"))) {
                return o;
            }
        }
        return null;
    }

    private interface Answer {
        JSONObject answer(Speedups account) throws JSONException;
    }

    private static JSONObject signedIn(CloudPlatform.Request r, Answer answer) throws JSONException {
        CloudState.Account a = r.account();
        if (a == null) {
            return CloudPlatform.code("012");
        }
        synchronized (ACCOUNTS) {
            return answer.answer(ACCOUNTS.computeIfAbsent(r.state, s -> new HashMap<String, Speedups>())
                .computeIfAbsent(a.id, id -> new Speedups()));
        }
    }
}

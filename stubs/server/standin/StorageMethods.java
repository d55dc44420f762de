/*
 * Stand-in (not the product's code): the cloud methods of family storage. storage/query tells a
 * family's cloud ("wo" by default, or "oceanstor_s3" as set in CLOUD_TYPES) and its parameters (with
 * its space and the space used, in MB),
 * starting the matching store on this machine (WoCloud or S3Store) on first use; a Wo family with no
 * registered Wo account (WO_ACCOUNTS, written by getWoAccessToken and by binding with WoCloud) gets
 * errCode 017 and parameters without a token; getTyAccessToken hands out an eCloud session token.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class StorageMethods {
    /** family id -> cloud type; families not named use "wo". */
    public static final Map<String, String> CLOUD_TYPES = new HashMap<String, String>();

    /** family id -> registered Wo account */
    public static final Map<String, String> WO_ACCOUNTS = new HashMap<String, String>();

    public static final WoCloud WO = new WoCloud();

    public static final S3Store S3 = new S3Store();

    /** The bucket that holds every family's objects, each under its family id. */
    public static final String BUCKET = "family-storage";

    private StorageMethods() {
    }

    static void register(CloudPlatform p) {
        p.add("app/1.0/storage/query", StorageMethods::query);
        p.add("getWoAccessToken", r -> {
            if (r.param("woAccount").isEmpty() || !r.state.families.containsKey(r.param("familyAccount"))) {
                return CloudPlatform.code("-1");
            }
            WO_ACCOUNTS.put(r.param("familyAccount"), r.param("woAccount"));
            return CloudPlatform.code("0");
        });
        p.add("getTyAccessToken", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            return CloudPlatform.code("0").put("accessToken", UUID.randomUUID().toString()).put("tyAccount", a.account)
                .put("appSecret", UUID.randomUUID().toString()).put("expiresIn", 7200);
        });
    }

    private static JSONObject query(CloudPlatform.Request r) throws JSONException {
        CloudState.Account a = r.account();
        if (a == null) {
            return CloudPlatform.code("012");
        }
        CloudState.Gateway g = r.state.gateways.get(r.param("MAC"));
        List<CloudState.Family> families = r.state.familiesOf(a);
        String familyId = g != null ? g.familyId : families.isEmpty() ? null : families.get(0).id;
        if (familyId == null) {
            return CloudPlatform.code("-1");
        }
        String type = CLOUD_TYPES.containsKey(familyId) ? CLOUD_TYPES.get(familyId) : "wo";
        JSONObject parameter = new JSONObject();
        try {
            if ("wo".equals(type)) {
                if (!WO_ACCOUNTS.containsKey(familyId)) {
                    return CloudPlatform.code("017").put("cloudType", type).put("familyId", familyId)
                        .put("parameter", parameter.toString());
                }
                WO.start();
                long used = WO.used(familyId);
                parameter.put("accessToken", WO.issueToken(familyId)).put("space", WoCloud.QUOTA >> 20)
                    .put("spaceUsed", used >> 20);
            } else {
                S3.start();
                String accessKey = "ak" + familyId;
                S3.allow(accessKey);
                parameter.put("domain", "http://127.0.0.1:" + S3Store.PORT).put("account", accessKey)
                    .put("password", "sk" + familyId).put("bucketId", BUCKET).put("region", "standin")
                    .put("accessToken", UUID.randomUUID().toString()).put("space", S3Store.QUOTA >> 20)
                    .put("spaceUsed", S3.used(BUCKET, familyId + "/") >> 20);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return CloudPlatform.code("0").put("cloudType", type).put("familyId", familyId)
            .put("parameter", parameter.toString());
    }
}

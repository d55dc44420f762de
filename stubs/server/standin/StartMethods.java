/*
 * Stand-in (not the product's code): the cloud methods of the start and of login (WelcomeActivity,
 * LoginActivity, MainActivity, CheckUpgradeActivity): getSecuritySetting, checkLoginNew (password or
 * cached token), loginOut, systemSettingAPP (dispatching on systemPara.setType; GET_FAMILY_INFO
 * here, other areas add "systemSettingAPP.&lt;setType&gt;"), queryNewFamilyNews, getAccountsNew,
 * queryAppversion, queryOntSWVersion and isNeedUpdate.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers login, session and start-up methods on a CloudPlatform, each a lambda that reads the
 * request's parameters and the shared CloudState and answers a JSON object begun by
 * CloudPlatform.code. checkLoginNew resumes a live session from token and clientId when account is
 * empty; otherwise it compares the AES-decrypted password with the account's. While the account is
 * locked, it refuses and reports the seconds left. Each wrong password goes through wrongPassword,
 * which counts the mistake and sets the lock once the security setting's limit is reached.
 * systemSettingAPP looks up a further method named after systemPara.setType and answers -1 when
 * none is registered, so GET_FAMILY_INFO and methods added elsewhere share one entry point.
 * seedDemo fills a state with one account, family, bound gateway, Wo account and message.
 */
public final class StartMethods {
    /** The key the app and the platform share for the AES password field (SecurityUtils.KEY_AES). */
    private static final String PASSWORD_KEY = "AES_KEY_16_BYTES";

    private StartMethods() {
    }

    static void register(final CloudPlatform p) {
        p.add("getSecuritySetting", r -> CloudPlatform.code("0").put("securitySettings", r.state.security.toString()));
        p.add("checkLoginNew", StartMethods::checkLogin);
        p.add("loginOut", r -> {
            CloudState.Session s = r.state.session(r.param("token"), r.param("clientId"));
            if (s == null) {
                return CloudPlatform.code("012");
            }
            r.state.sessions.remove(s.token);
            return CloudPlatform.code("0");
        });
        p.add("systemSettingAPP", r -> {
            CloudPlatform.Method m = p.method("systemSettingAPP." + r.json("systemPara").optString("setType"));
            return m == null ? CloudPlatform.code("-1") : m.answer(r);
        });
        p.add("systemSettingAPP.GET_FAMILY_INFO", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            JSONObject answer = CloudPlatform.code("0");
            r.state.putBindLists(answer, a);
            return answer;
        });
        p.add("queryNewFamilyNews", StartMethods::queryNews);
        p.add("getAccountsNew", r -> {
            if (r.account() == null) {
                return CloudPlatform.code("012");
            }
            CloudState.Gateway g = r.state.gateways.get(r.param("MAC"));
            CloudState.Family f = g == null ? null : r.state.families.get(g.familyId);
            if (f == null) {
                return CloudPlatform.code("032");
            }
            return CloudPlatform.code("0").put("familyID", f.id).put("familyName", f.name)
                .put("createUserAccount", r.state.accounts.get(f.adminId).account)
                .put("isJoin", String.valueOf(f.members.contains(r.account().id)));
        });
        p.add("queryAppversion", r -> CloudPlatform.code("0").put("verCode", String.valueOf(r.state.appVerCode))
            .put("verName", r.state.appVerName).put("updateContent", "")
            .put("apkUrl", "https://127.0.0.1:" + CloudPlatform.PORT + "/AppVersionDownload?plamtform=android"));
        p.add("queryOntSWVersion", r -> {
            CloudState.Gateway g = gatewayOf(r);
            return g == null ? CloudPlatform.code(r.account() == null ? "012" : "016")
                : CloudPlatform.code("0").put("CurrentVersion", g.currentVersion).put("TargetVersion", g.targetVersion)
                    .put("UpgradeState", g.upgradeState).put("UpgradeDesc", "");
        });
        p.add("isNeedUpdate", r -> {
            CloudState.Gateway g = gatewayOf(r);
            return g == null ? CloudPlatform.code(r.account() == null ? "012" : "016")
                : CloudPlatform.code("0").put("isNeedUpdate", String.valueOf(g.pluginUpdate)).put("optional", "NO");
        });
    }

    /** The gateway named by MAC, when it is bound to a family of the caller's live session; else null. */
    private static CloudState.Gateway gatewayOf(CloudPlatform.Request r) {
        CloudState.Account a = r.account();
        CloudState.Gateway g = a == null ? null : r.state.gateways.get(r.param("MAC"));
        return g != null && r.state.familiesOf(a).contains(r.state.families.get(g.familyId)) ? g : null;
    }

    private static JSONObject checkLogin(CloudPlatform.Request r) throws JSONException {
        CloudState st = r.state;
        CloudState.Session session;
        if (r.param("account").isEmpty()) {
            // the cached login: a live token of this client
            session = st.session(r.param("token"), r.param("clientId"));
            if (session == null) {
                return CloudPlatform.code("012");
            }
        } else {
            CloudState.Account a = st.findAccount(r.param("account"));
            if (a == null) {
                return CloudPlatform.code("013");
            }
            long now = System.currentTimeMillis();
            if (a.lockedUntil > now) {
                return CloudPlatform.code("105").put("remainLocktime", String.valueOf((a.lockedUntil - now) / 1000));
            }
            if (!a.password.equals(decryptPassword(r.param("password")))) {
                return wrongPassword(st, a, "013");
            }
            a.mistakes = 0;
            session = st.login(a);
        }
        CloudState.Account a = st.accounts.get(session.accountId);
        JSONObject answer = CloudPlatform.code("0").put("returnToken", session.token)
            .put("returnClientId", session.clientId).put("accountID", a.id).put("userAccount", a.account)
            .put("nickName", a.nickName).put("phone", a.phone).put("email", a.email).put("photoMD5", "")
            .put("isDeveloper", a.developer).put("isDefaultPwd", "0")
            // an account that the platform named after its phone (a family invitation's) may be renamed
            .put("isDefaultAccount", a.account.equals(a.phone) ? "1" : "0");
        st.putBindLists(answer, a);
        return answer;
    }

    /** A wrong password: counts the mistake and locks the account at the limit (login and checkLoginOauth). */
    static JSONObject wrongPassword(CloudState st, CloudState.Account a, String errCode) throws JSONException {
        int max = Integer.parseInt(st.security.getString("pwdAttemptsMax"));
        a.mistakes++;
        JSONObject answer = CloudPlatform.code(errCode).put("maxMistakeTimes", String.valueOf(max))
            .put("mistakeTimes", String.valueOf(a.mistakes));
        if (a.mistakes >= max) {
            long lock = Long.parseLong(st.security.getString("userLockTime"));
            a.lockedUntil = System.currentTimeMillis() + lock * 1000;
            a.mistakes = 0;
            answer.put("remainLocktime", String.valueOf(lock));
        }
        return answer;
    }

    /** MessageDao.syncMessage: mode 0 gives the newest maxNum messages, mode 1 those older than referenceSN. */
    private static JSONObject queryNews(CloudPlatform.Request r) throws JSONException {
        CloudState.Account a = r.account();
        if (a == null) {
            return CloudPlatform.code("012");
        }
        CloudState.Family f = r.state.families.get(r.param("familyId"));
        if (f == null || !f.members.contains(a.id)) {
            return CloudPlatform.code("032");
        }
        int max = r.param("maxNum").isEmpty() ? 50 : Integer.parseInt(r.param("maxNum"));
        long ref = "1".equals(r.param("queryMode")) ? Long.parseLong(r.param("referenceSN")) : Long.MAX_VALUE;
        JSONArray list = new JSONArray();
        List<JSONObject> msgs = f.messages;
        for (int i = msgs.size() - 1; i >= 0 && list.length() < max; i--) {
            if (Long.parseLong(msgs.get(i).getString("familyMsgId")) < ref) {
                list.put(new JSONObject().put("parameter", msgs.get(i).toString()));
            }
        }
        return CloudPlatform.code("0").put("MsgList", list);
    }

    /** The app's AES password field of a clear password (SecurityUtils.encryptAESKey). */
    static String encryptPassword(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decryptPassword(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASSWORD_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(new byte[16]));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** The README's demo: account demo / Demo@1234 in family "My home" with a bound gateway, its WoCloud account and one message. */
    public static void seedDemo(CloudState state) {
        try {
            CloudState.Account a = state.addAccount("demo", "Demo@1234");
            CloudState.Family f = state.addFamily("My home", a);
            state.bindGateway("00:E0:FC:12:34:56", f);
            StorageMethods.WO_ACCOUNTS.put(f.id, "13800000000");
            state.addMessage(f, new JSONObject().put("categoryType", "SYSTEM").put("msgSrcType", "SYSTEM")
                .put("msgSrcName", "Platform").put("msgContent", new JSONObject().put("title", "Welcome")
                .put("content", "Your home gateway is bound.").toString()), System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

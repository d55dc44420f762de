/*
 * Stand-in (not the product's code): the cloud methods of the login area's jobs: verify codes
 * (getVerifyCode; a code is only good for the session it was issued in), register
 * (registerAPPToServer), find the password (findPassword), check the password (checkLoginOauth),
 * bind a phone or e-mail and the user settings of registration (systemSettingAPP SET_BIND_ACCOUNT,
 * SET_SECURITY_QUESTIONS, SET_USER_INFO), bind and unbind gateways and broadband accounts (bindNew,
 * with the family's WoCloud activation; unbindONTNew), the gateway's registration state (app/1.0/smartgateway/query), join a family or invite to it
 * (addFamilyUsers) and the gateway password kept for a family (saveGatewayPassword,
 * getGatewayPassword). Codes are "sent" to an inbox that tests and the start command read
 * ({@link #sentCode}).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoginMethods {
    /** What this area keeps beside CloudState: issued codes, registered gateways, saved passwords. */
    static final class LoginState {
        /** sessionId to {receiver, code}. */
        final Map<String, String[]> codes = new HashMap<String, String[]>();
        /** receiver (account, phone, e-mail; "" for the register picture) to the last code sent. */
        final Map<String, String> inbox = new HashMap<String, String>();
        /** MACs of the gateways that have registered with the platform. */
        final Set<String> registered = new HashSet<String>();
        /** MAC to {user, password} saved by saveGatewayPassword. */
        final Map<String, String[]> gatewayPasswords = new HashMap<String, String[]>();
        /** account id to its security questions. */
        final Map<String, String> questions = new HashMap<String, String>();
    }

    private static final Map<CloudState, LoginState> STATES = new WeakHashMap<CloudState, LoginState>();

    private static final SecureRandom RANDOM = new SecureRandom();

    private LoginMethods() {
    }

    static synchronized LoginState of(CloudState s) {
        LoginState l = STATES.get(s);
        if (l == null) {
            l = new LoginState();
            STATES.put(s, l);
        }
        return l;
    }

    /** The last verify code sent to the receiver ("" for the register picture), or null. */
    public static String sentCode(CloudState s, String receiver) {
        return of(s).inbox.get(receiver);
    }

    /** Marks a gateway as registered with the platform, as a gateway does when it first goes online. */
    public static void registerGateway(CloudState s, String mac) {
        of(s).registered.add(mac);
    }

    static void register(CloudPlatform p) {
        p.add("getVerifyCode", LoginMethods::getVerifyCode);
        p.add("registerAPPToServer", LoginMethods::registerAccount);
        p.add("findPassword", r -> {
            CloudState.Account a = r.state.findAccount(r.param("bindingParam"));
            if (a == null) {
                return CloudPlatform.code("082");
            }
            String err = checkCode(r, r.param("sessionID"), r.param("securityCode"));
            if (err == null) {
                err = setPassword(a, r.param("psw"), r.param("repsw"));
            }
            return CloudPlatform.code(err == null ? "0" : err);
        });
        p.add("checkLoginOauth", r -> {
            CloudState.Account a = r.state.findAccount(r.param("registerAccount"));
            if (a == null) {
                return CloudPlatform.code("082");
            }
            if (!a.password.equals(StartMethods.decryptPassword(r.param("password")))) {
                return StartMethods.wrongPassword(r.state, a, "003");
            }
            a.mistakes = 0;
            return CloudPlatform.code("0");
        });
        p.add("systemSettingAPP.SET_BIND_ACCOUNT", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            JSONArray list = r.json("systemPara").optJSONArray("bindInfoList");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject b = list.getJSONObject(i);
                String value = b.optString("bindingParam");
                // bindType 3 renames the account itself, which needs no code; 1 binds the phone, 2 the e-mail
                boolean rename = "3".equals(b.optString("bindType"));
                String err = rename ? null : checkCode(r, b.optString("sessionID"), b.optString("securityCode"));
                CloudState.Account other = r.state.findAccount(value);
                if (err == null && other != null && other != a) {
                    err = "131";
                }
                if (err != null) {
                    return CloudPlatform.code(err);
                }
                if (rename) {
                    a.account = value;
                } else if ("2".equals(b.optString("bindType"))) {
                    a.email = value;
                } else {
                    a.phone = value;
                }
            }
            return CloudPlatform.code("0");
        });
        p.add("systemSettingAPP.SET_SECURITY_QUESTIONS", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            of(r.state).questions.put(a.id, r.json("systemPara").optString("securityInfoList"));
            return CloudPlatform.code("0");
        });
        p.add("systemSettingAPP.SET_USER_INFO", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            a.nickName = r.json("systemPara").optString("name");
            return CloudPlatform.code("0");
        });
        p.add("bindNew", LoginMethods::bind);
        p.add("unbindONTNew", LoginMethods::unbind);
        p.add("app/1.0/smartgateway/query", r -> {
            String mac = r.param("MAC");
            boolean known = r.state.gateways.containsKey(mac) || of(r.state).registered.contains(mac);
            return CloudPlatform.code("0").put("MAC", known ? mac : "").put("udpStatus", known ? "2" : "022");
        });
        p.add("addFamilyUsers", LoginMethods::addFamilyUsers);
        p.add("saveGatewayPassword", r -> {
            if (memberGateway(r) == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "081");
            }
            of(r.state).gatewayPasswords.put(r.param("MAC"), new String[] {r.param("user"), r.param("password")});
            return CloudPlatform.code("0");
        });
        p.add("getGatewayPassword", r -> {
            String[] saved = memberGateway(r) == null ? null : of(r.state).gatewayPasswords.get(r.param("MAC"));
            if (saved == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "081");
            }
            return CloudPlatform.code("0").put("user", saved[0]).put("password", saved[1]);
        });
    }

    /**
     * Types: none (the register picture), 2 phone / 3 e-mail / 12 user name (find the password; 12
     * without receiveVerifyCodeType only reports where a code can go), 5 e-mail / 6 phone (bind),
     * 11 (WoCloud activation for another phone), 8 / 10 (dissolve a family, transfer its admin), to receivePhone.
     */
    private static JSONObject getVerifyCode(CloudPlatform.Request r) throws JSONException {
        String type = r.param("type");
        String receiver;
        JSONObject answer = CloudPlatform.code("0");
        switch (type) {
            case "":
                receiver = "";
                break;
            case "2":
            case "3":
            case "12":
                CloudState.Account a = r.state.findAccount(r.param("account"));
                if (a == null) {
                    return CloudPlatform.code("082");
                }
                String via = "12".equals(type) ? r.param("receiveVerifyCodeType") : "2".equals(type) ? "PHONE" : "EMAIL";
                if (via.isEmpty()) {
                    String session = newSession(r.state, null, null);
                    return answer.put("sessionId", session).put("phone", a.phone).put("email", a.email);
                }
                receiver = "PHONE".equals(via) ? a.phone : a.email;
                if (receiver.isEmpty()) {
                    return CloudPlatform.code("238");
                }
                break;
            case "5":
            case "6":
                receiver = r.param("account");
                break;
            case "11":
            case "8":
            case "10":
                receiver = r.param("receivePhone");
                break;
            default:
                return CloudPlatform.code("-1");
        }
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        answer.put("sessionId", newSession(r.state, receiver, code));
        if (receiver.isEmpty()) {
            answer.put("verifyCode", picture(code));
        }
        return answer;
    }

    /** Sends a new code to the receiver; the session id that it is good in. */
    static String sendCode(CloudState s, String receiver) {
        return newSession(s, receiver, String.valueOf(1000 + RANDOM.nextInt(9000)));
    }

    private static String newSession(CloudState s, String receiver, String code) {
        String session = UUID.randomUUID().toString().replace("-", "");
        if (code != null) {
            of(s).codes.put(session, new String[] {receiver, code});
            of(s).inbox.put(receiver, code);
        }
        return session;
    }

    /** null when the code is the one issued in the session (which it then uses up), else "004". */
    static String checkCode(CloudPlatform.Request r, String session, String code) {
        String[] issued = of(r.state).codes.get(session);
        if (issued == null || !issued[1].equalsIgnoreCase(code)) {
            return "004";
        }
        of(r.state).codes.remove(session);
        return null;
    }

    /** null on success; 067 empty password, 068 the two passwords differ. */
    private static String setPassword(CloudState.Account a, String psw, String repsw) {
        String pwd = StartMethods.decryptPassword(psw);
        if (pwd == null || pwd.isEmpty()) {
            return "067";
        }
        if (!pwd.equals(StartMethods.decryptPassword(repsw))) {
            return "068";
        }
        a.password = pwd;
        a.mistakes = 0;
        a.lockedUntil = 0;
        return null;
    }

    private static JSONObject registerAccount(CloudPlatform.Request r) throws JSONException {
        String name = r.param("bindingParam");
        if (name.isEmpty()) {
            return CloudPlatform.code("007");
        }
        String err = checkCode(r, r.param("sessionID"), r.param("securityCode"));
        if (err == null && r.state.findAccount(name) != null) {
            err = "131";
        }
        if (err != null) {
            return CloudPlatform.code(err);
        }
        CloudState.Account a = r.state.addAccount(name, "");
        err = setPassword(a, r.param("psw"), r.param("repsw"));
        if (err != null) {
            r.state.accounts.remove(a.id);
            return CloudPlatform.code(err);
        }
        return CloudPlatform.code("0");
    }

    /** The family named by familyID when the caller is its member, else null. */
    private static CloudState.Family memberFamily(CloudPlatform.Request r, CloudState.Account a) {
        CloudState.Family f = r.state.families.get(r.param("familyID"));
        return f != null && f.members.contains(a.id) ? f : null;
    }

    /** The gateway named by MAC when it is bound to a family of the caller, else null. */
    private static CloudState.Gateway memberGateway(CloudPlatform.Request r) {
        CloudState.Account a = r.account();
        CloudState.Gateway g = r.state.gateways.get(r.param("MAC"));
        return a == null || g == null || !r.state.families.get(g.familyId).members.contains(a.id) ? null : g;
    }

    /**
     * bindType 0 binds the gateway of MAC, bindType 1 the broadband account PPPoEAccount, to a new
     * family (isNeedCreateNewFamily 1, familyName) or to the caller's family familyID. With woFlag
     * it also activates the family's WoCloud account woAccount: another phone than the admin's
     * (woAccountType OTHERPHONE) only with the code sent to it.
     */
    private static JSONObject bind(CloudPlatform.Request r) throws JSONException {
        CloudState st = r.state;
        CloudState.Account a = r.account();
        if (a == null) {
            return CloudPlatform.code("012");
        }
        boolean byPppoe = "1".equals(r.param("bindType"));
        String mac = r.param("MAC");
        String pppoe = r.param("PPPoEAccount");
        if (!byPppoe && !"0".equals(r.param("bindType"))) {
            return CloudPlatform.code("089");
        }
        if (byPppoe ? pppoe.isEmpty() : mac.isEmpty()) {
            return CloudPlatform.code(byPppoe ? "070" : "016");
        }
        if (!byPppoe && st.gateways.containsKey(mac)) {
            return CloudPlatform.code("030");
        }
        boolean wo = "true".equals(r.param("woFlag"));
        String err = wo && "OTHERPHONE".equals(r.param("woAccountType"))
            ? checkCode(r, r.param("sessionID"), r.param("securityCode")) : null;
        if (err != null) {
            return CloudPlatform.code(err);
        }
        if (byPppoe && st.pppoe.containsValue(pppoe)) {
            JSONObject answer = CloudPlatform.code("015");
            for (CloudState.Family f : st.families.values()) {
                if (pppoe.equals(st.pppoe.get(f.id)) && f.members.contains(a.id)) {
                    st.putBindLists(answer, a);
                }
            }
            return answer;
        }
        CloudState.Family f;
        String created = "";
        if ("1".equals(r.param("isNeedCreateNewFamily"))) {
            if (r.param("familyName").isEmpty()) {
                return CloudPlatform.code("069");
            }
            f = st.addFamily(r.param("familyName"), a);
            created = f.id;
        } else {
            if (r.param("familyID").isEmpty()) {
                return CloudPlatform.code("080");
            }
            f = memberFamily(r, a);
            if (f == null) {
                return CloudPlatform.code("079");
            }
            for (CloudState.Gateway g : st.gateways.values()) {
                if (!byPppoe && f.id.equals(g.familyId)) {
                    return CloudPlatform.code("014");
                }
            }
        }
        if (byPppoe) {
            st.pppoe.put(f.id, pppoe);
        } else {
            st.bindGateway(mac, f);
            of(st).registered.add(mac);
        }
        if (wo) {
            StorageMethods.WO_ACCOUNTS.put(f.id, r.param("woAccount"));
        }
        JSONObject answer = CloudPlatform.code("0").put("createFamilyID", created);
        st.putBindLists(answer, a);
        return answer;
    }

    /** unbindType 1 frees the broadband account of familyID; otherwise the gateway of MAC. */
    private static JSONObject unbind(CloudPlatform.Request r) throws JSONException {
        CloudState.Account a = r.account();
        if (a == null) {
            return CloudPlatform.code("012");
        }
        if ("1".equals(r.param("unbindType"))) {
            CloudState.Family f = memberFamily(r, a);
            if (f == null) {
                return CloudPlatform.code("079");
            }
            if (!r.param("PPPoEAccount").equals(r.state.pppoe.get(f.id))) {
                return CloudPlatform.code("081");
            }
            r.state.pppoe.remove(f.id);
        } else {
            if (memberGateway(r) == null) {
                return CloudPlatform.code("081");
            }
            r.state.gateways.remove(r.param("MAC"));
        }
        JSONObject answer = CloudPlatform.code("0");
        r.state.putBindLists(answer, a);
        return answer;
    }

    /**
     * A caller outside the family joins it itself (sendType 0, JoinFamilyActivity: the app has checked
     * the gateway's admin password first). A member invites the listed accounts (sendType 0 in-app,
     * 1 WeChat, InvitefamilyActivcity): unknown ones get an account with an initial password (AES, as
     * the app decrypts it), members already there go to failedList with failedReason 101; the inviter
     * names each new member by its nikeName (the caller's remark for it).
     */
    private static JSONObject addFamilyUsers(CloudPlatform.Request r) throws JSONException {
        CloudState.Account a = r.account();
        if (a == null) {
            return CloudPlatform.code("012");
        }
        CloudState.Family f = r.state.families.get(r.param("familyID"));
        if (f == null) {
            return CloudPlatform.code("083");
        }
        boolean self = !f.members.contains(a.id);
        if (self && !"0".equals(r.param("sendType"))) {
            return CloudPlatform.code("084");
        }
        JSONArray list = new JSONArray(r.param("accountList").isEmpty() ? "[]" : r.param("accountList"));
        JSONArray ok = new JSONArray();
        JSONArray failed = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            String name = list.getJSONObject(i).optString("bindingParam");
            CloudState.Account m = r.state.findAccount(name);
            if (self && m != a) {
                return CloudPlatform.code("082");
            }
            JSONObject entry = new JSONObject().put("account", name)
                .put("appDownloadUrl", "https://127.0.0.1:" + CloudPlatform.PORT + "/rest/AppVersionDownload");
            if (m != null && f.members.contains(m.id)) {
                failed.put(entry.put("failedReason", "101"));
                continue;
            }
            if (m == null) {
                String pwd = String.valueOf(100000 + RANDOM.nextInt(900000));
                m = r.state.addAccount(name, pwd);
                m.phone = name;
                entry.put("userPassword", StartMethods.encryptPassword(pwd)).put("isEverLogin", "N");
            } else {
                entry.put("userPassword", "").put("isEverLogin", "Y");
            }
            f.members.add(m.id);
            // the inviter names the member by the invitation's nickname (its remark for the member)
            String nickName = list.getJSONObject(i).optString("nikeName");
            if (!self && !nickName.isEmpty()) {
                SettingsMethods.of(r.state).remarks.put(a.id + "/" + m.id, nickName);
            }
            ok.put(entry);
        }
        return CloudPlatform.code("0").put("okList", ok.toString()).put("failedList", failed.toString());
    }

    /** The register picture: the code's digits as seven-segment shapes, a PNG in base64. */
    private static String picture(String code) {
        BufferedImage img = new BufferedImage(16 * code.length() + 8, 28, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.DARK_GRAY);
        // segments a..g of each digit, as bits of SEGMENTS
        int[] segments = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};
        int[][] rects = {{2, 0, 8, 2}, {10, 2, 2, 9}, {10, 13, 2, 9}, {2, 22, 8, 2}, {0, 13, 2, 9}, {0, 2, 2, 9}, {2, 11, 8, 2}};
        for (int i = 0; i < code.length(); i++) {
            int bits = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) != 0) {
                    g.fillRect(4 + 16 * i + rects[s][0], 2 + rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}

/*
 * Stand-in (not the product's code): the state that the cloud-platform stand-in keeps and answers from.
 * Accounts, sessions, families with their members, gateways bound to families, PPPoE bindings and
 * family messages. Tests and the start command seed it through the add/bind/login methods; the
 * method handlers of each area read and change it. Callers hold the lock: CloudPlatform answers one
 * request at a time, and seeding happens before the app runs.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudState {
    /** Validity of a session token issued by a login. */
    public static final long TOKEN_MILLIS = 24L * 3600 * 1000;

    public static final class Account {
        public String id;
        public String account;
        public String password;
        public String nickName = "";
        public String phone = "";
        public String email = "";
        /** "0" marks a developer account, as checkLoginNew's isDeveloper reports it. */
        public String developer = "1";
        public int mistakes;
        public long lockedUntil;
    }

    public static final class Session {
        public String token;
        public String clientId;
        public String accountId;
        public long expires;
    }

    public static final class Family {
        public String id;
        public String name;
        public String adminId;
        public String state = "active";
        public final List<String> members = new ArrayList<String>();
        /** The family's messages, oldest first; familyMsgId rises with each. */
        public final List<JSONObject> messages = new ArrayList<JSONObject>();
        /** Smart-home state (SmartHomeMethods): devices {basic:{sn,name,roomName,roomId (the room's name),status,brand,productName,mac}, state}, room names, scenes. */
        public final List<JSONObject> devices = new ArrayList<JSONObject>();
        public final List<String> rooms = new ArrayList<String>();
        public final List<JSONObject> scenes = new ArrayList<JSONObject>();
    }

    public static final class Gateway {
        public String mac;
        public String familyId;
        public String pppoeAccount = "";
        public String ontName = "ONT";
        /** "1" for an intelligent gateway (bind state 0), anything else for a plain one. */
        public String intellOnt = "1";
        public String initialConfig = "NO";
        public String currentVersion = "V1.0";
        public String targetVersion = "V1.0";
        /** The last upgrade's state ("SUCCESS", "FAILURE"), "" before one. */
        public String upgradeState = "";
        /** Whether the gateway's plug-ins wait for an update (isNeedUpdate). */
        public boolean pluginUpdate;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
    public final Map<String, Family> families = new LinkedHashMap<String, Family>();
    public final Map<String, Gateway> gateways = new LinkedHashMap<String, Gateway>();
    /** PPPoE account per family, for families bound by broadband account only. */
    public final Map<String, String> pppoe = new LinkedHashMap<String, String>();

    /** The platform's password rules, as getSecuritySetting reports them. */
    public final JSONObject security = new JSONObject();

    /** The app version the platform offers (queryAppversion). */
    public int appVerCode = 1;
    public String appVerName = "1.0";

    private int nextId = 1;

    private long nextMsgId = 1;

    public CloudState() {
        try {
            security.put("pwdRepeatMaxTimes", "5").put("pwdValidPeriod", "90").put("pwdLengthMin", "6")
                .put("pwdLengthMax", "32").put("pwdCompSwitch", "0").put("pwdAttemptsMax", "5")
                .put("userLockTime", "300").put("accountOnlineMax", "5").put("resetTimesMax", "5")
                .put("errTimesMax", "5").put("operLockTime", "300").put("onlineUserMax", "10")
                .put("randValidTime", "300");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Account addAccount(String account, String password) {
        Account a = new Account();
        a.id = String.valueOf(1000 + nextId++);
        a.account = account;
        a.password = password;
        a.nickName = account;
        accounts.put(a.id, a);
        return a;
    }

    public Account findAccount(String account) {
        for (Account a : accounts.values()) {
            if (a.account.equals(account) || a.phone.equals(account) || a.email.equals(account)) {
                return a;
            }
        }
        return null;
    }

    public Family addFamily(String name, Account admin) {
        Family f = new Family();
        f.id = String.valueOf(2000 + nextId++);
        f.name = name;
        f.adminId = admin.id;
        f.members.add(admin.id);
        families.put(f.id, f);
        return f;
    }

    public Gateway bindGateway(String mac, Family family) {
        Gateway g = new Gateway();
        g.mac = mac;
        g.familyId = family.id;
        gateways.put(mac, g);
        return g;
    }

    /** Opens a session for the account, as a successful login does. */
    public Session login(Account a) {
        Session s = new Session();
        s.token = UUID.randomUUID().toString().replace("-", "");
        s.clientId = UUID.randomUUID().toString().replace("-", "");
        s.accountId = a.id;
        s.expires = System.currentTimeMillis() + TOKEN_MILLIS;
        sessions.put(s.token, s);
        return s;
    }

    /** The live session of the token and client id, or null when unknown, mismatched or expired. */
    public Session session(String token, String clientId) {
        Session s = sessions.get(token);
        if (s == null || !s.clientId.equals(clientId) || s.expires < System.currentTimeMillis()) {
            return null;
        }
        return s;
    }

    /** Stores a message for the family, giving it the next familyMsgId and the given time, and pushes it to the members' apps. */
    public JSONObject addMessage(Family f, JSONObject msg, long time) throws JSONException {
        String id = String.valueOf(nextMsgId++);
        msg.put("familyID", f.id).put("familyMsgId", id).put("msgId", id).put("msgTime", String.valueOf(time));
        f.messages.add(msg);
        PushServer.pushMessage(this, f, msg);
        return msg;
    }

    public List<Family> familiesOf(Account a) {
        List<Family> list = new ArrayList<Family>();
        for (Family f : families.values()) {
            if (f.members.contains(a.id)) {
                list.add(f);
            }
        }
        return list;
    }

    /** The three bind lists of checkLoginNew and GET_FAMILY_INFO, put into the answer. */
    public void putBindLists(JSONObject answer, Account a) throws JSONException {
        JSONArray familyList = new JSONArray();
        JSONArray ontList = new JSONArray();
        JSONArray pppoeList = new JSONArray();
        for (Family f : familiesOf(a)) {
            Account admin = accounts.get(f.adminId);
            familyList.put(new JSONObject().put("familyID", f.id).put("familyName", f.name)
                .put("adminAccountId", f.adminId).put("adminAccount", admin == null ? "" : admin.account)
                .put("state", f.state));
            for (Gateway g : gateways.values()) {
                if (f.id.equals(g.familyId)) {
                    ontList.put(new JSONObject().put("familyID", f.id).put("mac", g.mac)
                        .put("PPPoEAccount", g.pppoeAccount).put("ontName", g.ontName)
                        .put("isIntellONT", g.intellOnt).put("initialConfig", g.initialConfig));
                }
            }
            if (pppoe.containsKey(f.id)) {
                pppoeList.put(new JSONObject().put("familyID", f.id).put("PPPoEAccount", pppoe.get(f.id)));
            }
        }
        answer.put("bindFamilyList", familyList).put("bindONTList", ontList).put("bindPPPoEList", pppoeList);
    }
}

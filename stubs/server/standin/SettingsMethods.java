/*
 * Stand-in (not the product's code): the cloud methods of the settings, family, message and app-store
 * jobs. Profile (systemSettingAPP GET_USER_INFO, SET_USER_PHOTO, GET_USER_PHOTO, getUserPhoto), the
 * family's name and balance (SET_FAMILY_NAME, GET_FAMILY_EXT_INFO), SMS and e-mail notices
 * (app/1.0/userFamilyInfo), gateway-offline notice channels (app/1.0/systemMsgNotify), feedback
 * (saveFeedbackInfo and its picture and log uploads), passwords (modificationPassword,
 * app/1.0/user/modifySubAccountPwd, the family's parental-control admin password: setAdminPassword,
 * modifyAdminPassword, getAdminPasswordVerifyCode, findAdminPassword), family members (getFamilyAccountInfo, modifyAccountRemark,
 * delFamilyUsers, quitFamily, app/1.0/family/CreateFamilyMember, delFamily, transferFamilyAdmin; only
 * the family's admin may remove, create, dissolve or transfer), family chat (notifyMsgToFamily), the kernel's per-device event notices
 * (deviceManager.queryMessageReport and configMessageReport over rest/deviceChannel) and
 * the app store (queryApp, getAppVersionInfo, getPluginVersionInfo, getAppImage, getPluginImage, AppOperation,
 * getAppOperStatus, createOrder, confirmOrder, queryOrderOfONT) and the app's own package
 * (AppVersionDownload: a zip naming the offered version, not a real app). The store is billing: an order stays unpaid (WAIT_BUYER_PAY) and confirmOrder
 * refuses it until a test's own call to {@link #payOrder} marks it paid.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsMethods {
    /** The caller is not the family's admin (or the admin tries to quit instead of dissolving). */
    static final String NOT_ADMIN = "085";

    /** confirmOrder of an order that has not been paid (ErrorCode.NO_PURCHASE_APP). */
    static final String NOT_PAID = "251";

    /** An app of the store. */
    public static final class App {
        public String id;
        public String name;
        public String synopsis = "";
        /** "0" free, "1" paid by a charge policy of the app, "2" by the policy of its plug-in's product. */
        public String chargeMode = "0";
        /** "Y|M|D#price#count" policies, e.g. "M#30#1". */
        public final List<String> policies = new ArrayList<String>();
        public String symbolicName;
        public String version = "1.0.0";
        public String company = "";
        public String fileSize = "1024";
    }

    /** What this area keeps beside CloudState. */
    static final class SettingsState {
        final Map<String, String> photos = new HashMap<String, String>();
        /** caller id + "/" + account id to the caller's remark for that account. */
        final Map<String, String> remarks = new HashMap<String, String>();
        /** family id to its parental-control admin password. */
        final Map<String, String> adminPasswords = new HashMap<String, String>();
        /** account id + "/" + family id to {sms, email} flags. */
        final Map<String, String[]> notices = new HashMap<String, String[]>();
        /** family id to the gateway-offline notice channels ("APP,SMS"). */
        final Map<String, String> offlineNotice = new HashMap<String, String>();
        /** feedback id to {account, e-mail, text, uploaded files}. */
        final Map<String, List<String>> feedback = new LinkedHashMap<String, List<String>>();
        final Map<String, App> apps = new LinkedHashMap<String, App>();
        /** family id + "/" + app id to the app's status (AppOperateService.AppStatus). */
        final Map<String, Integer> installed = new HashMap<String, Integer>();
        /** trade number to the order. */
        final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
        int next = 1;
    }

    private static final Map<CloudState, SettingsState> STATES = new WeakHashMap<CloudState, SettingsState>();

    private SettingsMethods() {
    }

    static synchronized SettingsState of(CloudState s) {
        SettingsState st = STATES.get(s);
        if (st == null) {
            st = new SettingsState();
            STATES.put(s, st);
        }
        return st;
    }

    /** Puts an app into the store. */
    public static App addApp(CloudState s, String id, String name, String chargeMode, String... policies) {
        App a = new App();
        a.id = id;
        a.name = name;
        a.symbolicName = "com.example." + id;
        a.chargeMode = chargeMode;
        for (String p : policies) {
            a.policies.add(p);
        }
        of(s).apps.put(id, a);
        return a;
    }

    /** The order of the trade number, or null. */
    public static JSONObject order(CloudState s, String tradeNo) {
        return of(s).orders.get(tradeNo);
    }

    /** The family's gateway-offline notice channels as the app set them ("APP,SMS"), or null. */
    public static String offlineNotice(CloudState s, String familyId) {
        return of(s).offlineNotice.get(familyId);
    }

    /** The account's photo as the app uploaded it (Base64), or null. */
    public static String photo(CloudState s, String accountId) {
        return of(s).photos.get(accountId);
    }

    /** Marks the order paid, as the payment service would report it: only a test calls this. */
    public static void payOrder(CloudState s, String tradeNo) throws JSONException {
        of(s).orders.get(tradeNo).put("status", "TRADE_SUCCESS");
    }

    /** The feedback saved under its id: account, e-mail, text and then the uploaded file names. */
    public static Map<String, List<String>> feedback(CloudState s) {
        return of(s).feedback;
    }

    static void register(CloudPlatform p) {
        // the kernel's notices of a device's events (switch and channels); an edited event comes first in a config
        SmartHomeMethods.COMMANDS.put("deviceManager.queryMessageReport", (f, c) -> {
            JSONArray events = messageReport(f, c.optString("sn"));
            return new JSONObject().put("Status", events == null ? "2003" : "0").put("eventList", events);
        });
        SmartHomeMethods.COMMANDS.put("deviceManager.configMessageReport", (f, c) -> {
            JSONArray events = messageReport(f, c.optString("sn"));
            if (events == null) {
                return new JSONObject().put("Status", "2003");
            }
            JSONArray sent = c.optJSONArray("eventList");
            for (int i = 0; i < events.length(); i++) {
                JSONObject e = events.getJSONObject(i);
                for (int j = 0; sent != null && j < sent.length(); j++) {
                    JSONObject s = sent.getJSONObject(j);
                    if (e.getString("name").equals(s.optString("name"))) {
                        e.put("switch", s.optString("switch")).put("type", s.optJSONArray("type"));
                        break;
                    }
                }
            }
            return new JSONObject().put("Status", "0");
        });
        p.add("systemSettingAPP.GET_USER_INFO", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            JSONObject info = new JSONObject().put("name", a.nickName).put("photoMD5", md5(of(r.state).photos.get(a.id)))
                .put("phone", a.phone).put("email", a.email);
            return CloudPlatform.code("0").put("systemParaResult", info.toString());
        });
        p.add("systemSettingAPP.SET_USER_PHOTO", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            String photo = r.json("systemPara").optString("photo");
            of(r.state).photos.put(a.id, photo);
            return CloudPlatform.code("0").put("systemParaResult", new JSONObject().put("photoMD5", md5(photo)).toString());
        });
        p.add("systemSettingAPP.GET_USER_PHOTO", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            String photo = of(r.state).photos.get(a.id);
            return CloudPlatform.code("0").put("systemParaResult", new JSONObject().put("photo", photo == null ? "" : photo)
                .put("photoMD5", md5(photo)).toString());
        });
        p.add("getUserPhoto", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            JSONArray ids = new JSONArray(r.param("accountList").isEmpty() ? "[]" : r.param("accountList"));
            JSONArray list = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                String photo = shareFamily(r.state, a, ids.getString(i)) ? of(r.state).photos.get(ids.getString(i)) : null;
                if (photo != null) {
                    list.put(new JSONObject().put("accountID", ids.getString(i)).put("photo", photo).put("photoMD5", md5(photo)));
                }
            }
            return CloudPlatform.code("0").put("photoList", list.toString());
        });
        p.add("systemSettingAPP.SET_FAMILY_NAME", r -> {
            JSONObject para = r.json("systemPara");
            CloudState.Family f = family(r, para.optString("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            if (para.optString("name").isEmpty()) {
                return CloudPlatform.code("069");
            }
            f.name = para.optString("name");
            return CloudPlatform.code("0");
        });
        p.add("systemSettingAPP.GET_FAMILY_EXT_INFO", r -> {
            CloudState.Family f = family(r, r.json("systemPara").optString("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            // the family's balance: what its members have paid for apps
            double paid = 0;
            for (JSONObject o : of(r.state).orders.values()) {
                if (f.id.equals(o.getString("familyID")) && "TRADE_SUCCESS".equals(o.getString("status"))) {
                    paid += Double.parseDouble(o.getString("total_fee"));
                }
            }
            return CloudPlatform.code("0").put("balance", String.format("%.2f", paid));
        });
        p.add("app/1.0/userFamilyInfo", r -> {
            CloudState.Family f = family(r, r.param("familyId"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            String key = r.account().id + "/" + f.id;
            String[] flags = of(r.state).notices.get(key);
            if (flags == null) {
                flags = new String[] {"DISABLE", "DISABLE"};
                of(r.state).notices.put(key, flags);
            }
            if (!r.param("smsNotifyFalg").isEmpty()) {
                flags[0] = r.param("smsNotifyFalg");
            }
            if (!r.param("emailNotifyFalg").isEmpty()) {
                flags[1] = r.param("emailNotifyFalg");
            }
            return CloudPlatform.code("0").put("smsNotifyFalg", flags[0]).put("emailNotifyFalg", flags[1]);
        });
        p.add("app/1.0/systemMsgNotify", r -> {
            CloudState.Family f = family(r, r.param("familyId"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            if (r.has("ontDisconnetMsg")) {
                of(r.state).offlineNotice.put(f.id, r.param("ontDisconnetMsg"));
            }
            String channels = of(r.state).offlineNotice.get(f.id);
            return CloudPlatform.code("0").put("ontDisconnetMsg", channels == null ? "APP" : channels);
        });
        p.add("saveFeedbackInfo", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            if (r.param("feedbackContent").isEmpty()) {
                return CloudPlatform.code("-1");
            }
            String id = "FB" + of(r.state).next++;
            List<String> fb = new ArrayList<String>();
            fb.add(a.account);
            fb.add(r.param("emailAddr"));
            fb.add(r.param("feedbackContent"));
            of(r.state).feedback.put(id, fb);
            return CloudPlatform.code("0").put("feedbackId", id);
        });
        CloudPlatform.Method upload = r -> {
            List<String> fb = of(r.state).feedback.get(r.param("feedbackId"));
            if (r.account() == null || fb == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "-1");
            }
            fb.add(r.param("fileName").isEmpty() ? r.param("pictureName") : r.param("fileName"));
            return CloudPlatform.code("0");
        };
        p.add("app/1.0/feedback/feedbackPictureUpload", upload);
        p.add("feedbackLogUpload", upload);
        p.add("modificationPassword", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                // the forced change of an expired password names the account instead of a session
                a = r.param("username").isEmpty() ? null : r.state.findAccount(r.param("username"));
                if (a == null) {
                    return CloudPlatform.code("012");
                }
            }
            if (!a.password.equals(StartMethods.decryptPassword(r.param("oldpassword")))) {
                return StartMethods.wrongPassword(r.state, a, "116");
            }
            String pwd = StartMethods.decryptPassword(r.param("newpasswordkey"));
            if (pwd == null || pwd.isEmpty()) {
                return CloudPlatform.code("067");
            }
            a.password = pwd;
            a.mistakes = 0;
            return CloudPlatform.code("0");
        });
        p.add("app/1.0/user/modifySubAccountPwd", r -> {
            CloudState.Account a = r.account();
            CloudState.Account sub = r.state.accounts.get(r.param("accountID"));
            if (a == null) {
                return CloudPlatform.code("012");
            }
            if (sub == null || !adminOf(r.state, a, sub)) {
                return CloudPlatform.code(sub == null ? "082" : NOT_ADMIN);
            }
            String pwd = StartMethods.decryptPassword(r.param("pwd"));
            if (pwd == null || pwd.isEmpty()) {
                return CloudPlatform.code("067");
            }
            sub.password = pwd;
            return CloudPlatform.code("0");
        });
        // the family's parental-control admin password: set, changed with the current one, or found again
        // with the code that getAdminPasswordVerifyCode sends to the caller's phone
        p.add("setAdminPassword", r -> adminPassword(r, r.param("pwd"), r.param("repwd"), null));
        p.add("modifyAdminPassword", r -> adminPassword(r, r.param("newPassword"), r.param("reNewPassword"),
            r.param("curPassword")));
        p.add("getAdminPasswordVerifyCode", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "084");
            }
            String phone = r.account().phone;
            return phone.isEmpty() ? CloudPlatform.code("238")
                : CloudPlatform.code("0").put("sessionId", LoginMethods.sendCode(r.state, phone)).put("phoneNum", phone);
        });
        p.add("findAdminPassword", r -> {
            String err = LoginMethods.checkCode(r, r.param("sessionID"), r.param("verifyCode"));
            return err != null ? CloudPlatform.code(err) : adminPassword(r, r.param("newPassword"), r.param("reNewPassword"), null);
        });
        p.add("getFamilyAccountInfo", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "084");
            }
            String caller = r.account().id;
            JSONArray list = new JSONArray();
            for (String id : f.members) {
                CloudState.Account m = r.state.accounts.get(id);
                String remark = of(r.state).remarks.get(caller + "/" + id);
                list.put(new JSONObject().put("accountID", m.id).put("userAccout", m.account).put("name", m.nickName)
                    .put("nikeName", remark == null ? "" : remark).put("photoMD5", md5(of(r.state).photos.get(m.id)))
                    .put("photoNum", m.phone).put("email", m.email).put("isJonined", "1")
                    .put("isAdmin", m.id.equals(f.adminId) ? "1" : "0"));
            }
            return CloudPlatform.code("0").put("nameList", list);
        });
        p.add("modifyAccountRemark", r -> {
            CloudState.Account a = r.account();
            if (a == null) {
                return CloudPlatform.code("012");
            }
            if (!shareFamily(r.state, a, r.param("account"))) {
                return CloudPlatform.code("084");
            }
            of(r.state).remarks.put(a.id + "/" + r.param("account"), r.param("remark"));
            return CloudPlatform.code("0");
        });
        p.add("delFamilyUsers", r -> {
            CloudState.Family f = family(r, r.param("familyID"), true);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : NOT_ADMIN);
            }
            JSONArray ids = new JSONArray(r.param("accountList").isEmpty() ? "[]" : r.param("accountList"));
            if (ids.length() == 0) {
                return CloudPlatform.code("096");
            }
            for (int i = 0; i < ids.length(); i++) {
                if (!f.members.contains(ids.getString(i)) || f.adminId.equals(ids.getString(i))) {
                    return CloudPlatform.code("084");
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                f.members.remove(ids.getString(i));
            }
            return CloudPlatform.code("0");
        });
        p.add("quitFamily", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "084");
            }
            if (f.adminId.equals(r.account().id)) {
                return CloudPlatform.code(NOT_ADMIN);
            }
            f.members.remove(r.account().id);
            return CloudPlatform.code("0");
        });
        p.add("app/1.0/family/CreateFamilyMember", r -> {
            CloudState.Family f = family(r, r.param("familyID"), true);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : NOT_ADMIN);
            }
            if (r.param("account").isEmpty() || r.param("psw").isEmpty()) {
                return CloudPlatform.code(r.param("account").isEmpty() ? "007" : "067");
            }
            if (r.state.findAccount(r.param("account")) != null) {
                return CloudPlatform.code("131");
            }
            String pwd = StartMethods.decryptPassword(r.param("psw"));
            CloudState.Account m = r.state.addAccount(r.param("account"), pwd == null ? r.param("psw") : pwd);
            m.phone = r.param("phone");
            m.email = r.param("email");
            f.members.add(m.id);
            return CloudPlatform.code("0");
        });
        p.add("delFamily", r -> {
            CloudState.Family f = family(r, r.param("familyID"), true);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : NOT_ADMIN);
            }
            String err = LoginMethods.checkCode(r, r.param("sessionID"), r.param("securityCode"));
            if (err != null) {
                return CloudPlatform.code(err);
            }
            r.state.families.remove(f.id);
            r.state.pppoe.remove(f.id);
            r.state.gateways.values().removeIf(g -> f.id.equals(g.familyId));
            return CloudPlatform.code("0");
        });
        p.add("transferFamilyAdmin", r -> {
            CloudState.Family f = family(r, r.param("familyID"), true);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : NOT_ADMIN);
            }
            if (!f.members.contains(r.param("accountID"))) {
                return CloudPlatform.code("084");
            }
            String err = LoginMethods.checkCode(r, r.param("sessionID"), r.param("securityCode"));
            if (err != null) {
                return CloudPlatform.code(err);
            }
            f.adminId = r.param("accountID");
            return CloudPlatform.code("0");
        });
        p.add("notifyMsgToFamily", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "084");
            }
            JSONObject cmd = new JSONObject(new String(java.util.Base64.getMimeDecoder().decode(r.param("parameter")),
                StandardCharsets.UTF_8));
            CloudState.Account a = r.account();
            JSONObject msg = r.state.addMessage(f, new JSONObject().put("categoryType", "FAMILYMESSAGE")
                .put("msgSrcType", "FAMILY").put("msgSrc", a.id).put("msgSrcName", a.nickName)
                .put("msgContent", new JSONObject().put("msgEvent", "CHAT_LEFT_TEXT")
                .put("content", cmd.optString("chatInfo")).toString()), System.currentTimeMillis());
            return CloudPlatform.code("0").put("msgID", msg.getString("msgId")).put("familyMsgID", msg.getString("familyMsgId"));
        });
        p.add("AppVersionDownload", r -> {
            // the app's package: a zip that names the version the platform offers
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(buf)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("verCode=" + r.state.appVerCode + "\nverName=" + r.state.appVerName + "\n")
                    .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new JSONObject().put("file", buf.toByteArray());
        });
        registerStore(p);
    }

    /** A device's event notices, each on and to the app alone until configured; null for no such device. */
    static JSONArray messageReport(CloudState.Family f, String sn) throws JSONException {
        JSONObject d = SmartHomeMethods.device(f, sn);
        if (d == null) {
            return null;
        }
        if (!d.has("messageReport")) {
            JSONArray events = new JSONArray();
            for (String name : new String[] {"DEVICE_ONLINE", "DEVICE_OFFLINE"}) {
                events.put(new JSONObject().put("name", name).put("switch", "OPEN").put("type", new JSONArray().put("MESSAGE")));
            }
            d.put("messageReport", events);
        }
        return d.getJSONArray("messageReport");
    }

    private static void registerStore(CloudPlatform p) {
        CloudPlatform.Method versions = r -> {
            if (family(r, r.param("familyID"), false) == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            boolean app = "getAppVersionInfo".equals(r.method);
            JSONArray list = new JSONArray();
            for (App a : named(r, app)) {
                list.put(app ? appJson(a) : new JSONObject().put("symbolicName", a.symbolicName).put("pluginName", a.name)
                    .put("version", a.version).put("policyList", policies(a)));
            }
            return CloudPlatform.code("0").put(app ? "appList" : "pluginList", list.toString());
        };
        p.add("queryApp", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            // an app the family has not bought is offered for sale (3); a bought one shows its gateway status
            JSONArray list = new JSONArray();
            for (App a : of(r.state).apps.values()) {
                Integer status = of(r.state).installed.get(f.id + "/" + a.id);
                list.put(new JSONObject().put("appID", a.id).put("appName", a.name).put("appBrief", a.synopsis)
                    .put("imageAbstract", md5(icon(a))).put("appStatus", String.valueOf(status != null ? status
                    : paid(r.state, f, a) ? 1 : 3)).put("lstSymbolicName", new JSONArray().put(PluginMethods.storePlugin(a, f.id))));
            }
            return CloudPlatform.code("0").put("appList", list.toString());
        });
        p.add("getAppVersionInfo", versions);
        p.add("getPluginVersionInfo", versions);
        CloudPlatform.Method images = r -> {
            if (r.account() == null) {
                return CloudPlatform.code("012");
            }
            boolean app = "getAppImage".equals(r.method);
            JSONArray list = new JSONArray();
            for (App a : named(r, app)) {
                String image = icon(a);
                list.put(new JSONObject().put(app ? "appID" : "symbolicName", app ? a.id : a.symbolicName).put("image", image)
                    .put("imageAbstract", md5(image)));
            }
            return CloudPlatform.code("0").put(app ? "appList" : "pluginList", list.toString());
        };
        p.add("getAppImage", images);
        p.add("getPluginImage", images);
        p.add("AppOperation", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            App a = of(r.state).apps.get(r.param("appID"));
            if (f == null || a == null) {
                return CloudPlatform.code(r.account() == null ? "012" : f == null ? "079" : "-1");
            }
            String key = f.id + "/" + a.id;
            if (!"0".equals(a.chargeMode) && !paid(r.state, f, a)) {
                return CloudPlatform.code(NOT_PAID);
            }
            switch (r.param("operType")) {
                case "install":
                case "update":
                    of(r.state).installed.put(key, 2);
                    break;
                case "uninstall":
                    of(r.state).installed.put(key, 1);
                    break;
                default:
                    return CloudPlatform.code("-1");
            }
            return CloudPlatform.code("0");
        });
        p.add("getAppOperStatus", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            Integer status = of(r.state).installed.get(f.id + "/" + r.param("appID"));
            return CloudPlatform.code("0").put("appStatus", String.valueOf(status == null ? 1 : status));
        });
        p.add("createOrder", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            JSONObject item = new JSONArray(r.param("appList")).getJSONObject(0);
            App a = of(r.state).apps.get(item.optString("app_id"));
            if (a == null) {
                return CloudPlatform.code("-1");
            }
            String policy = item.optString("chargePolicy");
            JSONArray plugins = "2".equals(a.chargeMode) ? item.optJSONArray("pluginList") : null;
            if (plugins != null) {
                // the plug-in's product is ordered (the app sends its first)
                policy = plugins.getJSONObject(0).getJSONArray("spproductList").getJSONObject(0).optString("chargePolicy");
            }
            if (!"0".equals(a.chargeMode) && !a.policies.contains(policy)) {
                return CloudPlatform.code("-1");
            }
            String price = "0".equals(a.chargeMode) ? "0" : policy.split("#")[1];
            String trade = String.format("T%08d", of(r.state).next++);
            JSONObject order = new JSONObject().put("trade_num", trade).put("familyID", f.id)
                .put("account", r.account().account).put("total_fee", price)
                .put("status", "0".equals(a.chargeMode) ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY")
                .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("appList", new JSONObject().put("app_id", a.id).put("app_name", a.name)
                .put("total_fee", price).put("buy_num", item.optString("buy_num", "1")).toString());
            if (plugins != null) {
                order.put("pluginList", new JSONObject().put("symbolicName", a.symbolicName).put("pluginName", a.name)
                    .put("total_fee", price).put("buy_num", "1").toString());
            }
            of(r.state).orders.put(trade, order);
            JSONObject pay = new JSONObject().put("out_trade_no", trade).put("total_fee", price)
                .put("body", a.name + ":" + policy).put("notify_url", "https://127.0.0.1:" + CloudPlatform.PORT + "/rest/payNotify");
            return CloudPlatform.code("0").put("payInfo", pay.toString());
        });
        p.add("confirmOrder", r -> {
            // the app sends only the trade number and notify URL
            JSONObject order = of(r.state).orders.get(r.param("out_trade_no"));
            if (order == null) {
                return CloudPlatform.code("-1");
            }
            return CloudPlatform.code("TRADE_SUCCESS".equals(order.getString("status")) ? "success" : NOT_PAID);
        });
        p.add("queryOrderOfONT", r -> {
            CloudState.Family f = family(r, r.param("familyID"), false);
            if (f == null) {
                return CloudPlatform.code(r.account() == null ? "012" : "079");
            }
            JSONArray list = new JSONArray();
            for (JSONObject o : of(r.state).orders.values()) {
                if (f.id.equals(o.getString("familyID"))) {
                    list.put(o);
                }
            }
            return CloudPlatform.code("0").put("orderLst", list.toString());
        });
    }

    private static JSONArray policies(App a) throws JSONException {
        JSONArray policies = new JSONArray();
        for (int i = 0; i < a.policies.size(); i++) {
            policies.put(new JSONObject().put("chargePolicyID", String.valueOf(i + 1)).put("chargePolicy", a.policies.get(i)));
        }
        return policies;
    }

    private static JSONObject appJson(App a) throws JSONException {
        JSONArray products = new JSONArray();
        for (int i = 0; i < a.policies.size(); i++) {
            products.put(new JSONObject().put("productID", a.id + "-" + (i + 1))
                .put("chargePolicyID", String.valueOf(i + 1)).put("chargePolicy", a.policies.get(i)));
        }
        JSONObject plugin = new JSONObject().put("symbolicName", a.symbolicName).put("version", a.version)
            .put("company", a.company).put("fileSize", a.fileSize).put("spproductList", products);
        return new JSONObject().put("appID", a.id).put("appName", a.name).put("synopsis", a.synopsis)
            .put("chargeMode", a.chargeMode).put("policyList", a.policies.isEmpty() ? "" : policies(a))
            .put("pluginIDList", new JSONArray().put(plugin));
    }

    /** The store's apps that the request names: by appIDs, or else by their plug-ins' symbolicNames. */
    private static List<App> named(CloudPlatform.Request r, boolean byId) throws JSONException {
        String ids = r.param(byId ? "appIDs" : "symbolicNames");
        JSONArray names = new JSONArray(ids.isEmpty() ? "[]" : ids);
        List<App> list = new ArrayList<App>();
        for (int i = 0; i < names.length(); i++) {
            for (App a : of(r.state).apps.values()) {
                if (names.getString(i).equals(byId ? a.id : a.symbolicName)) {
                    list.add(a);
                }
            }
        }
        return list;
    }

    /** The app's icon: a PNG in one colour of its own (Base64). */
    private static String icon(App a) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((a.id.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int i = 0; i < 48 * 48; i++) {
            img.setRGB(i % 48, i / 48, rgb);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", buf);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return java.util.Base64.getEncoder().encodeToString(buf.toByteArray());
    }

    /** Whether the family holds a paid order of the app. */
    static boolean paid(CloudState s, CloudState.Family f, App a) throws JSONException {
        for (JSONObject o : of(s).orders.values()) {
            if (f.id.equals(o.getString("familyID")) && "TRADE_SUCCESS".equals(o.getString("status"))
                && a.id.equals(new JSONObject(o.getString("appList")).optString("app_id"))) {
                return true;
            }
        }
        return false;
    }

    /** The family when the caller is its member (its admin, when admin is set), else null. */
    /**
     * Sets the parental-control admin password of the caller's family familyID (pwd and repwd AES, as the app
     * sends them), after the current one when current is given (116 wrong); 067 empty, 068 the two differ.
     */
    private static JSONObject adminPassword(CloudPlatform.Request r, String pwd, String repwd, String current)
        throws JSONException {
        CloudState.Family f = family(r, r.param("familyID"), false);
        if (f == null) {
            return CloudPlatform.code(r.account() == null ? "012" : "084");
        }
        Map<String, String> kept = of(r.state).adminPasswords;
        if (current != null && (!kept.containsKey(f.id) || !kept.get(f.id).equals(StartMethods.decryptPassword(current)))) {
            return CloudPlatform.code("116");
        }
        String password = StartMethods.decryptPassword(pwd);
        if (password == null || password.isEmpty()) {
            return CloudPlatform.code("067");
        }
        if (!password.equals(StartMethods.decryptPassword(repwd))) {
            return CloudPlatform.code("068");
        }
        kept.put(f.id, password);
        return CloudPlatform.code("0");
    }

    private static CloudState.Family family(CloudPlatform.Request r, String familyId, boolean admin) {
        CloudState.Account a = r.account();
        CloudState.Family f = r.state.families.get(familyId);
        if (a == null || f == null || !f.members.contains(a.id) || admin && !a.id.equals(f.adminId)) {
            return null;
        }
        return f;
    }

    private static boolean shareFamily(CloudState s, CloudState.Account a, String otherId) {
        for (CloudState.Family f : s.familiesOf(a)) {
            if (f.members.contains(otherId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean adminOf(CloudState s, CloudState.Account admin, CloudState.Account member) {
        for (CloudState.Family f : s.familiesOf(member)) {
            if (admin.id.equals(f.adminId)) {
                return true;
            }
        }
        return false;
    }

    private static String md5(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

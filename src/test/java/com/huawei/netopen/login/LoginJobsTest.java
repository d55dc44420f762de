/*
 * Runs the login area's screens against one Home shared by every test in the class: a local cloud
 * seeded with the demo account and a gateway whose MAC is registered once in startHome. Before
 * each test setUp clears the phone's settings, so each test stores again any login or server
 * setting it needs. A test opens screens through Home, types into fields by view id and clicks,
 * then either waits with Home.until for home.state to change or takes the next started Intent with
 * Screens.await. Because home.state outlives single tests, tests that bind the gateway remove it
 * from home.state.gateways so later tests find it unbound, and a changed demo account field is
 * restored in finally.
 */
package com.huawei.netopen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ListView;

import com.huawei.netopen.common.activity.BaseHandler;
import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.common.view.EditTextWithClear;
import com.huawei.netopen.main.StartupProgressActivity;
import com.huawei.netopen.morefind.invitefamilymembers.InvitefamilyActivcity;
import com.huawei.netopen.ont.mastercontrol.FindPwdActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudState;
import standin.LoginMethods;
import standin.StorageMethods;

/**
 * The login area's jobs through their screens: register, find the password, bind a phone; search and
 * bind a gateway, local login; and the rules they rest on (a code the platform did not issue, a
 * wrong gateway password, a gateway other than the family's switching near mode off).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Static so that startHome and stopHome, which JUnit runs once per class, reach the same cloud
     * and gateway that every test uses.
     */
    private static Home home;

    /** The messages that a page's bridge sends its host (the handler holds its callback weakly). */
    private final List<Message> replies = new ArrayList<>();

    /**
     * Message.obtain(msg) keeps a copy, because the Looper recycles the original once it has been
     * handled.
     */
    private final BaseHandler.BaseHandlerCallBack pageHost = msg -> replies.add(Message.obtain(msg));

    @BeforeClass
    public static void startHome() throws Exception {
        home = new Home();
        // Done once, before any test, using the MAC that Home gave the gateway.
        LoginMethods.registerGateway(home.state, home.gateway.mac);
    }

    @AfterClass
    public static void stopHome() throws Exception {
        home.stop();
    }

    @Before
    public void setUp() {
        // Clears the settings the app keeps across tests; a test that needs a login, a phone or a
        // family stores it again itself.
        home.phone();
    }

    /**
     * Opens registration, runs it for one second, and fills in the account and the same password
     * twice; "Abc12345" has upper case, lower case and digits, so it passes the two-kind rule and
     * the three-kind rule. The code field is left to the caller.
     */
    private Activity fillRegister(String account) {
        Activity screen = Home.open(RegisterActivity.class);
        Screens.run(1000);
        Home.type(screen, R.id.register_loadID_inputText, account);
        Home.type(screen, R.id.password, "Abc12345");
        Home.type(screen, R.id.repassword, "Abc12345");
        return screen;
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() {
        Activity screen = fillRegister("newuser1");
        // The code the platform issued for this registration, looked up with an empty phone
        // number.
        Home.type(screen, R.id.phonecode, LoginMethods.sentCode(home.state, ""));
        Home.click(screen, R.id.phoneRegister_button);
        Home.until(() -> home.state.findAccount("newuser1") != null);
        CloudState.Account a = home.state.findAccount("newuser1");
        assertNotNull(a);
        assertEquals("Abc12345", a.password);
        boolean loggedIn = false;
        // The app logged in after registering if any session belongs to the new account; |= keeps
        // true once a match is found.
        for (CloudState.Session s : home.state.sessions.values()) {
            loggedIn |= s.accountId.equals(a.id);
        }
        assertTrue(loggedIn);
    }

    @Test
    public void registerRefusesACodeThePlatformDidNotIssue() {
        Activity screen = fillRegister("newuser2");
        String code = LoginMethods.sentCode(home.state, "");
        // Types a code that cannot match the issued one: "4321" if the platform issued "1234",
        // otherwise "1234".
        Home.type(screen, R.id.phonecode, code.equals("1234") ? "4321" : "1234");
        Home.click(screen, R.id.phoneRegister_button);
        // No waiting beyond the two seconds that click already ran; by then the account must still
        // not exist and the latest toast must show error_004.
        assertNull(home.state.findAccount("newuser2"));
        assertEquals(screen.getString(R.string.error_004), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findPasswordByPhoneSetsTheNewPassword() {
        // Gives demo the phone number typed below, because the search screen looks the account up
        // by it; the number stays on the shared account for later tests.
        home.state.findAccount("demo").phone = "13800000001";
        Activity judge = Home.open(JudgeAcountInfoActivity.class, "From", "Findpwd");
        Home.type(judge, R.id.judgeinfo_input, "13800000001");
        Home.click(judge, R.id.judgeinfo_sure);
        Intent next = Screens.await(10000);
        assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());
        Activity find = Screens.open(next);
        Home.type(find, R.id.findpwd_newpwd, "New@5678");
        Home.type(find, R.id.findpwd_confirmnewpwd, "New@5678");
        Home.type(find, R.id.findpwd_verifycode, LoginMethods.sentCode(home.state, "13800000001"));
        Home.click(find, R.id.findpwd_find);
        Home.until(() -> "New@5678".equals(home.state.findAccount("demo").password));
        assertEquals("New@5678", home.state.findAccount("demo").password);
        // After a successful reset the app goes on to AutoLoginActivity.
        assertEquals(AutoLoginActivity.class.getName(), Screens.await(10000).getComponent().getClassName());
    }

    @Test
    public void bindPhoneWithTheCodeSentToIt() {
        CloudState.Account a = home.login("demo");
        Activity screen = Home.open(SetBindPhoneNumActivity.class, "From", "ChangePhone");
        Home.type(screen, R.id.bindphonenum_phone, "13900000002");
        // Asks the platform to send a code to the new number, so that sentCode below has a code to
        // return for it.
        Home.click(screen, R.id.bindphonenum_getcode);
        Home.type(screen, R.id.bindphonenum_verifycode, LoginMethods.sentCode(home.state, "13900000002"));
        Home.click(screen, R.id.bindphonenum_sure);
        Home.until(() -> "13900000002".equals(a.phone));
        assertEquals("13900000002", a.phone);
    }

    /** BindingActivity searches the LAN and hands on to SmartBindingActivity, which binds with the gateway password. */
    private Activity bindingScreen() {
        CloudState.Account a = home.login("demo");
        // The phone is set on the account at the platform and in the app's settings alike. With
        // the gateway unbound, the search hands on to SmartBindingActivity;
        // joinTheFamilyThatTheGatewayIsBoundTo shows that a bound gateway leads to
        // JoinFamilyActivity instead.
        a.phone = "13800000001";
        BaseSharedPreferences.setString("phone", a.phone);
        Activity binding = Home.open(BindingActivity.class);
        Home.click(binding, R.id.button_binding);
        Intent next = Screens.await(10000);
        assertEquals(SmartBindingActivity.class.getName(), next.getComponent().getClassName());
        return Screens.open(next);
    }

    @Test
    public void searchAndBindTheGatewayToANewFamily() {
        Activity screen = bindingScreen();
        Home.type(screen, R.id.etwc_family_name, "Lake house");
        Home.type(screen, R.id.etwc_bind_psd, home.gateway.adminPassword);
        Home.click(screen, R.id.btn_ont_banding);
        // The app adds the gateway's MAC to bindONTList once the platform has bound it, so waiting
        // on that setting also waits for the binding.
        Home.until(() -> BaseSharedPreferences.getString("bindONTList").contains(home.gateway.mac));
        CloudState.Gateway g = home.state.gateways.get(home.gateway.mac);
        assertEquals("Lake house", home.state.families.get(g.familyId).name);
        assertTrue(BaseSharedPreferences.getString("bindONTList").contains(home.gateway.mac));
        // Unbinds the gateway so that later tests find it free again.
        home.state.gateways.remove(home.gateway.mac);
    }

    @Test
    public void aWrongGatewayPasswordBindsNothing() {
        Activity screen = bindingScreen();
        Home.type(screen, R.id.etwc_family_name, "Lake house");
        Home.type(screen, R.id.etwc_bind_psd, "wrong-password");
        Home.click(screen, R.id.btn_ont_banding);
        // The gateway rejected the password, so nothing was bound and the toast shows
        // ont_manage_password_wrong.
        assertNull(home.state.gateways.get(home.gateway.mac));
        assertEquals(screen.getString(R.string.ont_manage_password_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localLoginWithTheGatewayPassword() {
        Context app = RuntimeEnvironment.getApplication();
        // Runs the gateway search before the screen opens, so the local login has the searched
        // gateway.
        NetworkUtils.bindSearch(app);
        Activity screen = Home.open(LoginLocalActivity.class);
        ((android.widget.EditText) screen.findViewById(R.id.login_password)).setText(home.gateway.adminPassword);
        Home.click(screen, R.id.login_button);
        // An empty local_token means the login has not finished; once set, it must equal the
        // gateway's own token, and the app must report near mode.
        Home.until(() -> !BaseSharedPreferences.getString("local_token").isEmpty());
        assertEquals(home.gateway.token, BaseSharedPreferences.getString("local_token"));
        assertTrue(Util.isNear(app));
        assertEquals("com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity",
            Screens.await(10000).getComponent().getClassName());
    }

    @Test
    public void aGatewayOtherThanTheFamilysSwitchesNearModeOff() {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the connection type, then stores the gateway's MAC as the family's; after the
        // search, the found gateway matches and near mode is on.
        Util.setConnectType(app, true);
        BaseSharedPreferences.setString("mac", home.gateway.mac);
        NetworkUtils.bindSearch(app);
        assertTrue(Util.isConectCurtenFamilyOnt(app));
        assertTrue(Util.isNear(app));
        // The stored family MAC no longer matches the searched gateway, so the match check and
        // near mode both turn false.
        BaseSharedPreferences.setString("mac", "00:E0:FC:00:00:01");
        assertFalse(Util.isConectCurtenFamilyOnt(app));
        assertFalse(Util.isNear(app));
    }

    @Test
    public void bindABroadbandAccountToANewFamily() {
        CloudState.Account a = home.login("demo");
        Activity screen = Home.open(PPOEBindingActivity.class);
        Home.type(screen, R.id.pppoe_account, "pppoe001");
        Home.type(screen, R.id.pppoe_password, "secret1");
        Home.type(screen, R.id.ppoe_familyName, "Flat");
        Home.click(screen, R.id.pppoe_button_banding);
        // The new family's id is not known in advance, so the test waits for the account to appear
        // as a value and then looks the family up by name.
        Home.until(() -> home.state.pppoe.containsValue("pppoe001"));
        String familyId = null;
        // Keeps the id of the last family named Flat in the order familiesOf returns them.
        for (CloudState.Family f : home.state.familiesOf(a)) {
            familyId = "Flat".equals(f.name) ? f.id : familyId;
        }
        assertEquals("pppoe001", home.state.pppoe.get(familyId));
        // the new family's guide: invite its members now
        Intent guide = Screens.await(10000);
        assertEquals(ChooseFamilyGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Clicking invite on the guide opens InvitefamilyActivcity within one second.
        Home.click(Screens.open(guide), R.id.tv_invite_immediately);
        assertEquals(InvitefamilyActivcity.class.getName(), Screens.await(1000).getComponent().getClassName());
    }

    @Test
    public void bindABroadbandAccountToTheCurrentFamily() {
        CloudState.Account a = home.login("demo");
        CloudState.Family f = home.state.addFamily("Cabin", a);
        // With familyID set, the screen binds to that existing family, so no family name is typed;
        // the platform stores the broadband account under the family's id.
        BaseSharedPreferences.setString("familyID", f.id);
        Activity screen = Home.open(PPOEBindingActivity.class);
        Home.type(screen, R.id.pppoe_account, "cabin-line7");
        Home.type(screen, R.id.pppoe_password, "secret7");
        Home.click(screen, R.id.pppoe_button_banding);
        Home.until(() -> home.state.pppoe.containsKey(f.id));
        assertEquals("cabin-line7", home.state.pppoe.get(f.id));
    }

    /** SmartBindingActivity's Sichuan form hands on here: bind the searched gateway and activate WoCloud for another phone. */
    @Test
    public void activateWoCloudForAnotherPhoneWithItsCode() {
        home.login("demo");
        // The searched gateway is the one that this screen binds to the new family.
        NetworkUtils.bindSearch(RuntimeEnvironment.getApplication());
        Activity screen = Home.open(ActivateWoCloudActivity.class, "familyName", "Cottage");
        Home.click(screen, R.id.other_phone_row);
        Home.type(screen, R.id.etwc_other_phone, "13600000004");
        Home.click(screen, R.id.btn_get_code);
        Home.type(screen, R.id.etwc_verifycode, LoginMethods.sentCode(home.state, "13600000004"));
        Home.click(screen, R.id.btn_ont_banding);
        Home.until(() -> home.state.gateways.containsKey(home.gateway.mac));
        // Removing the entry both returns the bound gateway for the asserts and unbinds it for
        // later tests.
        CloudState.Gateway g = home.state.gateways.remove(home.gateway.mac);
        assertEquals("Cottage", home.state.families.get(g.familyId).name);
        // StorageMethods.WO_ACCOUNTS maps the new family's id to the other phone that was
        // activated with its code.
        assertEquals("13600000004", StorageMethods.WO_ACCOUNTS.get(g.familyId));
        assertEquals(StartupProgressActivity.class.getName(), Screens.await(10000).getComponent().getClassName());
    }

    @Test
    public void passwordCheckBeforeChangingTheBoundPhone() {
        home.login("demo");
        Activity screen = Home.open(PasswordVerifyActivity.class, "From", "ChangePhone");
        Home.type(screen, R.id.pwdverify_pwd, "Wrong@123");
        Home.click(screen, R.id.pwdverify_next);
        assertEquals(screen.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        // A wrong password shows wrong_password and starts no screen within 100 ms; demo's own
        // password then leads on, and the From extra is passed on to the next screen.
        assertNull(Screens.await(100));
        Home.type(screen, R.id.pwdverify_pwd, "Demo@1234");
        Home.click(screen, R.id.pwdverify_next);
        Intent next = Screens.await(10000);
        assertEquals(SetBindPhoneNumActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ChangePhone", next.getStringExtra("From"));
    }

    /** After naming the family's user, the gateway search leads an account with a phone to binding. */
    @Test
    public void setFamilyInfoNamesTheUserAndGoesOnToBinding() {
        CloudState.Account a = home.login("demo");
        BaseSharedPreferences.setString("phone", "13800000001");
        Activity screen = Home.open(SetFamilyInfoActivity.class);
        Home.type(screen, R.id.etw_nikename, "Mum");
        Home.click(screen, R.id.set_user_info_confirm);
        Intent next = Screens.await(10000);
        // Read after the next screen started, so the nickname must have reached the platform
        // before the app moved on.
        assertEquals("Mum", a.nickName);
        assertEquals(SmartBindingActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A photo picked and cropped there is uploaded at once; with the platform out of reach the screen says so. */
    @Test
    public void aPhotoUploadThatCannotReachThePlatformSaysSo() {
        home.login("demo");
        Activity screen = Home.open(SetFamilyInfoActivity.class);
        // Changed only after the screen opened, so the screen itself loaded from the test's cloud
        // and only the upload goes to the other address.
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.2");
        Home.click(screen, R.id.click_set_img);
        // The camera button of the popup starts a pick for a result; answering it with an image
        // URI starts a crop, and answering the crop with a 150 by 150 bitmap in the "data" extra
        // starts the upload.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
            new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // Waits for any toast, then requires it to be set_userinfo_faild.
        Home.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(screen.getString(R.string.set_userinfo_faild), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A page's message to the gateway without a local token (AppJSBridge.sendMsgToGateway, as
     * WebViewActivity binds it): OntPwdService asks for the gateway password, checks it at the
     * gateway and saves it at the platform; the next message uses the saved one without asking.
     */
    @Test
    public void aPagesGatewayMessageAsksForThePasswordOnceAndSavesIt() {
        CloudState.Account a = home.login("demo");
        CloudState.Family f = home.state.addFamily("Cottage", a);
        // The gateway is bound to the demo account's family and its MAC stored as the current one;
        // setUp cleared the settings, so no local token is present.
        home.state.bindGateway(home.gateway.mac, f);
        BaseSharedPreferences.setString("mac", home.gateway.mac);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare activity hosts the bridge; the BaseHandler passes each reply to pageHost, which
        // records it in replies.
        AppJSBridge bridge = new AppJSBridge(host, new BaseHandler<>(pageHost), null, new WebView(host));
        try {
            bridge.sendMsgToGateway("{\"CmdType\":\"GET_LAN_NET_INFO_EX2\"}", "onDevices");
            // Without a local token, the first message must show the password dialog before
            // anything reaches the gateway.
            Home.until(() -> ShadowDialog.getLatestDialog() != null);
            android.app.Dialog ask = ShadowDialog.getLatestDialog();
            ((EditTextWithClear) ask.findViewById(R.id.enter_inputontpwd)).setText(home.gateway.adminPassword);
            ask.findViewById(R.id.positive_btn).performClick();
            Home.until(() -> !replies.isEmpty());
            // Both replies carry what 34; the first reply's result holds the gateway's answer,
            // which includes AttachDevInfo.
            assertEquals(34, replies.get(0).what);
            String result = replies.get(0).getData().getString("result");
            assertTrue(result, result.contains("AttachDevInfo"));

            // Lets the app's pending work from the first exchange run before the second message is
            // sent.
            Screens.run(500);
            bridge.sendMsgToGateway("{\"CmdType\":\"GET_LAN_NET_INFO_EX2\"}", "onDevices");
            Home.until(() -> replies.size() > 1);
            // The latest dialog is still the first one, so the second message did not ask for the
            // password again.
            assertEquals(ask, ShadowDialog.getLatestDialog());
        } finally {
            // In finally, so the gateway is unbound even when an assert above fails.
            home.state.gateways.remove(home.gateway.mac);
        }
        assertEquals(34, replies.get(1).what);
    }

    @Test
    public void joinTheFamilyThatTheGatewayIsBoundTo() {
        // Another account owns the family bound to the gateway, so the guest's search leads to
        // JoinFamilyActivity; typing the gateway's admin password there adds the guest to the
        // family's members.
        CloudState.Account owner = home.state.addAccount("owner1", "Owner@123");
        CloudState.Family f = home.state.addFamily("Their home", owner);
        home.state.bindGateway(home.gateway.mac, f);
        CloudState.Account a = home.state.addAccount("guest1", "Guest@123");
        a.phone = "13700000003";
        home.login("guest1");
        BaseSharedPreferences.setString("phone", a.phone);
        Activity binding = Home.open(BindingActivity.class);
        Home.click(binding, R.id.button_binding);
        Intent next = Screens.await(10000);
        assertEquals(JoinFamilyActivity.class.getName(), next.getComponent().getClassName());
        Activity join = Screens.open(next);
        Home.type(join, R.id.joinfamily_inputontpwd, home.gateway.adminPassword);
        Home.click(join, R.id.joinfamily_join);
        Home.until(() -> f.members.contains(a.id));
        // Unbinds the gateway before the last assert, so later tests find it free.
        home.state.gateways.remove(home.gateway.mac);
        assertTrue(f.members.contains(a.id));
    }

    @Test
    public void theDeveloperPageSetsTheServerAddress() {
        // Cleared first, so the assert can only pass if the page writes the typed address;
        // to_default also finishes the page.
        BaseSharedPreferences.setString("SERVERIP", "");
        Activity screen = Home.open(TestDisplayMetricsActivity.class);
        Home.type(screen, R.id.edittext_ip, "127.0.0.1");
        Home.click(screen, R.id.to_default);
        assertEquals("127.0.0.1", BaseSharedPreferences.getString("SERVERIP"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoLoginCountsDownToTheLoginScreen() {
        // With nothing typed or clicked, the screen counts down and opens LoginActivity within
        // twelve seconds.
        Home.open(AutoLoginActivity.class);
        assertEquals(LoginActivity.class.getName(), Screens.await(12000).getComponent().getClassName());
    }

    @Test
    public void aDeveloperLoginGoesOnWhenAnotherAppHoldsTheUploadPort() throws Exception {
        // the developer had the plug-in upload server start with the app, on a port that another app now holds
        CloudState.Account demo = home.state.findAccount("demo");
        // Changed for this test only; the finally block sets it back to "1" because the demo
        // account is shared with the other tests.
        demo.developer = "0";
        // Port 0 makes the system pick a free port; the socket holds it for the whole try block,
        // so the port stored below is already in use when the app starts.
        try (ServerSocket taken = new ServerSocket(0)) {
            BaseSharedPreferences.setString("appdebug_start_with_app", "true");
            BaseSharedPreferences.setString("appdebug_local_port", String.valueOf(taken.getLocalPort()));
            BaseSharedPreferences.setString("appdebug_remote_ip", "127.0.0.1");
            Activity login = Home.open(LoginActivity.class);
            Home.type(login, R.id.login_account, "demo");
            Home.type(login, R.id.login_password, "Demo@1234");
            Home.click(login, R.id.login_button);
            // The login must still start the next screen even though the upload port is taken.
            assertNotNull(Screens.await(10000));
            // a crash on a background thread would end the app within a second
            Thread.sleep(1500);
        } finally {
            demo.developer = "1";
        }
    }

    @Test
    public void cloudLoginKeepsTheAccountInTheRecentList() {
        Activity login = Home.open(LoginActivity.class);
        Home.type(login, R.id.login_account, "demo");
        Home.type(login, R.id.login_password, "Demo@1234");
        Home.click(login, R.id.login_button);
        assertNotNull(Screens.await(10000));
        Activity again = Home.open(LoginActivity.class);
        // Reopening the login screen and expanding the account field shows the recent list; its
        // items are maps, and the first one's "account" must be demo.
        Home.click(again, R.id.img_expan_username);
        ListView recent = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
            .findViewById(R.id.lv_login_account_list);
        assertEquals("demo", ((Map<?, ?>) recent.getAdapter().getItem(0)).get("account"));
    }
}

package com.huawei.netopen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.ont.mastercontrol.FindPwdActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CloudState;
import standin.LoginMethods;

/**
 * The login area's jobs through their screens: register, find the password, bind a phone; search and
 * bind a gateway, local login; and the rules they rest on (a code the platform did not issue, a
 * wrong gateway password, a gateway other than the family's switching near mode off).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private static Home home;

    @BeforeClass
    public static void startHome() throws Exception {
        home = new Home();
        LoginMethods.registerGateway(home.state, home.gateway.mac);
    }

    @AfterClass
    public static void stopHome() throws Exception {
        home.stop();
    }

    @Before
    public void setUp() {
        home.phone();
    }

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
        Home.type(screen, R.id.phonecode, LoginMethods.sentCode(home.state, ""));
        Home.click(screen, R.id.phoneRegister_button);
        Home.until(() -> home.state.findAccount("newuser1") != null);
        CloudState.Account a = home.state.findAccount("newuser1");
        assertNotNull(a);
        assertEquals("Abc12345", a.password);
        boolean loggedIn = false;
        for (CloudState.Session s : home.state.sessions.values()) {
            loggedIn |= s.accountId.equals(a.id);
        }
        assertTrue(loggedIn);
    }

    @Test
    public void registerRefusesACodeThePlatformDidNotIssue() {
        Activity screen = fillRegister("newuser2");
        String code = LoginMethods.sentCode(home.state, "");
        Home.type(screen, R.id.phonecode, code.equals("1234") ? "4321" : "1234");
        Home.click(screen, R.id.phoneRegister_button);
        assertNull(home.state.findAccount("newuser2"));
        assertEquals(screen.getString(R.string.error_004), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findPasswordByPhoneSetsTheNewPassword() {
        home.state.findAccount("demo").phone = "13800000001";
        Activity judge = Home.open(JudgeAcountInfoActivity.class, "From", "Findpwd");
        Home.type(judge, R.id.judgeinfo_input, "13800000001");
        Home.click(judge, R.id.judgeinfo_sure);
        Intent next = Screens.await(3000);
        assertEquals(FindPwdActivity.class.getName(), next.getComponent().getClassName());
        Activity find = Screens.open(next);
        Home.type(find, R.id.findpwd_newpwd, "New@5678");
        Home.type(find, R.id.findpwd_confirmnewpwd, "New@5678");
        Home.type(find, R.id.findpwd_verifycode, LoginMethods.sentCode(home.state, "13800000001"));
        Home.click(find, R.id.findpwd_find);
        Home.until(() -> "New@5678".equals(home.state.findAccount("demo").password));
        assertEquals("New@5678", home.state.findAccount("demo").password);
        assertEquals(AutoLoginActivity.class.getName(), Screens.await(1000).getComponent().getClassName());
    }

    @Test
    public void bindPhoneWithTheCodeSentToIt() {
        CloudState.Account a = home.login("demo");
        Activity screen = Home.open(SetBindPhoneNumActivity.class, "From", "ChangePhone");
        Home.type(screen, R.id.bindphonenum_phone, "13900000002");
        Home.click(screen, R.id.bindphonenum_getcode);
        Home.type(screen, R.id.bindphonenum_verifycode, LoginMethods.sentCode(home.state, "13900000002"));
        Home.click(screen, R.id.bindphonenum_sure);
        Home.until(() -> "13900000002".equals(a.phone));
        assertEquals("13900000002", a.phone);
    }

    /** BindingActivity searches the LAN and hands on to SmartBindingActivity, which binds with the gateway password. */
    private Activity bindingScreen() {
        CloudState.Account a = home.login("demo");
        a.phone = "13800000001";
        BaseSharedPreferences.setString("phone", a.phone);
        Activity binding = Home.open(BindingActivity.class);
        Home.click(binding, R.id.button_binding);
        Intent next = Screens.await(5000);
        assertEquals(SmartBindingActivity.class.getName(), next.getComponent().getClassName());
        return Screens.open(next);
    }

    @Test
    public void searchAndBindTheGatewayToANewFamily() {
        Activity screen = bindingScreen();
        Home.type(screen, R.id.etwc_family_name, "Lake house");
        Home.type(screen, R.id.etwc_bind_psd, home.gateway.adminPassword);
        Home.click(screen, R.id.btn_ont_banding);
        Home.until(() -> BaseSharedPreferences.getString("bindONTList").contains(home.gateway.mac));
        CloudState.Gateway g = home.state.gateways.get(home.gateway.mac);
        assertEquals("Lake house", home.state.families.get(g.familyId).name);
        assertTrue(BaseSharedPreferences.getString("bindONTList").contains(home.gateway.mac));
        home.state.gateways.remove(home.gateway.mac);
    }

    @Test
    public void aWrongGatewayPasswordBindsNothing() {
        Activity screen = bindingScreen();
        Home.type(screen, R.id.etwc_family_name, "Lake house");
        Home.type(screen, R.id.etwc_bind_psd, "wrong-password");
        Home.click(screen, R.id.btn_ont_banding);
        assertNull(home.state.gateways.get(home.gateway.mac));
        assertEquals(screen.getString(R.string.ont_manage_password_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localLoginWithTheGatewayPassword() {
        Context app = RuntimeEnvironment.getApplication();
        NetworkUtils.bindSearch(app);
        Activity screen = Home.open(LoginLocalActivity.class);
        ((android.widget.EditText) screen.findViewById(R.id.login_password)).setText(home.gateway.adminPassword);
        Home.click(screen, R.id.login_button);
        Home.until(() -> !BaseSharedPreferences.getString("local_token").isEmpty());
        assertEquals(home.gateway.token, BaseSharedPreferences.getString("local_token"));
        assertTrue(Util.isNear(app));
        assertEquals("com.huawei.netopen.ont.onlinedevice.MyFamilyNetWorkActivity",
            Screens.await(1000).getComponent().getClassName());
    }

    @Test
    public void aGatewayOtherThanTheFamilysSwitchesNearModeOff() {
        Context app = RuntimeEnvironment.getApplication();
        Util.setConnectType(app, true);
        BaseSharedPreferences.setString("mac", home.gateway.mac);
        NetworkUtils.bindSearch(app);
        assertTrue(Util.isConectCurtenFamilyOnt(app));
        assertTrue(Util.isNear(app));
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
        Home.until(() -> home.state.pppoe.containsValue("pppoe001"));
        String familyId = null;
        for (CloudState.Family f : home.state.familiesOf(a)) {
            familyId = "Flat".equals(f.name) ? f.id : familyId;
        }
        assertEquals("pppoe001", home.state.pppoe.get(familyId));
    }

    @Test
    public void joinTheFamilyThatTheGatewayIsBoundTo() {
        CloudState.Account owner = home.state.addAccount("owner1", "Owner@123");
        CloudState.Family f = home.state.addFamily("Their home", owner);
        home.state.bindGateway(home.gateway.mac, f);
        CloudState.Account a = home.state.addAccount("guest1", "Guest@123");
        a.phone = "13700000003";
        home.login("guest1");
        BaseSharedPreferences.setString("phone", a.phone);
        Activity binding = Home.open(BindingActivity.class);
        Home.click(binding, R.id.button_binding);
        Intent next = Screens.await(5000);
        assertEquals(JoinFamilyActivity.class.getName(), next.getComponent().getClassName());
        Activity join = Screens.open(next);
        Home.type(join, R.id.joinfamily_inputontpwd, home.gateway.adminPassword);
        Home.click(join, R.id.joinfamily_join);
        Home.until(() -> f.members.contains(a.id));
        home.state.gateways.remove(home.gateway.mac);
        assertTrue(f.members.contains(a.id));
    }

    @Test
    public void theDeveloperPageSetsTheServerAddress() {
        BaseSharedPreferences.setString("SERVERIP", "");
        Activity screen = Home.open(TestDisplayMetricsActivity.class);
        Home.type(screen, R.id.edittext_ip, "127.0.0.1");
        Home.click(screen, R.id.to_default);
        assertEquals("127.0.0.1", BaseSharedPreferences.getString("SERVERIP"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoLoginCountsDownToTheLoginScreen() {
        Home.open(AutoLoginActivity.class);
        assertEquals(LoginActivity.class.getName(), Screens.await(12000).getComponent().getClassName());
    }
}

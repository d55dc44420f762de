package com.huawei.netopen.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.utils.NetworkUtils;
import com.huawei.netopen.common.utils.Util;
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

/** Gateway jobs through their screens: search and bind, local login, and the near-mode rule. */
@RunWith(RobolectricTestRunner.class)
public class GatewayJobsTest {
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
        Screens.run(3000);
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
}

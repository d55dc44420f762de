package com.huawei.netopen.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.user.UserManagerTpye;

import java.io.IOException;
import java.net.BindException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.CloudPlatform;
import standin.CloudState;

/** Leaves the app signed in to the cloud stand-in as LoginActivity does: the session and the current family in its preferences. */
public final class SignIn {
    private SignIn() {
    }

    /** Starts the cloud stand-in, waiting while another run on this machine holds its port. */
    public static CloudPlatform cloud(CloudState state) throws IOException, InterruptedException {
        for (int i = 0;; i++) {
            CloudPlatform cloud = new CloudPlatform(state);
            try {
                return cloud.start();
            } catch (BindException e) {
                cloud.stop();
                if (i == 600) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    public static CloudState.Session as(CloudState state, CloudState.Account a, CloudState.Family f) {
        CloudState.Session s = state.login(a);
        BaseSharedPreferences.setString("SERVERIP", "127.0.0.1");
        BaseSharedPreferences.setString("token", s.token);
        BaseSharedPreferences.setString("clientId", s.clientId);
        BaseSharedPreferences.setString("accountID", a.id);
        BaseSharedPreferences.setString("account", a.account);
        BaseSharedPreferences.setString("userAccount", a.account);
        BaseSharedPreferences.setString("nickName", a.nickName);
        BaseSharedPreferences.setString("phone", a.phone);
        BaseSharedPreferences.setString("familyID", f.id);
        BaseSharedPreferences.setString("familyName", f.name);
        BaseSharedPreferences.setString("familyState", f.state);
        BaseSharedPreferences.setString("isUserManger",
            (a.id.equals(f.adminId) ? UserManagerTpye.IS_SUPER : UserManagerTpye.IS_COMMON).getValue());
        return s;
    }

    /** Puts the phone on the home's Wi-Fi (Robolectric's part): mobile data off, the DHCP gateway 127.0.0.1. */
    public static void onHomeWifi() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }
}

package com.huawei.netopen.start;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.enums.user.UserManagerTpye;

import java.io.IOException;
import java.net.BindException;

import standin.CloudPlatform;
import standin.CloudState;

/** Leaves the app signed in to the cloud stand-in as LoginActivity does: the session and the current family in its preferences. */
public final class SignIn {
    private SignIn() {
    }

    /** Starts the cloud stand-in, waiting while another run on this machine holds its port. */
    public static CloudPlatform cloud(CloudState state) throws IOException, InterruptedException {
        // Attempts are counted from 0, so the port is tried 601 times, 500 ms apart, or about five
        // minutes, before the bind failure is rethrown.
        for (int i = 0;; i++) {
            // Each attempt builds a new platform, and the one that failed to bind is stopped
            // before the pause.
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

    /**
     * Logs the account in on the state, then stores the session's token and client id with the
     * account's and family's fields under the preference keys the app reads.
     */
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
        // The account is stored as super manager only when its id equals the family's admin id.
        BaseSharedPreferences.setString("isUserManger",
            (a.id.equals(f.adminId) ? UserManagerTpye.IS_SUPER : UserManagerTpye.IS_COMMON).getValue());
        return s;
    }
}

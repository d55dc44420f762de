package com.huawei.netopen.mobile.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.mobile.sdk.service.user.pojo.HwAuthInitParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;

/** What the SDK hands its callbacks (a result or an ActionException), in order, as a library caller receives it on the main looper. */
public final class Answers {
    private final List<Object> answers = new ArrayList<>();

    public <T> Callback<T> callback() {
        return new Callback<T>() {
            @Override
            public void handle(T result) {
                answers.add(result);
            }

            @Override
            public void exception(ActionException exception) {
                answers.add(exception);
            }
        };
    }

    /** The next answer, waiting up to 10 s while the main looper runs. */
    public Object next() throws InterruptedException {
        for (int i = 0; i < 1000 && answers.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return answers.remove(0);
    }

    /** Inits the SDK with the cloud stand-in and logs the account in, as a library caller does; the login's answer. */
    public LoginInfo login(String account, String password) throws Exception {
        HwAuthInitParam init = new HwAuthInitParam();
        init.setCtx(RuntimeEnvironment.getApplication());
        init.setNetopenServer("127.0.0.1");
        init.setPort(CloudPlatform.PORT);
        init.setLocale(Locale.getDefault());
        HwNetopenMobileSDK.initWithHwAuth(init, callback());
        next();
        LoginParam login = new LoginParam();
        login.setAccount(account);
        login.setPassword(SecurityUtils.encryptAESKey(password));
        HwNetopenMobileSDK.login(login, callback());
        return (LoginInfo) next();
    }
}

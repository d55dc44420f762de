package com.huawei.netopen.common.datacache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.huawei.netopen.common.application.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Login persists: the app layer stores the token encrypted and reads it back, and the SDK layer reads the same value. */
@RunWith(RobolectricTestRunner.class)
public class BaseSharedPreferencesTest {

    @Test
    public void tokenIsStoredEncryptedAndReadBackByBothLayers() {
        BaseSharedPreferences.setString("token", "tk-123");
        String stored = BaseApplication.getInstance().getSharedPreferences(BaseSharedPreferences.COMMON, Context.MODE_PRIVATE)
                .getString("token", null);
        assertNotNull(stored);
        assertNotEquals("tk-123", stored);
        assertEquals("tk-123", BaseSharedPreferences.getString("token"));
        assertEquals("tk-123", com.huawei.netopen.common.util.BaseSharedPreferences.getString("token"));
    }
}

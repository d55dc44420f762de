package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import static org.junit.Assert.assertEquals;

import com.huawei.netopen.common.util.SecurityUtils;
import com.huawei.netopen.mobile.sdk.Answers;
import com.huawei.netopen.mobile.sdk.HwNetopenMobileSDK;
import com.huawei.netopen.mobile.sdk.service.smarthome.IDeviceService;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SmartHomeDevice;
import com.huawei.netopen.mobile.sdk.service.user.pojo.HwAuthInitParam;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginInfo;
import com.huawei.netopen.mobile.sdk.service.user.pojo.LoginParam;
import com.huawei.netopen.start.SignIn;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;
import standin.SmartHomeMethods;

/** The SDK's smart-home device list as a library caller uses it: init, login, then the family gateway's devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
    private final Answers answers = new Answers();

    @Test
    public void aLoggedInCallerListsTheDevicesPlacedInTheFamilysRooms() throws Exception {
        CloudState state = new CloudState();
        CloudState.Account alice = state.addAccount("alice", "Alice@123");
        CloudState.Family home = state.addFamily("Home", alice);
        state.bindGateway("00:E0:FC:12:34:56", home);
        home.rooms.add("Kitchen");
        SmartHomeMethods.addDevice(home, "SN-LAMP", "Lamp", "Kitchen", "demo", "lamp");
        SmartHomeMethods.addDevice(home, "SN-PLUG", "Kettle plug", "Kitchen", "demo", "plug");
        SmartHomeMethods.addDevice(home, "SN-NEW", "Found sensor", "", "demo", "sensor");
        CloudPlatform cloud = SignIn.cloud(state);
        try {
            HwAuthInitParam init = new HwAuthInitParam();
            init.setCtx(RuntimeEnvironment.getApplication());
            init.setNetopenServer("127.0.0.1");
            init.setPort(CloudPlatform.PORT);
            init.setLocale(Locale.getDefault());
            HwNetopenMobileSDK.initWithHwAuth(init, answers.callback());
            answers.next();
            LoginParam login = new LoginParam();
            login.setAccount("alice");
            login.setPassword(SecurityUtils.encryptAESKey("Alice@123"));
            HwNetopenMobileSDK.login(login, answers.callback());
            String gateway = ((LoginInfo) answers.next()).getGatewayInfoList().get(0).getDeviceId();

            HwNetopenMobileSDK.getService(IDeviceService.class).getDeviceList(gateway, answers.callback());
            @SuppressWarnings("unchecked")
            List<SmartHomeDevice> devices = (List<SmartHomeDevice>) answers.next();
            assertEquals(2, devices.size());
            assertEquals("Lamp", devices.get(0).getName());
            assertEquals("Kettle plug", devices.get(1).getName());
            assertEquals("Kitchen", devices.get(1).getRoomName());
        } finally {
            cloud.stop();
        }
    }
}

/*
 * Exercises the SDK's device and scene services through Answers, against a CloudPlatform started
 * by SignIn.cloud. The family's rooms, devices and scenes live in CloudState and SmartHomeMethods.
 * Each server test fills the family first and calls login() last, because login() binds the
 * gateway and starts the server. The scene test then checks that the app's own scene screen shows
 * what the SDK changed. The remaining tests pass SceneMeta and PluginListItem through a Parcel and
 * build devices with Products.createDevice.
 */
package com.huawei.netopen.mobile.sdk.impl.service.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.utils.Util;
import com.huawei.netopen.mobile.sdk.Answers;
import com.huawei.netopen.mobile.sdk.HwNetopenMobileSDK;
import com.huawei.netopen.mobile.sdk.plugin.model.Alarm;
import com.huawei.netopen.mobile.sdk.plugin.model.Device;
import com.huawei.netopen.mobile.sdk.plugin.model.DeviceClass;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Product;
import com.huawei.netopen.mobile.sdk.plugin.model.product.Products;
import com.huawei.netopen.mobile.sdk.service.smarthome.IDeviceService;
import com.huawei.netopen.mobile.sdk.service.smarthome.ISceneService;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.ExecuteSceneResult;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.PluginListItem;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SceneMeta;
import com.huawei.netopen.mobile.sdk.service.smarthome.pojo.SmartHomeDevice;
import com.huawei.netopen.smarthome.smartdevice.SmartSceneIndexActivity;
import com.huawei.netopen.start.Screens;
import com.huawei.netopen.start.SignIn;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudPlatform;
import standin.CloudState;
import standin.SmartHomeMethods;

/** The SDK's smart-home services as a library caller uses them: init, login, then the family gateway's devices and scenes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceTest {
    private final Answers answers = new Answers();
    private final CloudState state = new CloudState();
    private final CloudState.Account alice = state.addAccount("alice", "Alice@123");
    /**
     * Fields initialize in order, so alice exists before home takes her as its admin; each test
     * starts from fresh state.
     */
    private final CloudState.Family home = state.addFamily("Home", alice);
    /**
     * Set only by login(); it stays null in the tests that never start a server, which is why
     * stopCloud checks it.
     */
    private CloudPlatform cloud;

    @Test
    public void aLoggedInCallerListsTheDevicesPlacedInTheFamilysRooms() throws Exception {
        home.rooms.add("Kitchen");
        // Two devices are placed in the Kitchen and one has an empty room; only the two placed
        // ones are expected in the list.
        SmartHomeMethods.addDevice(home, "SN-LAMP", "Lamp", "Kitchen", "demo", "lamp");
        SmartHomeMethods.addDevice(home, "SN-PLUG", "Kettle plug", "Kitchen", "demo", "plug");
        SmartHomeMethods.addDevice(home, "SN-NEW", "Found sensor", "", "demo", "sensor");
        String gateway = login();

        HwNetopenMobileSDK.getService(IDeviceService.class).getDeviceList(gateway, answers.callback());
        @SuppressWarnings("unchecked")
        List<SmartHomeDevice> devices = (List<SmartHomeDevice>) answers.next();
        assertEquals(2, devices.size());
        // The list keeps the order in which the devices were added.
        assertEquals("Lamp", devices.get(0).getName());
        assertEquals("Kettle plug", devices.get(1).getName());
        assertEquals("Kitchen", devices.get(1).getRoomName());
    }

    @Test
    public void aCallerRunsRenamesAndDeletesScenesAndTheAppListsTheChanges() throws Exception {
        JSONObject lamp = SmartHomeMethods.addDevice(home, "SN-LAMP", "Lamp", "", "demo", "lamp");
        // Ids come from the list size before each add, so 1, 2, 3. Names are stored hex-encoded,
        // so the SDK must decode them.
        for (String name : new String[] {"Evening", "Morning", "Night"}) {
            // a manual scene as the kernel keeps it, which turns the lamp on
            home.scenes.add(new JSONObject().put("id", String.valueOf(home.scenes.size() + 1)).put("name", Util.hexEncode(name))
                .put("enable", "true").put("eventList", new JSONArray().put(new JSONObject().put("description", "")
                    .put("deviceList", new JSONArray()).put("parameter", new JSONObject())))
                .put("actionList", new JSONArray().put(new JSONObject().put("device", "SN-LAMP").put("deviceClass", "switch")
                    .put("name", "turnOn").put("description", ""))));
        }
        String gateway = login();
        ISceneService service = HwNetopenMobileSDK.getService(ISceneService.class);
        service.getSceneList(gateway, answers.callback());
        @SuppressWarnings("unchecked")
        List<SceneMeta> scenes = (List<SceneMeta>) answers.next();
        // The first scene's id is expected to be the decoded name Evening, not the stored id 1.
        assertEquals("Evening", scenes.get(0).getSceneId());

        // Running the first scene applies its turnOn action to the lamp's JSON in the server
        // state, so the object addDevice returned now reads on.
        service.executeScene(gateway, scenes.get(0), answers.callback());
        assertTrue(((ExecuteSceneResult) answers.next()).isSuccess());
        assertEquals("on", lamp.getJSONObject("switch").getString("state"));
        // The second scene is renamed to Breakfast and the third is deleted. Their answers are
        // awaited but not checked; the screen check below covers them.
        scenes.get(1).setName("Breakfast");
        service.modifyScene(gateway, scenes.get(1), answers.callback());
        answers.next();
        service.deleteScene(gateway, scenes.get(2), answers.callback());
        answers.next();

        // The app itself signs in, with the gateway's MAC in preferences, and opens the scene
        // index. It waits until Breakfast shows, then requires Evening and Breakfast and neither
        // Morning nor Night.
        SignIn.as(state, alice, home);
        BaseSharedPreferences.setString("mac", "00:E0:FC:12:34:56");
        Activity screen = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SmartSceneIndexActivity.class));
        Screens.until(() -> Screens.texts(screen).contains("Breakfast"));
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.contains("Evening") && texts.contains("Breakfast"));
        assertFalse(texts.toString(), texts.contains("Morning") || texts.contains("Night"));
    }

    @Test
    public void aSceneWithoutActionsPassesThroughAParcel() {
        SceneMeta scene = new SceneMeta();
        // Only the name is set, so the scene's actions stay unset; writing and reading must still
        // succeed.
        scene.setName("Evening");
        Parcel parcel = Parcel.obtain();
        scene.writeToParcel(parcel, 0);
        // Rewinds so that createFromParcel reads from the start of what writeToParcel wrote.
        parcel.setDataPosition(0);
        assertEquals("Evening", SceneMeta.CREATOR.createFromParcel(parcel).getName());
    }

    @Test
    public void aDeviceOfAProductKeepsTheAlarmsProperties() {
        // The alarm defines a level property; the value set through the device must be readable
        // through the same alarm and property names.
        Alarm lowBattery = new Alarm("lowBattery", "Low battery");
        lowBattery.getProperties().put("level", new Property("level"));
        DeviceClass sensor = new DeviceClass();
        // The class's own property map is empty, so the alarm's level is the only property
        // involved.
        sensor.setProperties(new HashMap<String, Property>());
        sensor.setAlarms(Collections.singletonMap("lowBattery", lowBattery));
        Device device = deviceOf("demoSensor", "sensor", sensor);
        device.setAlarmValue("lowBattery", "level", "5");
        assertEquals("5", device.getAlarmValue("lowBattery", "level"));
    }

    @Test
    public void aDeviceOfAProductWhoseClassHasNoAlarmsKeepsItsProperties() {
        // A class with properties but no alarms set; the device must still get the state property.
        DeviceClass switchClass = new DeviceClass();
        switchClass.setProperties(Collections.singletonMap("state", new Property("state")));
        Device device = deviceOf("demoPlug", "switch", switchClass);
        assertTrue(device.getProperties().containsKey("state"));
    }

    /** A device made by Products.createDevice from a product with one device class. */
    private static Device deviceOf(String productName, String className, DeviceClass deviceClass) {
        // Wraps the class in a product, and the product in a Products registry under the same
        // name, which createDevice looks up; the device's serial is SN1.
        Product product = new Product();
        product.setName(productName);
        product.setDeviceClasses(Collections.singletonMap(className, deviceClass));
        Products products = new Products();
        products.setProducts(Collections.singletonMap(productName, product));
        return products.createDevice(productName, "SN1");
    }

    @Test
    public void aPlugInWithoutAnIconPassesThroughAParcel() {
        // Only the plug-in name is set; the icon stays unset.
        PluginListItem item = new PluginListItem();
        item.setPluginName("demo_plugin");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals("demo_plugin", PluginListItem.CREATOR.createFromParcel(parcel).getPluginName());
    }

    /** Starts the cloud stand-in with the family's gateway bound, inits the SDK and logs alice in; the gateway's id. */
    private String login() throws Exception {
        // The gateway is bound before the server starts, so the login's gateway list holds it; the
        // first entry's device id is what the services take.
        state.bindGateway("00:E0:FC:12:34:56", home);
        cloud = SignIn.cloud(state);
        return answers.login("alice", "Alice@123").getGatewayInfoList().get(0).getDeviceId();
    }

    @After
    public void stopCloud() {
        // The server exists only if login() ran.
        if (cloud != null) {
            cloud.stop();
        }
    }
}

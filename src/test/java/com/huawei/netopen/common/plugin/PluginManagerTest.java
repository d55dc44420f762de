/*
 * Tests, under Robolectric, how PluginManager reads a plug-in that sits unzipped in the family's
 * plug-in directory, and how devices built from products keep their properties and alarms.
 * Plug-ins get there in one of two ways: installDemoPlugin copies a tree from the stubs folder,
 * and download drives UpgradeVersionService through upgrade and waits for its completion
 * broadcast. Both then clear the manager's cached plug-ins so that the next read parses the files
 * on disk. Tests share the PluginManager singleton and the "familyID" preference, so each one sets
 * the family before it reads.
 */
package com.huawei.netopen.common.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.huawei.netopen.common.datacache.BaseSharedPreferences;
import com.huawei.netopen.common.entity.RenderedActionInfo;
import com.huawei.netopen.common.entity.UpgradeModel;
import com.huawei.netopen.common.plugin.model.Alarm;
import com.huawei.netopen.common.plugin.model.Device;
import com.huawei.netopen.common.plugin.model.DeviceClass;
import com.huawei.netopen.common.plugin.model.product.Product;
import com.huawei.netopen.common.plugin.model.product.Products;
import com.huawei.netopen.common.service.UpgradeVersionService;
import com.huawei.netopen.device.util.DeviceResolveUtil;
import com.huawei.netopen.mobile.sdk.plugin.model.Property;
import com.huawei.netopen.mobile.sdk.plugin.model.app.App;
import com.huawei.netopen.mobile.sdk.plugin.model.app.CardWidgest;
import com.huawei.netopen.start.Screens;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PluginMethods;

/** The app reads a plug-in that it has unzipped: its apps, card widgets, products and texts. */
@RunWith(RobolectricTestRunner.class)
public class PluginManagerTest {

    /**
     * Puts the stand-in plug-in (stubs/plugin/demo_plugin) where the app unzips the family's plug-ins,
     * for the tests that run no cloud stand-in to download it from (its download is {@link #download}'s).
     */
    public static File installDemoPlugin() throws IOException {
        // The family is set before the plug-in directory is looked up, so
        // findsNothingWithoutPluginsOrForOtherProducts can switch back to family1 from a family
        // without plug-ins just by calling this.
        BaseSharedPreferences.setString("familyID", "family1");
        Path source = Paths.get("stubs/plugin/demo_plugin");
        Path target = Paths.get(PluginManager.getPluginDir(), "demo_plugin");
        // Files.walk lists a directory before its contents, so each directory is created before
        // any file is copied into it; try-with-resources closes the stream and its open directory
        // handles.
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // The source root relativizes to an empty path and resolves to target itself; for
                // example, stubs/plugin/demo_plugin/www/index.html maps to
                // <pluginDir>/demo_plugin/www/index.html.
                Path to = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    // REPLACE_EXISTING lets later installs overwrite files left by earlier tests,
                    // including the XML that aSmartDevicesRenderedActionNamesTheClassThatDefinesIt
                    // rewrites.
                    Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // Without this, the manager would go on serving the plug-ins it parsed before the copy,
        // which may be an empty list.
        PluginManager.getInstance().clearCatchedPlugin();
        return target.toFile();
    }

    /**
     * Installs a plug-in of the running cloud stand-in for the signed-in family as the app's start does:
     * UpgradeVersionService downloads it from the address that the platform lists and unzips it.
     */
    public static File download(String name) {
        // The address depends on the current family, so "familyID" must be set before calling; the
        // broadcast that upgrade returns is dropped, so a failed download still returns the
        // directory.
        upgrade(name, PluginMethods.url(name, BaseSharedPreferences.getString("familyID")));
        PluginManager.getInstance().clearCatchedPlugin();
        return new File(PluginManager.getPluginDir(), name);
    }

    /** Has UpgradeVersionService install the plug-in from the address, and returns its broadcast of the end. */
    private static Intent upgrade(String name, String url) {
        // The service reads each plug-in as a map with "symbolicName" and "url";
        // aPlugInWithoutAnAddressEndsTheDownloadsAsFailed reads the same key back from
        // "failPlugin".
        HashMap<String, String> plugin = new HashMap<String, String>();
        plugin.put("symbolicName", name);
        plugin.put("url", url);
        UpgradeModel model = new UpgradeModel();
        model.setPhoneUpdate(true);
        model.setPhonePluginList(new ArrayList<HashMap<String, String>>(Collections.singletonList(plugin)));
        Application app = RuntimeEnvironment.getApplication();
        // As in Android's lifecycle, create runs before startCommand, here with flags 0 and start
        // id 1.
        Robolectric.buildService(UpgradeVersionService.class, new Intent(app, UpgradeVersionService.class)
            .putExtra("UpgradeModel", model)).create().startCommand(0, 1);
        // it reports the end once the plug-in is unzipped
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // At most 100 rounds of Screens.run(100) are tried; if the completion broadcast never
        // comes, the loop just ends and upgrade returns null instead of failing.
        for (int i = 0; i < 100 && sent.stream().noneMatch(b -> "ont.version.plugin.upgrade.complete".equals(b.getAction())); i++) {
            Screens.run(100);
        }
        return sent.stream().filter(b -> "ont.version.plugin.upgrade.complete".equals(b.getAction())).findFirst().orElse(null);
    }

    @Test
    public void readsAnUnzippedPlugin() throws IOException {
        File dir = installDemoPlugin();
        PluginManager manager = PluginManager.getInstance();

        List<App> apps = manager.getSmartApps();
        assertEquals(1, apps.size());
        assertEquals("Demo plug", apps.get(0).getTitle());
        assertTrue(apps.get(0).getEntry().endsWith("demo_plugin/www/index.html"));
        assertEquals("demo_plugin", manager.getSymblicNameByPagePath("file://" + apps.get(0).getEntry()));
        CardWidgest widget = manager.getPluginList().get(0).getApps().getWidgets().get(0);
        assertEquals("demoWidget", widget.getName());
        assertTrue(widget.getWidgestPath().endsWith("demo_plugin/www/widget.html"));

        Product product = manager.getSmartHomeProduct("demo", "demoPlug");
        DeviceClass plug = product.getDeviceClasses().get("switch");
        // Comparing sets checks which actions exist regardless of the order in which they are
        // declared.
        assertEquals(new HashSet<>(Arrays.asList("turnOn", "turnOff")), plug.getActions().keySet());
        assertEquals("On", plug.getProperties().get("state").getEnumList().get(0).getTitle());
        assertTrue(plug.getView().getDeviceControlEntry().endsWith("demo_plugin/www/control.html"));
        // the online and offline alarms of the shared "common" class reach every product
        assertTrue(product.getDefaultClass().getAlarms().containsKey("DEVICE_ONLINE"));

        // on install the app puts its public script where the plug-in's XML asks for it
        PluginUtils.replacePublicjs(dir.getPath());
        // A length above zero shows the script was written with content, not just created empty.
        assertTrue(new File(dir, "www/js/hw_plugin_public.js").length() > 0);
    }

    @Test
    public void aDeviceOfAProductKeepsTheAlarmsProperties() {
        Alarm lowBattery = new Alarm("lowBattery", "Low battery");
        // The property is registered on the alarm, so setAlarmValue has a "level" slot to fill on
        // the device that createDevice builds.
        lowBattery.getProperties().put("level", new Property("level"));
        DeviceClass sensor = new DeviceClass();
        // An empty, non-null property map keeps the class's own properties out of the way, so the
        // test checks alarm properties alone.
        sensor.setProperties(new HashMap<String, Property>());
        sensor.setAlarms(Collections.singletonMap("lowBattery", lowBattery));
        Device device = deviceOf("demoSensor", "sensor", sensor);
        device.setAlarmValue("lowBattery", "level", "5");
        assertEquals("5", device.getAlarmValue("lowBattery", "level"));
    }

    @Test
    public void aDeviceOfAProductWhoseClassHasNoAlarmsKeepsItsProperties() {
        DeviceClass switchClass = new DeviceClass();
        // No alarms are set on this class, unlike the previous test, so the device is built from a
        // class whose alarms are left as DeviceClass's default.
        switchClass.setProperties(Collections.singletonMap("state", new Property("state")));
        Device device = deviceOf("demoPlug", "switch", switchClass);
        assertTrue(device.getProperties().containsKey("state"));
    }

    @Test
    public void aSmartDevicesRenderedActionNamesTheClassThatDefinesIt() throws Exception {
        File dir = installDemoPlugin();
        // the plug's "turn on" is its button while it is off; the plug's product names no actions of its own
        Path classes = dir.toPath().resolve("META-INF/standard-device-classes.xml");
        // An exact text replacement adds the rendered condition; if the XML does not contain that
        // text, nothing changes and the assertions below fail.
        Files.write(classes, new String(Files.readAllBytes(classes), StandardCharsets.UTF_8)
            .replace("<action name=\"turnOn\" title=\"action_on\"/>",
                "<action name=\"turnOn\" title=\"action_on\" rendered=\"{state == 'off'}\"/>")
            .getBytes(StandardCharsets.UTF_8));
        // The cache is cleared so that the edited XML is parsed and not a copy read earlier.
        PluginManager.getInstance().clearCatchedPlugin();
        // Brand "demo" and productName "demoPlug" select the same product that
        // readsAnUnzippedPlugin loads; the device is reported online.
        JSONArray devices = new JSONArray().put(new JSONObject().put("basic", new JSONObject()
            .put("sn", "SN1").put("brand", "demo").put("productName", "demoPlug").put("status", "online")));

        // The first rendered action must be turnOn and must name "switch", the class that declares
        // it, because the product itself declares no actions.
        List<RenderedActionInfo> actions = DeviceResolveUtil.resolveSmartData(devices).get(0).getRenderedActions();
        assertEquals("turnOn", actions.get(0).getName());
        assertEquals("switch", actions.get(0).getClassName());
    }

    /** A device made by Products.createDevice from a product with one device class. */
    private static Device deviceOf(String productName, String className, DeviceClass deviceClass) {
        Product product = new Product();
        product.setName(productName);
        product.setDeviceClasses(Collections.singletonMap(className, deviceClass));
        Products products = new Products();
        products.setProducts(Collections.singletonMap(productName, product));
        // createDevice looks the product up by the same name it was stored under, with serial
        // number SN1.
        return products.createDevice(productName, "SN1");
    }

    @Test
    public void findsNothingWithoutPluginsOrForOtherProducts() throws IOException {
        // Clearing after the family switch stops plug-ins read for an earlier family from
        // answering these calls.
        BaseSharedPreferences.setString("familyID", "familyWithoutPlugins");
        PluginManager.getInstance().clearCatchedPlugin();
        assertTrue(PluginManager.getInstance().getPluginList().isEmpty());
        assertTrue(PluginManager.getInstance().getSmartApps().isEmpty());

        installDemoPlugin();
        // Neither a different brand nor a different product name matches, and each gives null.
        assertNull(PluginManager.getInstance().getSmartHomeProduct("other", "demoPlug"));
        assertNull(PluginManager.getInstance().getSmartHomeProduct("demo", "otherProduct"));
        // A page outside every plug-in yields an empty string rather than null.
        assertEquals("", PluginManager.getInstance().getSymblicNameByPagePath("file:///elsewhere/index.html"));
    }

    @Test
    public void aPlugInWithoutAnAddressEndsTheDownloadsAsFailed() {
        BaseSharedPreferences.setString("familyID", "family1");
        // An empty address is passed; the service still broadcasts the end of the run, with
        // download 1 of 1.
        Intent end = upgrade("demo_plugin", "");
        assertNotNull("the end of the downloads is reported", end);
        assertEquals(1, end.getIntExtra("current", 0));
        assertEquals(1, end.getIntExtra("all", 0));
        // "failPlugin" holds the failed plug-ins as a list of maps shaped like the one that
        // upgrade builds.
        List<?> failed = (List<?>) end.getSerializableExtra("failPlugin");
        assertEquals("demo_plugin", ((Map<?, ?>) failed.get(0)).get("symbolicName"));
    }
}

/*
 * Drives the add-device flow with Robolectric from the brand list through the type list to the
 * plug-in's guide page, then checks that a scan started from that page returns its result to the
 * page. The scan is started through the page's JavaScript bridge, which opens the capture screen.
 * The test writes a QR image of the device code where that screen reads its preview, and waits
 * until the screen finishes. It then hands the scanner's result to the guide screen, which answers
 * the page by loading a `javascript:` URL that calls the page's success callback.
 */
package com.huawei.netopen.smarthome.smartdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.plugin.PluginManagerTest;
import com.huawei.netopen.main.MyCaptureActivity;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plug-in's install guide, opened from the brand and type lists, and its code scan. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceGuideTest {
    @Test
    public void theGuideOfTheChosenTypeScansTheDevicesCodeForItsPage() throws Exception {
        // The demo plug-in is installed before any screen opens, so the type list can offer "Demo
        // plug" and the guide page exists in the plug-in's folder.
        PluginManagerTest.installDemoPlugin();
        Activity brands = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AddDeviceManufacturerListActivity.class));
        brands.findViewById(R.id.nextBtn).performClick();
        Activity types = Screens.next(1000);
        SmartHomeJobsTest.pickType(types, "Demo plug");
        types.findViewById(R.id.nextBtn).performClick();
        Activity guide = Screens.next(1000);
        assertTrue(guide instanceof AddDeviceGuideActivity);
        WebView page = (WebView) guide.findViewById(R.id.wv_add_device_guide);
        // The guide loads the plug-in's own `guide.html` from its `www` folder.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("demo_plugin/www/guide.html"));

        // the page's Scan button asks the bridge to scan; the scanner sees the device's code
        ((AppJSBridge) shadowOf(page).getJavascriptInterface("AppJSBridge")).scan("onCode", "onCancel");
        // `Screens.await` returns the intent that the bridge's scan call started; it is kept so
        // the result can be matched to it later.
        Intent scanning = Screens.await(1000);
        assertEquals(MyCaptureActivity.class.getName(), scanning.getComponent().getClassName());
        Activity scanner = Screens.open(scanning);
        showToTheCamera(scanner, "SN:DEMO-0007");
        // Polls in 100 ms steps for at most 20 steps (about 2 s) while the scanner reads the
        // frame, decodes it and finishes itself.
        for (int i = 0; i < 20 && !scanner.isFinishing(); i++) {
            Screens.run(100);
        }
        // Robolectric does not route results between screens, so the scanner's result code and
        // intent are handed to the guide by hand, as `onActivityResult` would receive them.
        shadowOf(guide).receiveResult(scanning, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript: onCode("));
        // The callback's JSON carries both the decoded text and the code format, which matches the
        // `QR_CODE` format used to encode the image.
        assertTrue(url, url.contains("\"text\":\"SN:DEMO-0007\"") && url.contains("\"format\":\"QR_CODE\""));
    }

    /** Puts a QR code of the text in front of the scanner's camera (its preview frame). */
    private static void showToTheCamera(Activity scanner, String text) throws Exception {
        // A 120 × 120 matrix, one entry per pixel of the frame written below.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 120, 120);
        ByteArrayOutputStream pgm = new ByteArrayOutputStream();
        // The header of a binary greyscale PGM: `P5`, then width and height, then the maximum grey
        // value 255. It is followed by one byte per pixel in row order, 0 (black) for a set module
        // and 255 (white) otherwise.
        pgm.write(("P5\n120 120\n255\n").getBytes(StandardCharsets.US_ASCII));
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                pgm.write(qr.get(x, y) ? 0 : 255);
            }
        }
        File dir = new File(scanner.getFilesDir(), "camera");
        // The folder may not exist yet, and `Files.write` does not create parent folders.
        dir.mkdirs();
        Files.write(new File(dir, "preview.pgm").toPath(), pgm.toByteArray());
    }
}

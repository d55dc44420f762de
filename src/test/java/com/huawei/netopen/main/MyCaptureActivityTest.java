/*
 * Runs the scanning screen with Robolectric under a plain Application and feeds it a camera frame
 * as a file. It first checks that the screen keeps scanning while there is no frame. It then
 * encodes a QR code with ZXing, writes it as a binary greyscale PGM named preview.pgm in the
 * camera folder under the app's files dir, and idles the main looper for one second so the screen
 * picks the file up. The screen must then finish with RESULT_OK and return the decoded text and
 * the format name.
 */
package com.huawei.netopen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The plain Application in Config keeps the app's own application start-up from running for this
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyCaptureActivityTest
{
    @Test
    public void scansTheCodeInTheCameraFrameAndReturnsTextAndFormat() throws Exception
    {
        ActivityController<MyCaptureActivity> controller = Robolectric.buildActivity(MyCaptureActivity.class).setup();
        MyCaptureActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // nothing in front of the camera: still scanning
        assertFalse(activity.isFinishing());

        // A 120 by 120 matrix holding the serial text, where true marks a dark module.
        BitMatrix qr = new QRCodeWriter().encode("SN:ZB-0042", BarcodeFormat.QR_CODE, 120, 120);
        ByteArrayOutputStream pgm = new ByteArrayOutputStream();
        // The P5 header gives width, height and a maximum grey of 255 in ASCII; one byte per pixel
        // follows, row by row.
        pgm.write(("P5\n" + qr.getWidth() + " " + qr.getHeight() + "\n255\n").getBytes(StandardCharsets.US_ASCII));
        for (int y = 0; y < qr.getHeight(); y++)
        {
            for (int x = 0; x < qr.getWidth(); x++)
            {
                // Dark modules become 0, black, and light ones 255, white.
                pgm.write(qr.get(x, y) ? 0 : 255);
            }
        }
        File dir = new File(activity.getFilesDir(), "camera");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "preview.pgm")))
        {
            out.write(pgm.toByteArray());
        }
        // Advancing the looper by one second gives the screen's scanning time to read the file.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("SN:ZB-0042", result.getStringExtra("result"));
        assertEquals("QR_CODE", result.getStringExtra("format"));
    }
}

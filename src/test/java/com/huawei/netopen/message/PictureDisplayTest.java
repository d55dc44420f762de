/*
 * Checks that a picture a plug-in page asks for through AppJSBridge opens in
 * PictureDisplayActivity, shows in its image view, and that a touch finishes that screen. The test
 * writes a real 40 by 30 PNG under the SD path and passes its path to openStorageImageViewer. It
 * then takes the next started activity from Screens and runs the scheduler until the picture's
 * drawable is set, before touching the screen.
 */
package com.huawei.netopen.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.huawei.netopen.common.entity.AppJSBridge;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.sc.R;
import com.huawei.netopen.start.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** A picture a plug-in page names opens full screen, and a tap closes it (PictureDisplayActivity). */
@RunWith(RobolectricTestRunner.class)
public class PictureDisplayTest {
    @Test
    public void aPictureShowsFullScreenAndATapClosesIt() throws Exception {
        File file = new File(FileUtil.getSDPath(), "door.png");
        // The parent folders are created first so the write does not fail on a fresh sandbox; the
        // 40-pixel width set here is what the width assertion checks later.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity page = Robolectric.setupActivity(Activity.class);
        // a plug-in page's call to the JS bridge, for a picture in the family's storage
        new AppJSBridge(page, null, null, null).openStorageImageViewer("CLOUD", file.getPath(), "", "");
        Activity picture = Screens.next(2000);
        assertEquals(PictureDisplayActivity.class, picture.getClass());
        ImageView shown = (ImageView) picture.findViewById(R.id.img_picture).findViewById(R.id.iv_smart);
        // The picture is set on the view only after some delay, so the loop runs the scheduler in
        // 100 ms steps, at most 20 times (about 2 s), and stops as soon as a drawable appears.
        for (int i = 0; i < 20 && shown.getDrawable() == null; i++) {
            Screens.run(100);
        }
        assertNotNull(shown.getDrawable());
        assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is expected to finish the screen on its own; no
        // ACTION_UP follows.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(picture.isFinishing());
    }
}

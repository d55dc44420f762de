package com.huawei.netopen.start;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

/**
 * Native graphics for a test (Touch): decodes a picture file through a plain stream, as
 * decodeStream does, since the platform's own file path closes its descriptor through internals
 * that this JVM keeps closed to Robolectric.
 */
@Implements(BitmapFactory.class)
public class FileBitmaps extends ShadowNativeBitmapFactory {
    @Implementation
    protected static Bitmap decodeFile(String pathName, BitmapFactory.Options opts) {
        try (InputStream in = new FileInputStream(pathName)) {
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        }
    }
}

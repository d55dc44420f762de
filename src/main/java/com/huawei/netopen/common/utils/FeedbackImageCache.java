/*
 * Provides a single shared instance, created lazily through a holder class, whose max counter and
 * drr string list are shared by every caller of getInstance; cleanBimp resets both together. It
 * also has a static helper that decodes an image file scaled down by a power of two so that
 * neither side exceeds 1000 pixels.
 */
package com.huawei.netopen.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.huawei.netopen.common.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * FeedbackImageCache
 */
public final class FeedbackImageCache {
    private static final String TAG = FeedbackImageCache.class.getName();

    private static final class FeedbackImageCacheInstance {
        private static final FeedbackImageCache INSTANCE = new FeedbackImageCache();
    }

    private int max = 0;

    /**
     * setDrr stores the caller's list itself, so later changes to that list show through getDrr
     * and are cleared by cleanBimp.
     */
    private List<String> drr = new ArrayList<>();

    private FeedbackImageCache() {
    }

    /**
     * getInstance
     *
     * @return INSTANCE
     */
    public static FeedbackImageCache getInstance() {
        return FeedbackImageCacheInstance.INSTANCE;
    }

    /**
     * revitionImageSize
     *
     * @param path path
     * @return bitmap
     */
    public static Bitmap revitionImageSize(String path) {
        Bitmap bitmap = null;
        int bScale;
        BufferedInputStream bufferedInputStream = null;
        try {
            BitmapFactory.Options options;
            bufferedInputStream =
                new BufferedInputStream(new FileInputStream(new File(path)));
            options = new BitmapFactory.Options();
            // The first pass decodes bounds only, filling outWidth and outHeight without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(bufferedInputStream, null, options);
            int i = 0;
            // smallest power-of-two shift that brings both sides within 1000 pixels
            for (; options.outWidth >> i > 1000 || options.outHeight >> i > 1000; i++) {
            }
            // Example: a 3000 x 2000 image needs i = 2 (750 x 500), so inSampleSize becomes 4.
            bScale = i;
            // The stream is reopened because the bounds pass has already consumed it.
            FileUtil.closeIoStream(bufferedInputStream);
            bufferedInputStream = new BufferedInputStream(new FileInputStream(new File(path)));
            options.inSampleSize = (int) Math.pow(2.0, bScale);
            options.inJustDecodeBounds = false;
            bitmap =
                BitmapFactory.decodeStream(bufferedInputStream, null, options);
        } catch (FileNotFoundException fileNotFoundException) {
            Logger.info(TAG, "FileNotFoundException", fileNotFoundException);
            fileNotFoundException.printStackTrace();
        } finally {
            FileUtil.closeIoStream(bufferedInputStream);
        }
        // Null when the file is missing or cannot be decoded.
        return bitmap;
    }

    /**
     * cleanBimp
     */
    public void cleanBimp() {
        this.setMax(0);
        this.getDrr().clear();
    }

    /**
     * getter method
     *
     * @return the drr
     */
    public List<String> getDrr() {
        return drr;
    }

    /**
     * setter method
     *
     * @param drr the drr to set
     */
    public void setDrr(List<String> drr) {
        this.drr = drr;
    }

    /**
     * getter method
     *
     * @return the max
     */
    public int getMax() {
        return max;
    }

    /**
     * setter method
     *
     * @param max the max to set
     */
    public void setMax(int max) {
        this.max = max;
    }
}

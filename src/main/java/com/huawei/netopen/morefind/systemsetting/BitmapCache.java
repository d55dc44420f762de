/*
 * Caches decoded bitmaps by file path as soft references in a concurrent map, so the garbage
 * collector can reclaim them when memory runs low. displayBmp serves a cache hit directly on the
 * calling thread. On a miss it blanks the view and decodes on a new thread: the thumbnail first,
 * then a downsampled source image, then a placeholder drawable. It stores the result and posts the
 * callback through a Handler that binds to the looper of the thread that built the instance, so
 * construct the cache on the UI thread. revitionImageSize reads the file twice, once for its
 * bounds and once to decode with a power-of-two sample size.
 */
package com.huawei.netopen.morefind.systemsetting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.huawei.netopen.common.application.BaseApplication;
import com.huawei.netopen.common.log.Logger;
import com.huawei.netopen.common.utils.FileUtil;
import com.huawei.netopen.sc.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BitmapCache
{
    private Handler handler = new Handler();
    
    private final String TAG = BitmapCache.class.getName();
    
    public interface ImageCallback
    {
        void imageLoad(ImageView iv, Bitmap bImage, Object... params);
    }
    
    /**
     * A cleared soft reference leaves its key in place, so containsKey can be true while get()
     * yields null; displayBmp treats that as a miss.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    
    public void put(String url, Bitmap bitmap)
    {
        // Empty keys and null bitmaps are ignored, so the map never holds a null reference.
        if (!TextUtils.isEmpty(url) && bitmap != null)
        {
            imageCache.put(url, new SoftReference<Bitmap>(bitmap));
        }
    }
    
    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath, final ImageCallback callback)
    {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath))
        {
            Logger.error(TAG, "no paths pass in");
            return;
        }
        
        final String pathAsKey;
        final boolean isTakePhoto;
        // The thumbnail path wins as the cache key whenever both paths are given.
        if (!TextUtils.isEmpty(thumbPath))
        {
            isTakePhoto = true;
            pathAsKey = thumbPath;
        }
        else if (!TextUtils.isEmpty(sourcePath))
        {
            isTakePhoto = false;
            pathAsKey = sourcePath;
        }
        else
        {
            return;
        }
        
        if (imageCache.containsKey(pathAsKey))
        {
            // 从缓存中获取
            SoftReference<Bitmap> softReference = imageCache.get(pathAsKey);
            Bitmap bmp = softReference.get();
            // A reference the collector has cleared falls through to the reload path below.
            if (bmp != null)
            {
                if (null != callback)
                {
                    // The callback always receives sourcePath, even when the cache key was
                    // thumbPath.
                    callback.imageLoad(iv, bmp, sourcePath);
                }
                iv.setImageBitmap(bmp);
                return;
            }
        }
        // 缓存中没有 ，
        iv.setImageBitmap(null);
        new Thread()
        {
            Bitmap thumb;
            
            @Override
            public void run()
            {
                // 计算出压缩之后的图片
                
                if (isTakePhoto)
                {
                    thumb = BitmapFactory.decodeFile(thumbPath);
                    // Decoding the thumbnail failed, so the full image is downsampled instead, if
                    // a source path exists.
                    if (null == thumb && !TextUtils.isEmpty(sourcePath))
                    {// 如果从本地得到所拍摄的图片错误，则压缩原图
                        thumb = revitionImageSize(sourcePath);
                    }
                }
                else
                {
                    thumb = revitionImageSize(sourcePath);
                }
                if (thumb == null)
                {
                    // The placeholder is cached under the same key, so later calls reuse it and do
                    // not retry the file.
                    thumb = BitmapFactory.decodeResource(BaseApplication.getInstance().getResources(), R.drawable.icon_addpic_unfocused);
                }
                put(pathAsKey, thumb);
                
                if (null != callback)
                {
                    // 回调显示图片
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.imageLoad(iv, thumb, sourcePath);
                        }
                    });
                }
            }
        }.start();
    }
    
    /***
     * 图片的缩放方法
     * 
     * @param imgPath :图片的全路径名称
     */
    public Bitmap revitionImageSize(String imgPath)
    {
        BufferedInputStream in = null;
        Bitmap bitmap = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(new File(imgPath)));
            BitmapFactory.Options options = new BitmapFactory.Options();
            
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            
            // Worked example for a 1000x600 image: 1000>>1 is 500, which is still over 256, and
            // 1000>>2 is 250, so sampleSize ends at 2; inSampleSize is then 4 and the result is
            // about 250x150.
            final int maxLong = 256;
            int sampleSize = 0;
            while (options.outWidth >> sampleSize > maxLong || options.outHeight >> sampleSize > maxLong)
            {
                sampleSize++;
            }
            
            // The bounds pass consumed the stream, so the file is reopened before the real decode.
            FileUtil.closeIoStream(in);
            in = new BufferedInputStream(new FileInputStream(new File(imgPath)));
            options.inSampleSize = (int)Math.pow(2.0D, sampleSize);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        catch (IOException e)
        {
            // Any IOException, including a missing file, makes this return null, and displayBmp
            // then falls back to the placeholder.
            Logger.info(TAG, "IOException", e);
        }
        finally
        {
            FileUtil.closeIoStream(in);
        }
        return bitmap;
    }
    
}

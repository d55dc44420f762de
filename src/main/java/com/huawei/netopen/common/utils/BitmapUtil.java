/*
 * Decodes image files into bitmaps, downsampled toward a requested size, and keeps recent results
 * in a small recently-used cache keyed by path and size. getBitmap checks the cache through
 * useBitmap, which moves a hit to the front of CACHE_ENTRIES. On a miss it decodes with
 * createBitmap and records the result in both IMG_CACHE_INDEX and CACHE_ENTRIES, and destoryLast
 * recycles the bitmap at the back when ten or more keys are held or memory runs out. Every cache
 * access holds the LOCKED monitor, and each shared decode options object is locked while it is in
 * use. Other helpers downsample from streams, byte arrays and files, re-encode bitmaps as JPEG or
 * Base64 PNG, save PNG files and track a synchronized list of URLs that are loading.
 */
package com.huawei.netopen.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.huawei.netopen.common.entity.OntFileItem;
import com.huawei.netopen.common.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

public final class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getName();
    
    /**
     * Returned by getBitMapSize for a missing file; createBitmap compares both fields against it
     * to detect that case.
     */
    private static final Size ZERO_SIZE = new Size(0, 0);
    /**
     * Set to bounds-only decoding in the static block; callers lock it because each decode writes
     * outWidth and outHeight into this one shared object.
     */
    private static final BitmapFactory.Options OPTIONS_GET_SIZE = new BitmapFactory.Options();
    /**
     * Shared by every sized decode: inSampleSize is set and the decode runs under this object's
     * lock, so two threads cannot swap each other's sample size in between.
     */
    private static final BitmapFactory.Options OPTIONS_DECODE = new BitmapFactory.Options();
    /**
     * A zero-length array used only as the monitor guarding CACHE_ENTRIES and IMG_CACHE_INDEX
     * together.
     */
    private static final byte[] LOCKED = new byte[0];
    /**
     * Recency order of cache keys, most recently used at the front; destoryLast evicts from the
     * back.
     */
    private static final Deque<String> CACHE_ENTRIES = new LinkedList<String>();
    /**
     * The worker thread waits on this queue's monitor and casts each polled element to QueueEntry.
     */
    private static final Queue<?> TASK_QUEUE = new LinkedList<>();
    /**
     * Holds the keys of queued entries; the worker removes a key when it takes that entry.
     */
    private static final Set<?> TASK_QUEUE_INDEX = new HashSet<>();
    /**
     * Held by weak keys, so an entry can disappear once its key string is no longer strongly
     * referenced; getBitmap treats that the same as a miss and decodes again.
     */
    private static final Map<String, Bitmap> IMG_CACHE_INDEX = new WeakHashMap<String, Bitmap>();
    /**
     * When getBitmap finds this many keys or more, it evicts one before the lookup.
     */
    private static final int CACHE_SIZE = 10;
    static {
        OPTIONS_GET_SIZE.inJustDecodeBounds = true;
        // Daemon worker started at class load, so it never keeps the process alive on its own.
        new Thread() {
            {
                this.setDaemon(true);
            }
            
            @Override
            public void run() {
                while (true) {
                    QueueEntry entry;
                    synchronized (TASK_QUEUE) {
                        // wait releases the queue monitor; after an interrupt or a spurious wakeup
                        // poll may return null, which the check below skips.
                        if (TASK_QUEUE.isEmpty()) {
                            try {
                                TASK_QUEUE.wait();
                            }
                            catch (InterruptedException e) {
                                Logger.error(BitmapUtil.TAG, "", e);
                            }
                        }
                        
                        entry = (QueueEntry) TASK_QUEUE.poll();
                    }
                    if (entry != null) {
                        // The key is rebuilt from the entry's fields, so it matches the string
                        // stored in TASK_QUEUE_INDEX.
                        String key = createKey(entry.path, entry.width, entry.height);
                        TASK_QUEUE_INDEX.remove(key);
                        createBitmap(entry.path, entry.width, entry.height);
                    }
                }
            }
        }.start();
    }
    /**
     * URLs marked as loading; all three accessors synchronize on the class, so checks and updates
     * don't interleave.
     */
    private static List<String> imgUrls = new ArrayList<String>();
    /**
     * Linear scan for an equal entry; null entries are skipped, and a null url finds nothing and
     * returns false.
     */
    public static synchronized boolean isLoading(String url){
        boolean isLoading=false;
    	if(imgUrls==null || imgUrls.isEmpty()){
    		return false;
    	}
    	String temUrl=null;
		for(Iterator<String> it=imgUrls.iterator();it.hasNext();){
			temUrl=it.next();
			if(temUrl!=null && temUrl.equals(url)){
				isLoading= true;	
				break;
			}
		} 
       return isLoading;
    }
   
    public static synchronized void addUrl(String url) {
        imgUrls.add(url);
    }
    
    /**
     * Removes only the first equal occurrence, so a URL added twice needs two removals before
     * isLoading turns false.
     */
    public static synchronized void removeUrl(String url) {
    	if(imgUrls==null || imgUrls.isEmpty()){
    		return ;
    	}
    	 int location = -1;
    	 String temUrl=null;
    	 for(int i = 0;i<imgUrls.size();i++){   		
 			temUrl=imgUrls.get(i);
 			if(temUrl!=null && temUrl.equals(url)){
 				location = i;
 				break;
 			}
 		} 
    	 
         if (location >= 0) {
             imgUrls.remove(location);
         }
     }

    private BitmapUtil() {
    }
    /**
     * Null-safe, and skips a bitmap that is already recycled.
     */
    public static void recycleBitmap(Bitmap bitmap ) {
      if(bitmap!=null && !bitmap.isRecycled()){
         bitmap.recycle();
      }
   }

    /**
     * The size check runs before the lookup: with ten keys held, the back entry is recycled even
     * if this request would have hit. A null decode result is still recorded under its key. On
     * OutOfMemoryError one entry is evicted and the file is decoded once more without caching; a
     * second error propagates.
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        
        Bitmap bitMap = null;
        try {
            int count;
            synchronized (LOCKED) {
                count = CACHE_ENTRIES.size();
            }
            
            // The count was read under the lock and released, so another thread may change the
            // cache before the eviction runs.
            if (count >= CACHE_SIZE) {
                destoryLast();
            }
            
            bitMap = useBitmap(path, width, height);
            if (bitMap == null || bitMap.isRecycled()) {
                bitMap = BitmapUtil.createBitmap(path, width, height);
                
                String key = createKey(path, width, height);
                synchronized (LOCKED) {
                    // Skips the insert when another thread recorded the same key meanwhile, which
                    // keeps duplicates out of the order deque.
                    if (!CACHE_ENTRIES.contains(key)) {
                        IMG_CACHE_INDEX.put(key, bitMap);
                        CACHE_ENTRIES.addFirst(key);
                    }
                }
            }
        }
        catch (OutOfMemoryError e) {
            destoryLast();
            Logger.error("BitMapUtil","exception10");
            bitMap = BitmapUtil.createBitmap(path, width, height);
        }
        
        return bitMap;
    }
    
    /**
     * Same flow as the sized overload, but the key uses 0 × 0 and the file is decoded at full
     * size.
     */
    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        
        Bitmap bitMap = null;
        try {
            int count;
            synchronized (LOCKED) {
                count = CACHE_ENTRIES.size();
            }
            
            if (count >= CACHE_SIZE) {
                destoryLast();
            }
            
            bitMap = useBitmap(path, 0, 0);
            if (bitMap == null || bitMap.isRecycled()) {
                bitMap = BitmapUtil.createBitmap(path);
                
                String key = createKey(path, 0, 0);
                synchronized (LOCKED) {
                    if (!CACHE_ENTRIES.contains(key)) {
                        IMG_CACHE_INDEX.put(key, bitMap);
                        CACHE_ENTRIES.addFirst(key);
                    }
                }
            }
        }
        catch (OutOfMemoryError e) {
            destoryLast();
            Logger.error("BitMapUtil","exception10");
            bitMap = BitmapUtil.createBitmap(path);
        }
        
        return bitMap;
    }

    
    /**
     * Reads only the image header; a missing file gives ZERO_SIZE. The Size is built inside the
     * lock so outWidth and outHeight are read before another thread's decode overwrites them.
     */
    public static Size getBitMapSize(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return ZERO_SIZE;
        }
        
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            synchronized (OPTIONS_GET_SIZE) {
                BitmapFactory.decodeStream(is, null, OPTIONS_GET_SIZE);
                return (new Size(OPTIONS_GET_SIZE.outWidth, OPTIONS_GET_SIZE.outHeight));
            }
        }
        catch (FileNotFoundException e) {
            return ZERO_SIZE;
        }
        finally {
            closeInputStream(is);
        }
    }
    
    /**
     * A hit moves to the front of the recency order only when its key is still in the deque.
     */
    private static Bitmap useBitmap(String path, int width, int height) {
        String key = createKey(path, width, height);
        synchronized (LOCKED) {
            Bitmap bitMap = IMG_CACHE_INDEX.get(key);
            if (bitMap != null) {
                if (CACHE_ENTRIES.remove(key)) {
                    CACHE_ENTRIES.addFirst(key);
                }
            }
            
            return (bitMap);
        }
    }
    
    /**
     * Does nothing when the deque is empty. An empty key is dropped from the order without
     * recycling anything.
     */
    private static void destoryLast() {
        synchronized (LOCKED) {
            if (CACHE_ENTRIES.isEmpty()) {
                return;
            }
            // The back of the deque is the least recently used key.
            String key = CACHE_ENTRIES.removeLast();
            if (key.length() > 0) {
                Bitmap bitMap = IMG_CACHE_INDEX.remove(key);
                recycleBitmap(bitMap);
            }
        }
    }
    
    /**
     * For example "/a/b.jpg", 100 and 80 give "/a/b.jpg_100_80". An empty path gives "", which
     * destoryLast drops without recycling anything.
     */
    private static String createKey(String path, int width, int height) {
        return (Util.isEmpty(path) ? "" : (path + "_" + width + "_" + height));
    }
    
    /**
     * The sample size is the larger of the integer size ratios, and the decoder rounds it down to
     * a power of two. For example, 4000 × 3000 toward 400 × 400 gives ratios 10 and 7, so 10,
     * which decodes as 8 to 500 × 375. A ratio of 0 for a small image is treated as 1.
     */
    private static Bitmap createBitmap(String path, int width, int height) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            
            // The size is read through a second stream opened by getBitMapSize, so `is` is still
            // at the start when the real decode uses it.
            Size size = BitmapUtil.getBitMapSize(path);
            if (size.height == BitmapUtil.ZERO_SIZE.height && size.width == BitmapUtil.ZERO_SIZE.width) {
                return null;
            }
            else {
                int widthRatio = size.getWidth() / width;
                int heightRatio = size.getHeight() / height;
                int sampleSize = Math.max(widthRatio, heightRatio);
                synchronized (BitmapUtil.OPTIONS_DECODE) {
                    OPTIONS_DECODE.inSampleSize = sampleSize;
                    return BitmapFactory.decodeStream(is, null, OPTIONS_DECODE);
                }
            }
        }
        catch (FileNotFoundException e) {
            Logger.error(TAG, "Create bitmap failed with a FileNotFoundException.");
            return null;
        }
        finally {
            closeInputStream(is);
        }
    }
    
    /**
     * Full-size decode with default options, holding the OPTIONS_DECODE lock around it.
     */
    private static Bitmap createBitmap(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            
            synchronized (BitmapUtil.OPTIONS_DECODE) {
                return BitmapFactory.decodeStream(is);
            }
        }
        catch (FileNotFoundException e) {
            Logger.error(TAG, "Create bitmap failed with a FileNotFoundException.");
            return null;
        }
        finally {
            closeInputStream(is);
        }
    }
    
    /**
     * Null-safe; a close failure is logged and not rethrown, so it cannot hide the result of a
     * decode.
     */
    private static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            }
            catch (IOException e) {
                Logger.error("BitMapUtil","closeInputStream catch IOException.");
            }
        }
    }
    
    /**
     * Re-encodes as JPEG until the result is under 101 KB or the quality reaches 1, then decodes
     * it back. Returns null for a null bitmap.
     */
    public static Bitmap compressBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			int quality = 90;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			
			while (baos.toByteArray().length / 1024 > 100 && quality > 1) {
				// Scales the current quality by how far over 100 KB the data is. For example,
				// 256000 bytes at quality 90 gives 9216000 / 256000 = 36. Each pass re-encodes
				// from the original bitmap.
				int options = quality * 100 * 1024 / baos.toByteArray().length;
				// Quality 0 is raised to 1 so the loop's lower bound stays reachable.
				if (options == 0) {
					options = 1;
				}
				// Forcing a drop of at least one makes each pass lower the quality, so the loop
				// ends.
				if (options >= quality) {
					options = quality - 1;
				}
				quality = options;
				
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			
			// Decodes the final JPEG bytes into a new bitmap; the input bitmap is left unchanged.
			ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
			SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
					BitmapFactory.decodeStream(isBm, null, null));
			return softReference.get();
		}

		return null;
	}
    
    /**
     * Encodes as lossless PNG, where the quality value is ignored, then as single-line Base64
     * text. A null bitmap or an IOException yields "".
     */
    public static String bitmaptoString(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        
        StringBuffer buffer = new StringBuffer();
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
            bStream.flush();
            bStream.close();
            buffer.append(Base64.encodeToString(bStream.toByteArray(), Base64.NO_WRAP));
        }
        catch (IOException e) {
            Logger.error(TAG, "", e);
        }
        finally {
            FileUtil.closeIoStream(bStream);
        }
        
        return buffer.toString();
    }
    
    /**
     * Reads the whole stream into memory so the same bytes can be decoded twice, first for bounds
     * and then for pixels; the caller still owns and closes the stream. The longer side decides:
     * 3000 × 2000 toward 500 × 500 gives 3000 / 500 = 6, which the decoder rounds down to 4. A
     * requested dimension of 0 leaves the sample size at 1.
     */
    public static Bitmap decodeStream(InputStream is, int requestedWidth, int requestedHeight)
        throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        byte[] data = bos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        int sampleSize = 1;
        if ((actualWidth >= actualHeight) && (actualWidth > requestedWidth)) {
            if (requestedWidth != 0) {
                sampleSize = actualWidth / requestedWidth;
            }
        }
        else {
            if ((actualWidth < actualHeight) && (actualHeight > requestedHeight)) {
                if (requestedHeight != 0) {
                    sampleSize = actualHeight / requestedHeight;
                }
            }
        }
        
        // Keeps the sample size at least 1 whatever the division produced.
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        
        SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
            BitmapFactory.decodeByteArray(data, 0, data.length, options));
        return softReference.get();
    }
    
    /**
     * Same sample-size rule as the stream overload, applied directly to the given bytes; it closes
     * the ByteArrayInputStream it creates itself.
     */
    public static Bitmap decodeStream(byte[] bts, int requestedWidth, int requestedHeight)
        throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bts, 0, bts.length, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        int sampleSize = 1;
        if ((actualWidth >= actualHeight) && (actualWidth > requestedWidth)) {
            if (requestedWidth != 0) {
                sampleSize = actualWidth / requestedWidth;
            }
        }
        else {
            if ((actualWidth < actualHeight) && (actualHeight > requestedHeight)) {
                if (requestedHeight != 0) {
                    sampleSize = actualHeight / requestedHeight;
                }
            }
        }
        
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        InputStream is = new ByteArrayInputStream(bts);
        SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
            BitmapFactory.decodeStream(is, null, options));
        FileUtil.closeIoStream(is);
        return (softReference.get());
    }
    
    /**
     * Same sample-size rule, decoding the file twice by path. The options object is replaced
     * before the second pass so the real decode starts from fresh defaults with only inSampleSize
     * set.
     */
    public static Bitmap decodeStream(File file, int requestedWidth, int requestedHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        int sampleSize = 1;
        if ((actualWidth >= actualHeight) && (actualWidth > requestedWidth)) {
            if (requestedWidth != 0) {
                sampleSize = actualWidth / requestedWidth;
            }
        }
        else {
            if ((actualWidth < actualHeight) && (actualHeight > requestedHeight)) {
                if (requestedHeight != 0) {
                    sampleSize = actualHeight / requestedHeight;
                }
            }
        }
        
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        
        return(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
    }
    
    /**
     * Decodes a raw resource as ARGB_8888, and the finally block closes the resource stream even
     * when decoding throws.
     */
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inInputShareable = true;
        opt.inPurgeable = true;
        InputStream is = context.getResources().openRawResource(resId);
        
        try {
            return (BitmapFactory.decodeStream(is, null, opt));
        }
        finally {
            closeInputStream(is);
        }
    }
    
    /**
     * dirFile is the full target file path. The bitmap is written as PNG, so the 90 is ignored. On
     * a failure the partly written file is deleted and the error logged.
     */
    public static void saveBitmap( Bitmap bitmap , String dirFile){
    	if (bitmap == null) {
    		Logger.debug("return", "bitmap is null");
    		return;
    	}
    	FileOutputStream fos = null;
    	File f = null;
    	try {
    		
    		  f= new File(dirFile);
    		 
    			// remove any old file before the stream creates the new one
    			if (f.exists())
    			   Logger.debug(TAG,"f.delete()="+f.delete());
    		
    		    fos = new FileOutputStream(f);
    				
    			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);

    			fos.flush();
    			fos.close();
               
    	} catch (FileNotFoundException e) {
    		Logger.error(TAG,"f.delete()"+f.delete());
    		Logger.error(TAG,"",e);
    	} catch (IOException e) {
    		Logger.error(TAG,"f.delete()"+f.delete());
    		Logger.error(TAG,"",e);
    	} finally {
    		FileUtil.closeIoStream(fos);
    	}
    }
    
    /**
     * One pending decode request, read by the worker thread.
     */
    private static class QueueEntry {
        public String path = "";
        public int width = 0;
        public int height = 0;
    }
    
    /**
     * Width and height pair with a package-private constructor, so only this package creates
     * instances.
     */
    public static class Size {
        private int width;
        private int height;
        
        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
        
        public int getWidth() {
            return width;
        }
        
        public int getHeight() {
            return height;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj == null || !(obj instanceof Size)) {
                return false;
            }
            
            Size objSize = (Size) obj;
            
            return height == objSize.height && width == objSize.width;
        }
        
        /**
         * The sum is consistent with equals, since equal sizes have equal sums; 3 × 4 and 4 × 3
         * share a hash but are not equal.
         */
        @Override
        public int hashCode() {
            return width + height;
        }
    }

    /**
     * Shows the "small" thumbnail for the item, sized to the view's current width and height.
     * Before layout these are 0, which leaves the sample size at 1. When the thumbnail file is
     * missing, the view keeps its previous image.
     */
    public static void display(Context ctx, OntFileItem fileInf, ImageView imgView) {
        String parentPath = FileUtil.getThumbnailPath(ctx);
        String fileImgPath = FileUtil.createThumbnailFileName("small", fileInf.getFileName(), parentPath);
        
        File file = new File(fileImgPath);
        if (file.exists()) {
            Bitmap bitMap = decodeStream(file, imgView.getWidth(), imgView.getHeight());
            imgView.setImageBitmap(bitMap);
        }
    }
    
    /**
     * Grabs a frame of the requested kind, then center-crops and scales it to width × height;
     * OPTIONS_RECYCLE_INPUT recycles the intermediate frame.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height,int kind) {
        Bitmap bitmap = null;

        //创建视频缩略图

        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        //按指定大小缩放图片
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }
}

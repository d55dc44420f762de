package com.huawei.netopen.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {
	private static LruCache<String, Bitmap> mLruCache = null;

	private final static int SOFT_CACHE_SIZE = 10;
	// 软引用数据
	private static Map<String, SoftReference<Bitmap>> mSoftCache = null;

	private static MemoryCache memCache = null;

	public MemoryCache() {
	}

	public static synchronized MemoryCache getInstance(Context context) {
		// 内存的1/8
		final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

		if (mLruCache == null) {
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value != null ? value.getRowBytes() * value.getHeight()
						: 0;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {

				if (oldValue != null) {
					mSoftCache.put(key, new SoftReference<Bitmap>(oldValue));
				}
			}
		};

		// Last argument true for LRU ordering; holds bitmaps evicted from the LRU cache
		mSoftCache = new LinkedHashMap<String, SoftReference<Bitmap>>(
				SOFT_CACHE_SIZE, 0.75f, true) {
			private static final long serialVersionUID = 6040103833179403725L;

			@Override
			protected boolean removeEldestEntry(
					Map.Entry<String, SoftReference<Bitmap>> eldest) {
				if (size() > SOFT_CACHE_SIZE) {
					return true;
				}
				return false;
			}
		};
		}

		if (memCache == null) {
			memCache = new MemoryCache();
		}
		return memCache;
	}

	/**
	 * @param id
	 *            The URI of the image
	 * @return The image if found in cache, null otherwise
	 */
	public Bitmap get(String id) {
		synchronized (mLruCache) {
			// try to get a bitmap from Cache
			Bitmap bitmap = mLruCache.get(id);
			if (bitmap != null) {
				// found a bitmap
				// First we remove the item and then
				// put it on the front of the queue
				mLruCache.remove(id);
				mLruCache.put(id, bitmap);
				return bitmap;
			}
		}

		synchronized (mLruCache) {
			// We couldn't find the item in the cache,
			// let's see if we can get it from the SoftReference queue
			SoftReference<Bitmap> bitmapReference = mSoftCache.get(id);
			if (bitmapReference != null) {
				Bitmap bitmap = bitmapReference.get();
				if (bitmap != null) {
					// add the bitmap to Cache again
					mLruCache.put(id, bitmap);
					// remove from the soft hashmap
					mSoftCache.remove(id);

					return bitmap;
				} else {
					// The SoftReference was removed by the GC -> remove
					// mapping
					mSoftCache.remove(id);
				}
			}
		}
		return null;
	}

	/**
	 * 设置到缓存
	 * 
	 * @param id
	 * @param bitmap
	 */
	public void put(String id, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (mLruCache) {
				mLruCache.put(id, bitmap);
			}
		}
	}
}

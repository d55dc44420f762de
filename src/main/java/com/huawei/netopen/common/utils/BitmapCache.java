/*
 * Volley image cache keyed by URL that holds bitmaps in an LRU cache bounded by their total byte
 * size, evicting the least recently used entries once that limit is passed.
 */
package com.huawei.netopen.common.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

@SuppressLint("NewApi")
public class BitmapCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		// A 4 MiB budget counted in bytes, since sizeOf reports each bitmap's byte count.
		int cacheSize = 1024 * 1024 * 4;
		cache = new BitMapCacheLruCache(cacheSize);

	}

	private static class BitMapCacheLruCache extends
			LruCache<String, Bitmap> {

		public BitMapCacheLruCache(int maxSize) {
			super(maxSize);
		}

		@Override
		protected int sizeOf(String key,  Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}

	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap( String url,  Bitmap bitmap) {
		cache.put(url, bitmap);
	}

}

/*
 * Implements Universal Image Loader's MemoryCache over an LruCache whose size counts only Bitmap
 * bytes, while also holding GIF info and other objects at zero cost. Bitmaps leaving the cache
 * through eviction, removal or replacement are kept as soft references in a reusable set. Before
 * decoding, addInBitmapOptions asks the singleton's cache for a mutable, unrecycled candidate
 * large enough for the target and hands it to the decoder as inBitmap, removing it from the set so
 * it is reused at most once.
 */
package com.zallarix.lib.base;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;

import androidx.collection.LruCache;

import com.zallarix.lib.gif.GifMovieInfo;
import com.zallarix.lib.logger.DLog;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.OSVersionUtils;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 自定义内存缓存
 * 
 */
@SuppressLint({ "NewApi", "NewApi" })
public class MyLruMemoryCache implements MemoryCache{
	private final LruCache<String, Object> lruCache;
	// Null before Honeycomb, where entryRemoved never adds to it and getBitmapFromReusableSet
	// returns at once.
	private Set<SoftReference<Bitmap>> mReusableBitmaps;//可重用Bitmap的集合

	public MyLruMemoryCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (OSVersionUtils.hasHoneycomb()) {
			mReusableBitmaps =
					Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		}
		this.lruCache = new LruCache<String, Object>(maxSize) {

			@Override
			protected int sizeOf(String key, Object value) {
				if (value instanceof Bitmap) {
					int getBitmapSize = getBitmapSize((Bitmap) value);
					// A zero-byte bitmap still counts as 1 so it occupies budget; non-Bitmap
					// values count 0.
					return getBitmapSize==0?1:getBitmapSize;
				}
				return 0;
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {
				if (DLog.isDebug())
					DLog.d(TAG, "entryRemoved "+size()+"  "+maxSize);
				// Fires for evictions, explicit removes and replaced values alike, so even a
				// recycled bitmap removed by get lands here; the scan in getBitmapFromReusableSet
				// discards it later.
				if (OSVersionUtils.hasHoneycomb()) {
					if (oldValue instanceof Bitmap) {
						mReusableBitmaps.add(new SoftReference<Bitmap>((Bitmap) oldValue));
					}
				}
			}
		};
	}

	/**
	 * 判断候选位图能否作为 {Options#inBitmap} 用于按 targetOptions 解码：
	 *
	 * 1.KitKat 以前，要求宽高与目标一致且 inSampleSize 为 1。
	 * 2.KitKat 及以后，只要按 inSampleSize 缩放后的目标字节数
	 *   不超过候选位图的 getAllocationByteCount() 即可。
	 *
	 * @param candidate 候选重用的位图
	 * @param targetOptions 解码使用的选项
	 * @return 候选位图可以用于 targetOptions 时返回 true
	 */
	private static boolean canUseForInBitmap(Bitmap candidate, Options targetOptions) {
		// Both zero means the bounds were never decoded into the options, so no size comparison is
		// possible.
		if (targetOptions.outHeight == 0 && targetOptions.outWidth == 0) {
			return false;
		}
		if (!OSVersionUtils.hasKitKat()) {
			return candidate.getWidth() == targetOptions.outWidth
					&& candidate.getHeight() == targetOptions.outHeight
					&& targetOptions.inSampleSize== 1;
		}
		// Example: outWidth 1000, outHeight 800, inSampleSize 2 and an ARGB_8888 candidate need
		// 500*400*4 = 800,000 bytes, so a candidate allocating at least that passes; integer
		// division floors odd dimensions, and bytes per pixel come from the candidate's config.
		if (targetOptions.outWidth / targetOptions.inSampleSize * (targetOptions.outHeight /targetOptions.inSampleSize) * getBytesPerPixel(candidate.getConfig())
				<= candidate.getAllocationByteCount()) {
			return true;
		}

		return false;
	}

	private static int getBytesPerPixel(Config config) {
		if (config == Config.ARGB_8888) {
			return 4;
		} else if (config == Config.RGB_565) {
			return 2;
		} else if (config == Config.ARGB_4444) {
			return 2;
		} else if (config == Config.ALPHA_8) {
			return 1;
		}
		// Null or unlisted configs count as one byte per pixel.
		return 1;
	}

	public Bitmap getBitmapFromReusableSet(Options options) {
		Bitmap bitmap = null;
		if (mReusableBitmaps == null || mReusableBitmaps.isEmpty()) {
			return bitmap;
		} else {
			// Iterating a synchronized set needs its lock held by hand; the scan also prunes
			// cleared, recycled and immutable entries it passes.
			synchronized (mReusableBitmaps) {
				final Iterator<SoftReference<Bitmap>> iterator
				= mReusableBitmaps.iterator();
				Bitmap item;

				while (iterator.hasNext()) {
					item = iterator.next().get();

					if (null != item && item.isMutable() && !item.isRecycled()) {
						if (canUseForInBitmap(item, options)) {
							bitmap = item;
							// Remove from reusable set so it can't be used again.
							iterator.remove();
							break;
						}
					} else {
						// Remove from the set if the reference has been cleared.
						iterator.remove();
					}
				}
			}
		}
		return bitmap;
	}

	public static void addInBitmapOptions(Options options) {//重用标志
		// Makes the decoded bitmap mutable so it can qualify for reuse once it leaves the cache;
		// options must already carry outWidth and outHeight for any candidate to match.
		options.inMutable =true;
		MyLruMemoryCache hardBitmapCache =   BaseApplication.getInstance().getHardBitmapCache();
		if(hardBitmapCache!=null) {
			Bitmap inBitmap = hardBitmapCache.getBitmapFromReusableSet(options);
			if (inBitmap != null) {
				options.inBitmap = inBitmap;
			}
		}
	}
	public static int  getBitmapSize(Bitmap bitmap){
		// On KitKat the allocation size is used, which can exceed the pixel byte count for a
		// reused bitmap and is what canUseForInBitmap compares against.
		if(OSVersionUtils.hasKitKat()){
			return bitmap.getAllocationByteCount();
		}
		if(OSVersionUtils.hasHoneycombMR1()){
			return bitmap.getByteCount();
		}
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public boolean put(String key, Bitmap value) {
		return putObject(key, value);
	}

	public boolean putGifMovie(String key, GifMovieInfo value) {
		return putObject(key, value);
	}
	public GifMovieInfo getGifMovie(String url){
		synchronized (lruCache) {
			Object obj = lruCache.get(url);
			if (obj instanceof GifMovieInfo) {
				GifMovieInfo info = (GifMovieInfo) obj;
				return info != null ? info : null;
			}
		}
		return null;
	}
	public  boolean putObject(String key,Object value){
		if (value != null) {
			synchronized (MyLruMemoryCache.this) {
				// The get marks an existing key as most recently used; an existing entry is never
				// overwritten, yet the method still returns true.
				if(lruCache.get(key)==null)
						lruCache.put(key, value);
			}
			return true;
		}
		return false;
	}
	public Object getObject(String url){
		synchronized (MyLruMemoryCache.this) {
			Object obj = lruCache.get(url);
			if (obj instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) obj;
				if (bitmap != null ) {
					// Recycled bitmaps are purged on read so callers never receive one; the remove
					// sends it through entryRemoved.
					if(bitmap.isRecycled()){
						lruCache.remove(url);
						return null;
					}else
						return bitmap;
				} else {
					return null;
				}
			}else
				return obj;
		}
	}
	@Override
	public Bitmap get(String url) {
		synchronized (MyLruMemoryCache.this) {
			Object obj = lruCache.get(url);
			// Non-Bitmap entries such as GIF info read as absent here, so ImageLoader never sees
			// them.
			if (obj instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) obj;

				if (bitmap != null ) {
					if(bitmap.isRecycled()){
						lruCache.remove(url);
						return null;
					}else
					return bitmap;
				} else {
					return null;
				}

			}else
				return null;
		}
	}

	@Override
	public Bitmap remove(String key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		synchronized (this) {
			Object oldValue = lruCache.remove(key);

			// Non-bitmap values are still removed but reported as null.
			if (oldValue != null &&oldValue instanceof Bitmap) {
				return (Bitmap) oldValue;
			}
		}
		return null;
	}

	@Override
	public Collection<String> keys() {
		return null;
	}

	@Override
	public void clear() {
		try {
			lruCache.snapshot().clear();
		} catch (Throwable e) {
		}
		// A target below zero makes trimToSize evict every entry, each bitmap passing through
		// entryRemoved into the reusable set.
		lruCache.trimToSize(-1);
	}
	private static final String TAG = "MyLruMemoryCache";
	

	/**
	 * 清理系统相册内存中的图片缓存
	 */
	@SuppressLint("NewApi")
	public void clearSystemAlbumMemryCacheWhenOut(){

	}

}

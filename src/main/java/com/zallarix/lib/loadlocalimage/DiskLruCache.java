package com.zallarix.lib.loadlocalimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zallarix.lib.utils.ImageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @note 1.使用Key-Value存储数据 2.Key - 图片的URL。Value - 图片保存在磁盘上的图片路径
 * 
 *       3.维护一个Key的顺序（最新使用 - 最久未使用）。 4.对磁盘中超出缓存的图片（文件）进行删除。
 * 
 */
public class DiskLruCache {
	/**
	 * 文件的key的前缀
	 */
	private static final String CACHE_FILENAME_PREFIX = "cache_";
	/**
	 * Initial capacity of the Bitmap cache.
	 */
	private static final int INITIAL_CAPACITY = 32;

	/**
	 * Load factor of the HashMaps used.
	 */
	private static final float LOAD_FACTOR = 0.75f;

	/**
	 * Maximum number of "least recently used" files to check for deletion
	 * everytime a new item is inserted.
	 */
	private static final int MAX_REMOVALS = 4;

	private int cacheSize = 0;
	private int cacheByteSize = 0;

	private final int maxCacheItemSize = 1000;
	/**
	 * Always replaced by the constructor's maxByte, for example 20 MB from LocalImageLoader.
	 */
	private long maxCacheByteSize = 1024 * 1024 * 40;

	/**
	 * 压缩格式
	 */
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

	/**
	 * 默认压缩质量
	 */
	private int mCompressQuality = 75;

	/**
	 * 用于流的读取缓冲大小
	 */
	private final int IO_BUFFER_SIZE = 8 * 1024 * 5;

	/**
	 * The cache directory in disk.
	 */
	private final File mCacheDir;

	/**
	 * The third argument true makes this access-ordered: get and put move a key to the tail, so
	 * iteration starts at the least recently used entry, which flushCache evicts.
	 */
	public final Map<String, String> mLinkedHashMap = Collections
			.synchronizedMap(new LinkedHashMap<String, String>(
					INITIAL_CAPACITY, LOAD_FACTOR, true));

	/**
	 * A filename filter to use to identify the cache filenames which have
	 * CACHE_FILENAME_PREFIX prepended.
	 */
	private static final FilenameFilter cacheFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.startsWith(CACHE_FILENAME_PREFIX);
		}
	};

	private DiskLruCache(File cacheDir, long maxByte) {
		mCacheDir = cacheDir;
		this.maxCacheByteSize = maxByte;
	}

	/**
	 * 设置图片的压缩格式 默认： {@link Bitmap.CompressFormat#JPEG}
	 * 
	 * @param compressFormat
	 * @param quality
	 */
	public void setCompressParams(Bitmap.CompressFormat compressFormat, int quality) {
		mCompressFormat = compressFormat;
		mCompressQuality = quality;
	}

	/**
	 * 
	 * 打开缓存
	 * 
	 * @param context
	 *            The context to use
	 * @param cacheDir
	 *            The directory to use for caching files to. 保存图片的路径
	 * @param maxByte
	 *            the maximum bytes to use for this cache
	 * 
	 * @return a new cache in cacheDir, or null if the directory is not writable
	 */
	public static DiskLruCache openCache(Context context, File cacheDir,
			long maxByte) {
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		// mkdir creates only the last directory level. If the parent is missing, this returns
		// null, and callers must handle that.
		if (!cacheDir.isDirectory() || !cacheDir.canWrite()) {
			return null;
		}
		DiskLruCache cache = new DiskLruCache(cacheDir, maxByte);
		return cache;
	}

	/**
	 * <p>
	 * 将图片写入磁盘并保持记录
	 * </p>
	 * 
	 * @note 将图片写入磁盘（只写一次） ，将该图片保持在Map中，用于“第一次使用，最后删除” 如果超出这个最大字节，删除“第一次使用” 如果超出最大数量的图片，删除“第一次使用，最后删除”
	 * 
	 * @param key
	 *            The key used to uniquely identify this bitmap
	 */
	 public void put(String key, Bitmap value) {
	 // Check, write and index all run under the map's lock, so two threads cannot both write the
	 // same key.
	 synchronized (mLinkedHashMap) {
		 // Duplicate keys are ignored, so the first bitmap written for a key stays.
		 if (mLinkedHashMap.get(key) == null) { // already cached: skip
			 try {
				 // write the file and add it to the index
	
				 String file = createFilePath(mCacheDir, key);
	
				 if (writeBitmapToFile(value, file)) {
					 // The key is indexed only when compress reports success. An IOException
					 // leaves it unindexed.
					 put(key, file);
					 flushCache();
				 }
			 } catch (final IOException e) {
				 new File(createFilePath(mCacheDir, key)).delete();
			 }
		 }
	 }
	 }

	/**
	 * key为imageUrl
	 * 
	 * @param key
	 * @param filePath
	 */
	private void put(String key, String filePath) {
		mLinkedHashMap.put(key, filePath);
		cacheSize = mLinkedHashMap.size();
		// Callers reach this only for keys not yet in the map, so each file's bytes are counted
		// once.
		cacheByteSize += new File(filePath).length();
	}

	/**
	 * 判断是否超过了最大缓存图片的数量，如果是，就删除掉 “使用最少的”，
	 * */
	private void flushCache() {

		Map.Entry<String, String> eldestEntry;
		File eldestFile;
		long eldestFileSize;
		int count = 0;
		// is the cache size over the max cache size?
		while (count < MAX_REMOVALS
				&& (cacheSize > maxCacheItemSize || cacheByteSize > maxCacheByteSize)) {

			eldestEntry = mLinkedHashMap.entrySet().iterator().next();
			eldestFile = new File(eldestEntry.getValue());
			eldestFileSize = eldestFile.length();
			mLinkedHashMap.remove(eldestEntry.getKey());
			eldestFile.delete();
			cacheSize = mLinkedHashMap.size();
			cacheByteSize -= eldestFileSize;
			count++;
		}
	}

	/**
	 * @note 从缓存中取图片 并从磁盘中读取转化为图片
	 * 
	 * @param key
	 *            The key used to uniquely identify the image
	 * @return The bitmap saved at that url
	 */
	public Bitmap get(String key) {
		synchronized (mLinkedHashMap) {
			try {

				String file = mLinkedHashMap.get(key);

				// A miss in the index falls back to the disk, so files from an earlier run are
				// re-indexed on first use.
				if (file == null) {
					// 内存中获取不到，获取真实的文件路径，判断文件是否存在。
					final File f = new File(createFilePath(mCacheDir,
							key));
					file = createFilePath(mCacheDir, key);
					if (!f.exists()) {
						return null;
					}
					// 存在，则覆盖index
					put(key, file);
					// 将图片加载到内存中
					Bitmap bm = ImageUtil.getBitmap(file);
					return bm;
				}
				Bitmap bit = ImageUtil.getBitmap(file);
				return bit;
			} catch (OutOfMemoryError err) {
				err.printStackTrace();
				Runtime.getRuntime().gc();
				return null;
			}
		}
	}

	/**
	 * 判断磁盘中的是否存在
	 * 
	 * @param key
	 * @return
	 */
	public boolean containsKey(String key) {
		synchronized (mLinkedHashMap) {
			if (mLinkedHashMap.containsKey(key)) {
				return true;
			}
			String filePath = createFilePath(mCacheDir, key);
			if (TextUtils.isEmpty(filePath)) {
				return false;
			}
			// A file found on disk is indexed, so this check can also change the map and the byte
			// count.
			if (new File(filePath).exists()) {
				put(key, filePath);
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 
	 * 清空目录下所有的缓存图片。
	 */
	public void clearCache() {
		clearCache(mCacheDir);
	}

	/**
	 * 
	 * 清空uniqueName相对应的所有缓存图片
	 */
	public static void clearCache(Context context, String uniqueName) {
		File cacheDir = getDiskCacheDir(context, uniqueName);
		clearCache(cacheDir);
	}

	/**
	 * 
	 * 清空目标目录下所有的缓存图片。
	 *
	 */
	private static void clearCache(File cacheDir) {
		final File[] files = cacheDir.listFiles();
		// listFiles returns null when the directory is missing or unreadable.
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			files[i].delete();
		}
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		// 保存到/data/data/包名/cache中
		final String cachePath = context.getCacheDir().getAbsolutePath();
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * 用整个key（路径分隔符转义后）在缓存目录下拼出文件路径，key中没有分隔符时返回null
	 */
	public static String createFilePath(File file, String key) {
		// The whole key names the file, its separators escaped: key "/sdcard/a/b.jpg" with directory
		// "/x/cache" gives "/x/cache/%2Fsdcard%2Fa%2Fb.jpg". Keys that differ only in their folder get
		// files of their own.
		int start = key.lastIndexOf(File.separator);
		String sub = null;
		if (start != -1) {
			sub = File.separator + key.replace("%", "%25").replace(File.separator, "%2F");
			return file.getAbsolutePath() + sub;
		}
		return null;
	}

	public String createFilePath(String key) {

		return createFilePath(mCacheDir, key);
	}

	private boolean writeBitmapToFile(Bitmap bitmap, String file)
			throws IOException, FileNotFoundException {
		boolean result = false;
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file),
					IO_BUFFER_SIZE);
			// The compress result is returned. The stream is flushed and closed even if compress
			// throws.
			result = bitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {
			if (out != null) {
				try {
					out.flush();
				} finally {
					out.close();
				}
			}
		}
		return result;
	}
}

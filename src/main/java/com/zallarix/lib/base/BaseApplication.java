/*
 * Holds a process-wide singleton that, once handed the Android Application in onCreate, sets the
 * app's file root and configures Universal Image Loader with a custom memory cache sized from the
 * device memory class. The same MyLruMemoryCache instance is given to ImageLoader and exposed
 * through getHardBitmapCache, so bitmaps, GIF info and other objects stored here share one LRU
 * budget with the loader. The cache accessors return false or null until onCreate has run, because
 * the cache field is only set during image loader setup.
 */
package com.zallarix.lib.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.gif.GifMovieInfo;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * 说明：Application基类
 */

public class BaseApplication {
	/**
	 * Set once by onCreate and null until then; initImageLoader reads it for system services,
	 * resources and the downloader.
	 */
	private Application app;
	/** 获取实例 */
	public static BaseApplication getInstance() {
		// Created lazily; the private constructor fetches the ImageLoader singleton, so
		// imageLoader is non-null before onCreate but not initialized until then.
		if (instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}
	private static BaseApplication instance;
	public static final String TAG = "BaseApplication";
	/** 显示图片配置 */
	public DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	/** ImageLoader */
	public ImageLoader imageLoader;
	private ImageLoaderConfiguration imageLoaderConfiguration;
	private ImageLoaderConfiguration.Builder builder;
	private MyLruMemoryCache memoryCache;
	private BaseApplication() {
		imageLoader = ImageLoader.getInstance();
	}


	public Application getApplication() {
		return app;
	}

	public void onCreate(Application app) {
		// A later call, even with a different Application, keeps the first one.
		if (this.app!=null) { //app只初始化一次
			return;
		}

		// Stored before the steps below because initImageLoader dereferences app.
		this.app = app;

		FileManager.setAppRootDir(app, "zallarix");
		initImageLoader();
	}


	/**
	 * 初始化 log4j 配置
	 */
	private void initLog4j(){

	}

	private void initImageLoader(){
		//获得应用可用内存级别(MB)
		int memoryClass = ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		// Example: a memory class of 64 gives 1024*1024*64/4 = 16,777,216 bytes, the same limit
		// later passed to MyLruMemoryCache.
		int memoryCacheSize = 1024 * 1024 * memoryClass / 4;//可用内存的4分之1用于图片加载缓存
		File imageCacheFile = new File(FileManager.getPicCachePath());
		builder = new ImageLoaderConfiguration.Builder(app);
		builder.memoryCacheSize(memoryCacheSize);
		builder.tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(15);	//设置图片下载和显示的工作队列排序，池中线程最大数量。
		// Replaces the 15 set on the line above with the CPU core count.
		builder.threadPoolSize(getNumCores());
		// The thread priority of display task and download task. Set value between<b>Thread.MIN_PRIORITY (1)</b> and
		// <b>Thread.MAX_PRIORITY (10)</b> will be normalized.
		builder.threadPriority(Thread.MIN_PRIORITY + 2); // 线程优先级
		builder.diskCacheSize(400 * 1024 * 1024);	//设置磁盘缓存大小(400M)
		memoryCache = new MyLruMemoryCache(memoryCacheSize);
		builder.memoryCache(memoryCache);  //设置内存缓存
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// 设置内存缓存图片的最大宽和高，为屏幕的宽和高
		builder.memoryCacheExtraOptions(dm.widthPixels, dm.heightPixels);
		builder.diskCacheFileCount(1000);
		try {
			// If this constructor throws IOException the error is only printed, and the
			// configuration is still built and applied without this disk cache instance.
			builder.diskCache(new LruDiskCache(imageCacheFile, null, new Md5FileNameGenerator(), 400 * 1024 * 1024, 1000));
		} catch (IOException e) {
			e.printStackTrace();
		}
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		builder.imageDownloader(new BaseImageDownloader(app, 5 * 1000, 30 * 1000)); // connectTimeout (5 s), readTimeout (30 s)
		// Initialize ImageLoader with configuration.
		imageLoaderConfiguration = builder.build();
		imageLoader.init(imageLoaderConfiguration);
	}
	/**
	 * Counts entries under /sys/devices/system/cpu named cpu plus exactly one digit, so cpu0 to
	 * cpu9 match but cpu10 or cpufreq do not; a device exposing cpu0 to cpu7 gives 8. Any
	 * exception, including the NullPointerException when the directory cannot be listed, yields 1.
	 */
	public static  int getNumCores() {
		try
		{
			//Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			//Filter to only list the devices we care about
			File[] files = dir.listFiles(new FileFilter()
			{
				public boolean accept(File pathname) {
					//Check if filename is "cpu", followed by a single digit number
					if ( Pattern.matches("cpu[0-9]", pathname.getName()) ){
						return true;
					}
					return false;
				}

			});
			//Return the number of cores (virtual CPU devices)
			return files.length;
		}
		catch ( Exception e )
		{
			//Print exception
			e.printStackTrace();
			//Default to return 1 core
			return 1;
		}
	}
	/**
	 * Stores only non-null bitmaps and reports true even when the key already had an entry, which
	 * is kept. Locks on the cache object, the monitor MyLruMemoryCache also uses in putObject, get
	 * and getObject.
	 */
	public boolean putBitmap(String url,Bitmap bitmap){
		if (getHardBitmapCache()==null) {
			return false;
		}
		if (bitmap!=null) {
			synchronized (getHardBitmapCache()) {
				return getHardBitmapCache().putObject(url, bitmap);
			}
		}
		return false;
	}
	/**
	 * Returns null for absent keys, non-bitmap entries, recycled bitmaps, or before onCreate.
	 */
	public Bitmap getBitmap(String url){
		if (getHardBitmapCache()==null) {
			return null;
		}
		synchronized (getHardBitmapCache()) {
			Bitmap bitmap = getHardBitmapCache().get(url);
			if (bitmap!=null && !bitmap.isRecycled()) {
				return bitmap;
			}
			return null;
		}
	}


	public boolean putGifMovieInfo(String url,GifMovieInfo info){
		if (getHardBitmapCache()==null) {
			return false;
		}
		if (info!=null) {
			synchronized (getHardBitmapCache()) {
				return getHardBitmapCache().putObject(url, info);
			}
		}
		return false;
	}
	/**
	 * Returns null when the key holds a bitmap or other non-GIF object.
	 */
	public GifMovieInfo getGifMovieInfo(String url){
		if (getHardBitmapCache()==null) {
			return null;
		}
		synchronized (getHardBitmapCache()) {
			return getHardBitmapCache().getGifMovie(url);
		}
	}
	/**
	 * Non-bitmap values add nothing to the size budget but can still be evicted once bitmaps push
	 * the total over it.
	 */
	public boolean putCacheObject(String url,Object info){
		if (getHardBitmapCache()==null) {
			return false;
		}
		if (info!=null) {
			synchronized (getHardBitmapCache()) {
				return getHardBitmapCache().putObject(url, info);
			}
		}
		return false;
	}
	/**
	 * Can return any stored type; a recycled bitmap is dropped from the cache and null returned.
	 */
	public Object getCachedObject(String url){
		if (getHardBitmapCache()==null) {
			return null;
		}
		synchronized (getHardBitmapCache()) {
			return getHardBitmapCache().getObject(url);
		}
	}
	public void onTerminate() {
	}
	public MyLruMemoryCache getHardBitmapCache(){
		return memoryCache;
	}
	
	public void clearSystemAlbumMemryCacheWhenOut(){
		memoryCache.clearSystemAlbumMemryCacheWhenOut();
	}
	
	/**
	 * 获取磁盘的缓存文件
	 */
	public File getFileFromDiskCache(String imageUri){
		
		// Requires ImageLoader to have been initialized by onCreate.
		return imageLoader.getDiskCache().get(imageUri);
	}
	
	
	public void setCompressQuality(int compressQuality){
		
	}

}

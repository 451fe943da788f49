/*
 * Shows local image files in views through a two-level cache and an abstract loader. displayImage
 * checks the path, builds a key from path, size, modification time and a fixed suffix, and shows a
 * memory-cached bitmap right away. On a miss it records that key against the view's id, sets a
 * placeholder and hands an ImageRef to the subclass's startLoadImage. Loading code can call
 * waitIfPaused, which blocks while paused and reports whether the view was collected or now waits
 * for another key. Static helpers read the optional disk cache, and per-path locks come from
 * getLockForUri.
 */
package com.zallarix.lib.loadlocalimage;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.ImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.MyImageView;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本地图片加载器 partial refer to uil
 */
public abstract class BaseLocalImageLoader {

	public abstract void startLoadImage(ImageRef imageRef);

	protected static final String DISK_CACHE_SUBDIR = "thumbnails";
	
	/**
	 * 20971520 bytes is 20 × 1024 × 1024, i.e. 20 MB.
	 */
	protected static final int DISK_CACHE_SIZE = 20971520;//20M

	protected static final int MSG_REQUEST = 1;// 加载请求
	
	protected static final int MSG_REPLY = 2;// 图片回复
	
	protected static final int MSG_STOP = 3;// 停止加载
	
	/**
	 * Maps a view id (its hashCode) to the key of the image it last requested, which is how stale
	 * loads are detected. The synchronized wrapper makes each get, put and remove atomic on its
	 * own.
	 */
	final private Map<Integer, String> cacheKeysForImageAwares = Collections.synchronizedMap(new HashMap<Integer, String>());

	/**
	 * Weak keys let an entry disappear once nothing else strongly references its key string; a
	 * later request for that path then gets a fresh lock.
	 */
	private final Map<String, ReentrantLock> uriLocks = new WeakHashMap<String, ReentrantLock>();
	
	protected static BaseLocalImageLoader imageManager;
	
	/**
	 * May be null; the static helpers fall back or return null in that case.
	 */
	public static DiskLruCache mDiskCache;
	
	/**
	 * Reused by every displayImage call and emptied before each key is built, so it never keeps
	 * text from an earlier call.
	 */
	private StringBuilder keyBuilder;
	
	public static final String IDENTIFY_LOCAL_PIC_CACHE = "loc_pic_cache";
	
	/**
	 * Default is no delay; subclasses may override it.
	 */
	public boolean delayIfNeed(ImageRef ref) {
		return false;
	}
	
	protected boolean isFromNet = true;
	
	String getLoadingUriForView(ImageRef imageRef){
		return cacheKeysForImageAwares.get(imageRef.getId());
	}
	
	void prepareDisplayTaskFor(ImageRef imageRef, String memoryCacheKey){
		cacheKeysForImageAwares.put(imageRef.getId(), memoryCacheKey);
	}
	
	void cancelDisplayTaskFor(ImageRef imageRef) {
		cacheKeysForImageAwares.remove(Integer.valueOf(imageRef.getId()));
	}
	
	private final AtomicBoolean paused = new AtomicBoolean(false);
	
	private final Object pauseLock = new Object();
	
	/**
	 * Only raises the flag; threads already inside waitIfPaused block on pauseLock until resume.
	 */
	public void pause(){
		paused.set(true);
	}
	
	public void resume(){
		// The flag is cleared before notifyAll so that woken waiters see it false and do not block
		// again.
		paused.set(false);
		synchronized (pauseLock) {
			pauseLock.notifyAll();
		}
	}
	
	public AtomicBoolean getPause() {
		return paused;
	}
	
	/**
	 * The short overloads all end in the full version with FIT_XY, dateModified 0, quality 100 and
	 * cacheMode -1. By default, therefore, the file's existence is checked and its modification
	 * time becomes part of the key.
	 */
	public void displayImage(View imgView, String filePath, int resId, int width, int height) {
		displayImage(imgView, filePath, resId, width, height, null, 1);
	}
	
	/**
	 * 显示本地图片
	 * 
	 * @param imgView 显示的ImageView
	 * @param filePath 图片路径
	 * @param resId 占位图
	 * @param width 指定宽
	 * @param height 指定高
	 */
	public void displayImage(View imgView, String filePath, int resId, int width, int height, ImageLoadingListener imageLoadingListener) {
		displayImage(imgView, filePath, resId, width, height, imageLoadingListener, 1);
	}

	public void displayImage(View imgView, String filePath, int resId, int width, int height, ImageLoadingListener imageLoadingListener, int imageType) {
		displayImage(imgView, filePath, resId, ImageView.ScaleType.FIT_XY, width, height, 0, imageLoadingListener, imageType);
	}

	/**
	 * 显示本地图片
	 * 
	 * @param imgView 显示的ImageView
	 * @param filePath 图片路径
	 * @param resId 占位图
	 * @param width 指定宽
     */
	public void displayImage(View imgView, String filePath, int resId, ImageView.ScaleType scaleType, int width, int height, ImageLoadingListener imageLoadingListene, int imageType) {
		displayImage(imgView, filePath, resId, scaleType, width, height, 0, imageLoadingListene, imageType);
	}
	
	/**
	 * 显示本地图片
	 * 
	 * @param imgView 显示的ImageView
	 * @param filePath 图片路径
	 * @param resId 占位图
	 * @param width 指定宽
     */
	public void displayImage(View imgView, String filePath, int resId, ImageView.ScaleType scaleType, int width, int height, long dateModified, ImageLoadingListener imageLoadingListener, int imageType){
		displayImage(imgView, filePath, resId, scaleType, width, height, dateModified, imageLoadingListener, imageType, 100);
	}
	
	public void displayImage(View imgView, String filePath, int resId, ImageView.ScaleType scaleType, int width, int height, long dateModified, ImageLoadingListener imageLoadingListener, int imageType, int compressQulity){
		displayImage(imgView, filePath, resId, null, scaleType, width, height, dateModified, imageLoadingListener, imageType, compressQulity,-1);
	}
	
	/**
	 * Passes resId 0 so that defBmp is the placeholder, and forwards checkMode as the cache mode.
	 */
	public void displayImage(View imgView, String filePath, Bitmap defBmp, ImageView.ScaleType scaleType, int width, int height, long dateModified, ImageLoadingListener imageLoadingListener, int imageType, int compressQulity,long checkMode){
		displayImage(imgView, filePath, 0, defBmp, scaleType, width, height, dateModified, imageLoadingListener, imageType, compressQulity,checkMode);
	}
	
	/**
	 * 显示本地图片
	 * 
	 * @param imgView 显示的ImageView,必须
	 * @param filePath 图片路径，必须
	 * @param resId 占位图
	 * @param scaleType 指定ImageView的ScaleType
	 * @param width 指定宽
	 * @param height 指定高
	 * @param cacheMode 图片数据缺失的情况的处理模式  
	 * <p>=-1，检测图片的存在性，dateModified为0时取文件的修改时间
	 * <p>=0，检测图片的存在性
	 * <p>其他值，不检测图片的存在性
	 */
	public void displayImage(View imgView, String filePath, int resId, Bitmap defBmp, ImageView.ScaleType scaleType, int width, int height, long dateModified, ImageLoadingListener imageLoadingListener, int imageType, int compressQulity,long cacheMode) {
		// 避免NullPointerException
		if (null == imgView) {
			return;
		}
		
		// Cleared first so that a view rejected by the checks below keeps a null tag instead of a
		// previous path.
		imgView.setTag(null);

		// A null or empty path fails with UNKNOWN, while a missing or empty file fails with
		// IO_ERROR below.
		if (filePath == null || filePath.equals("")) {
			if(imgView instanceof ImageView){
				((ImageView) imgView).setImageResource(resId);
			}
			
			if (imageLoadingListener != null) {
				imageLoadingListener.onLoadingFailed(filePath, imgView, new FailReason(FailReason.FailType.UNKNOWN, new Throwable()));
			}
			return;
		}else{
			// Mode -1 checks the file and, if no date was given, uses its lastModified time. For
			// example, a file changed later yields a new key and so misses the old cached bitmap.
			if(cacheMode == -1){
				File file = new File(filePath); 
				if (!file.exists() || file.length()==0) {
					if(resId != 0){
						if(imgView instanceof ImageView){
							((ImageView) imgView).setImageResource(resId);
						}
					} else if(defBmp != null){
						if(imgView instanceof ImageView){
							((ImageView) imgView).setImageBitmap(defBmp);
						}
					}
					
					if (imageLoadingListener != null) {
						imageLoadingListener.onLoadingFailed(filePath, imgView, new FailReason(FailReason.FailType.IO_ERROR, new Throwable()));
					}
					return;
				}else if(!TextUtils.isEmpty(filePath) && dateModified==0){
					dateModified = file.lastModified();
				}
			}else if(cacheMode == 0){
				File file = new File(filePath);
				if (file.length()==0 || !file.exists()) {
					if(resId != 0){
						if(imgView instanceof ImageView){
							((ImageView) imgView).setImageResource(resId);
						}
					} else if(defBmp != null){
						if(imgView instanceof ImageView){
							((ImageView) imgView).setImageBitmap(defBmp);
						}
					}
					
					if (imageLoadingListener != null) {
						imageLoadingListener.onLoadingFailed(filePath, imgView, new FailReason(FailReason.FailType.IO_ERROR, new Throwable()));
					}
					return;
				}
			}
		}

		// Set only after validation passes, so the tag holds the path of the image currently
		// requested for this view.
		imgView.setTag(filePath);
		
		if(keyBuilder == null){
			keyBuilder = new StringBuilder();
		}else{
			keyBuilder.delete(0, keyBuilder.length());
		}

		// For example, "/sdcard/a.jpg", 100, 80 and 0 give "/sdcard/a.jpg100800loc_pic_cache". The
		// static getMemeryCacheKey builds the same format.
		keyBuilder.append(filePath)
		.append(width).append(height)
		.append(dateModified).append(IDENTIFY_LOCAL_PIC_CACHE);

		String key = keyBuilder.toString();
		Bitmap  bm = BaseApplication.getInstance().getBitmap(key);
		
		if (bm != null) {
			// On a memory hit any pending key for this view is dropped, so an in-flight task finds
			// no matching key in isViewReused and stops instead of overwriting this bitmap. The
			// listener is called before the bitmap is set.
			cacheKeysForImageAwares.remove(Integer.valueOf(imgView.hashCode()));
			if (imageLoadingListener != null) {
				imageLoadingListener.onLoadingComplete(filePath, imgView, bm);
			}
			
			if(imgView instanceof ImageView){
				ImageView img = (ImageView) imgView;
				img.setScaleType(scaleType);
				img.setImageBitmap(bm);
			} else if(imgView instanceof MyImageView){
				MyImageView img = (MyImageView) imgView;
				img.setImageBitmap(bm);
			}
		}else{
			// The key is registered before startLoadImage, so the task's isViewReused check
			// matches until a newer request or stop replaces it.
			ImageRef imageRef = new ImageRef(imgView, filePath, resId, scaleType, width, height, dateModified, imageLoadingListener, imageType,compressQulity);
			imageRef.cacheKey = key;
			prepareDisplayTaskFor(imageRef, key);
			
			// resId takes priority over defBmp as the placeholder shown while loading.
			if(resId != 0){
				if(imgView instanceof ImageView){
					((ImageView) imgView).setImageResource(resId);
				}
			} else if(defBmp != null){
				if(imgView instanceof ImageView){
					((ImageView) imgView).setImageBitmap(defBmp);
				}
			}
			
			startLoadImage(imageRef);
		}
	}

	/**
	 * The disk cache key is the memory key without the suffix. On a disk miss the image is decoded
	 * straight from the file through ImageUtil.loadImage, with 100 passed as its last argument.
	 */
	public static Bitmap getSmallBitmap(String filePath, int width, int height, long dateModified){
		Bitmap bitmap = null;

		if(mDiskCache != null && mDiskCache.containsKey(new StringBuilder().append(filePath).append(width).append(height).append(dateModified).toString())){
			bitmap = mDiskCache.get(new StringBuilder().append(filePath).append(width).append(height).append(dateModified).toString());
		} else {
			bitmap = ImageUtil.loadImage(filePath, width, height, 100);
		}

		return bitmap;
	}

	public static Bitmap getBitmapFromMemeryCache(String filePath, int width, int height, long modifiedDate){
		return getBitmapFromMemeryCache(new StringBuilder(filePath).append(width).append(height).append(modifiedDate).append(IDENTIFY_LOCAL_PIC_CACHE).toString());
	}

	/**
	 * Lets callers rebuild the exact key displayImage stores under, e.g. to look up or evict a
	 * bitmap.
	 */
	public static String getMemeryCacheKey(String filePath, int width, int height, long modifiedDate){
		return new StringBuilder(filePath).append(width).append(height).append(modifiedDate).append(IDENTIFY_LOCAL_PIC_CACHE).toString();
	}
	public static Bitmap getBitmapFromMemeryCache(String key){
			return  BaseApplication.getInstance().getBitmap(key);
	}

	/**
	 * Returns null on a miss, on a null disk cache, and when the cached bitmap is null or
	 * recycled.
	 */
	public static Bitmap getBitmapFromDiskCache(String filePath, int width, int height, long modifiedDate){
		Bitmap bitmap = null;
		if(mDiskCache != null && mDiskCache.containsKey(new StringBuilder().append(filePath).append(width).append(height).append(modifiedDate).toString())){
			bitmap = mDiskCache.get(new StringBuilder().append(filePath).append(width).append(height).append(modifiedDate).toString());

			if(bitmap == null || bitmap.isRecycled()){
				bitmap = null;
			}
		}

		return bitmap;
	}
	
	/**
	 * Returns true when the caller should abandon the task: the wait was interrupted, the view was
	 * garbage collected, or the view now expects a different key. The flag is checked again inside
	 * the lock so that a resume arriving between the two checks does not leave the thread waiting.
	 */
	public boolean waitIfPaused(ImageRef ref) {
		AtomicBoolean pause = getPause();
		if (pause.get()) {
			synchronized (getPauseLock()) {
				if (pause.get()) {
					try {
						getPauseLock().wait();
					} catch (InterruptedException e) {
						return true;
					}
				}
			}
		}
		return isTaskNotActual(ref);
	}
	
	private boolean isTaskNotActual(ImageRef ref) {
		return ref.isCollected() || isViewReused(ref);
	}
	  
	/**
	 * Check whether the cache key of the given {@link ImageRef} is different to the current key
	 * registered for its view (i.e. the view was reused) since the display task was started
	 * 
	 */
	public boolean isViewReused(ImageRef ref) {
		String currentCacheKey = getLoadingUriForView(ref);
		// If the view has no entry (after a memory hit or stop), currentCacheKey is null and the
		// task counts as reused.
		boolean imageAwareWasReused = !ref.getMemeryCacheKey().equals(currentCacheKey);
		return imageAwareWasReused;
	}
	
	public Object getPauseLock() {
		return pauseLock;
	}

	/**
	 * 设置图片，animImg为true时淡入显示
	 * 
	 */
	private void setImageBitmap(ImageView imageView, Bitmap bmp, boolean animImg) {
		if (animImg) {
			// setCrossFadeEnabled makes the first layer fade out while the bitmap fades in, over
			// 300 ms.
			TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { new ColorDrawable(android.R.color.transparent), new BitmapDrawable(bmp),});
			transitionDrawable.setCrossFadeEnabled(true);
			imageView.setImageDrawable(transitionDrawable);
			transitionDrawable.startTransition(300);
		} else {
			imageView.setImageBitmap(bmp);
		}
	}
	
	/**
	 * 将url转换为图片缓存目录下的文件路径
	 */
	public String urlToFilePath(String filePath) {
		int index = filePath.lastIndexOf('/');
		if (index == -1) {
			return null;
		} else {
			String suffer = filePath.substring(index);
			return FileManager.getPicCachePath() + suffer;
		}
	}
	
	ReentrantLock getLockForUri(String uri) {
		ReentrantLock lock = uriLocks.get(uri);
		if (lock == null) {
			lock = new ReentrantLock();
			uriLocks.put(uri, lock);
		}
		return lock;
	}
		
	/**
	 * Describes one pending load. The view is held weakly so a queued task does not keep a
	 * discarded view alive.
	 */
	class ImageRef {
		int width = 0;

		int height = 0;

		long dateModified = 0L;

		int resId;
		
		ImageLoadingListener imageLoadingListener;

		int imageType;

		String filePath;
		
		Reference<View> imgReference;

		public int compressQulity = 100;
		
		public ReentrantLock lock; //图片下载锁

		String cacheKey;
		
		public Bitmap bm;

		ImageView.ScaleType scaleType;
		
		ImageRef(View imageView, String filePath, int resId) {
			this.imgReference = new WeakReference<View>(imageView);
			this.filePath = filePath;
			this.resId = resId;
			// Every ref for the same path gets the same lock while that map entry survives, so
			// loads of one file can be serialized.
			this.lock = getLockForUri(filePath);
		}

		public int getId() {
			View view = imgReference.get();
			// Uses the view's hashCode, matching the id displayImage registers. Once the view is
			// collected it falls back to Object's hash of the ref itself, so it no longer keys the
			// view's entry.
			return view == null ? super.hashCode() : view.hashCode();
		}

		public String getMemeryCacheKey() {
			if(TextUtils.isEmpty(cacheKey)){
				cacheKey = new StringBuilder().append("file://").append(filePath).append("")
						.append(width).append("").append(height).append("")
						.append(dateModified).append(IDENTIFY_LOCAL_PIC_CACHE).toString();
			}
			return cacheKey;
		}

		public String getDiskCacheKey() {
			// The same string serves as both memory and disk key.
			return getMemeryCacheKey();
		}
		
		ImageRef(View imageView, String filePath, int resId, ImageView.ScaleType scaleType, int width, int height, long dateModified, ImageLoadingListener imageLoadingListener, int imageType, int compressQulity) {
			this(imageView, filePath, resId);
			this.width = width;
			this.height = height;
			this.dateModified = dateModified;
			this.imageLoadingListener = imageLoadingListener;
			this.imageType = imageType;
			this.compressQulity = compressQulity;
			this.scaleType = scaleType;
		}
		
		public boolean isCollected() {
			return imgReference.get() == null;
		}

		public View getImageView() {
			return imgReference.get();
		}

	}

	public void stop() {
		// Once cleared, every pending ref reads as reused and should give up at its next
		// waitIfPaused check.
		cacheKeysForImageAwares.clear();
		uriLocks.clear();
	}
	
	public void quit(){
		
	}
	
}

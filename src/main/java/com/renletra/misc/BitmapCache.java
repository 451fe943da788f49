/*
 * Loads images into ImageViews through a soft-reference cache keyed by path, showing a placeholder
 * and decoding in background threads on a miss. displayBmp checks the cache, builds a decode
 * thread without starting it, and stores it in map under a prefix+sourcePath key pushed on
 * mStackThread. startStackThread then runs a dispatcher that pops keys last-in-first-out, waits
 * while isRunningNum is 2, and pauses 300 ms between starts. A finished decode is cached under the
 * thumbnail or source path and handed to the callback through h, on the thread that created the
 * handler.
 */
package com.renletra.misc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.ImageView;

import com.renletra.activity.PhotoAlbumActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Stack;

public class BitmapCache extends Activity{

	/**
	 * 包装缓存图片的软引用
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = 
		new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * StackThread是否正在运行
	 */
	private boolean isRunning = false;
	
	/**
	 * 运行线程的数量
	 */
	private int isRunningNum = 0;
	
	/**
	 * 存放操作的堆栈,后进先出
	 */
	private Stack<String> mStackThread = new Stack<String>();
	
	/**
	 * Holds the not-yet-started decode thread for each key in mStackThread; an entry leaves when
	 * the dispatcher starts it or a newer request replaces it.
	 */
	private HashMap<String, Thread> map = new HashMap<String, Thread>();
	
	/**
	 * handler
	 */
	public Handler h = new Handler();
	
	public final String TAG = getClass().getSimpleName();
	
	/**
	 * 缓存操作的接口
	 *
	 */
	public static interface ImageCallback{
		
		/**
		 * Both displayBmp methods pass the source path or URL as the only extra argument.
		 */
		public void imageLoad(ImageView imageView, Bitmap bitmap,
				Object... params);
		
	}

	/**
	 * @param url
	 * @param bitmap
	 */
	public void put(String url, Bitmap bitmap) {
		// Empty keys and null bitmaps are ignored; an existing entry for the same url is replaced.
		if (!TextUtils.isEmpty(url)&&bitmap!=null) {
			imageCache.put(url, new SoftReference<Bitmap>(bitmap));
		}
	}
	
	/**
	 * 强制回收所有的内存引用
	 * @注意：调用该函数前，请确保没有使用Bitmap缓存机制
	 */
	public void clearAllReference() {
		if (imageCache != null) {
			imageCache.clear();
		}
	}
	
	/**
	 * @param thumbPath 缩略图路径
	 * @param sourcePath 原图路径
	 * @param prefix 
	 * 		   与原图路径组成堆栈中操作的标识
	 * @Tip：缓存标识为缩略图路径(缩略图路径为空时为原图路径).
	 * @功能： 1.将图片加载工作委托给线程StackThread来完成
	 * 		  2.相同的操作在堆栈中只存在一次.堆栈顶部和本次操作不同时先从堆栈中移除本次操作,
	 * 		再将本次操作压入堆栈.
	 */
	public void displayBmp(final ImageView imageView, String thumbPath,
			final String sourcePath, String prefix,
			final ImageCallback callback) {
		final String path;
		final boolean isThumbPath;
		
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			CCLog.e("no paths pass in");
			return;
		}
		if(prefix==null)
			prefix = "";
		
		// A thumbnail path wins as the cache key and first decode source; sourcePath is still the
		// fallback and part of the stack key.
		if (!TextUtils.isEmpty(thumbPath)) {
			path = thumbPath;
			isThumbPath = true;
		} else if (!TextUtils.isEmpty(sourcePath)) {
			path = sourcePath;
			isThumbPath = false;
		} else {
			return;
		}
		
		// A key whose bitmap has been collected falls through to a reload.
		if (imageCache.containsKey(path)) {
			SoftReference<Bitmap> softReference = imageCache.get(path);
			Bitmap bitmap = softReference.get();

			if (bitmap != null) {
				if (callback != null) {
					callback.imageLoad(imageView, bitmap, sourcePath);
				}
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		// The placeholder shows at once. The decode thread never sets the view itself; only the
		// callback receives the result.
		imageView.setImageBitmap(PhotoAlbumActivity.getDefaultBitmap());
		
		
		final Thread thread = new Thread() {
			private Bitmap thumb;

			@Override
			public void run() {
				isRunningNum++;
				try {
					if (isThumbPath) {
						CCLog.e("isRunningNum:" + isRunningNum + "  thumbPath-"
								+ thumbPath);
						thumb = BitmapFactory.decodeFile(thumbPath);
						if (thumb == null) {
							// If the thumbnail decodes to null, the source image is downsampled
							// instead.
							thumb = revitionImageSize(sourcePath);
						}
					} else {
						thumb = revitionImageSize(sourcePath);
					}
				} catch (Exception e) {
					
				} catch (OutOfMemoryError e) {
					System.gc();
				}
				/*
				 * 弥补 decodeFile发生错误，返回的是一个null。
				 */
				if(thumb == null){
					// A failed decode caches the placeholder under path, so later calls get it
					// from the cache while the soft reference lasts.
					thumb = PhotoAlbumActivity.getDefaultBitmap();
				}
				put(path, thumb);
				if (callback != null) {
					h.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoad(imageView, thumb, sourcePath);
						}
					});
				}
				isRunningNum--;
			}
		};
		// The key uses sourcePath, not the cache path: prefix "a" and source "/x.jpg" give
		// "a/x.jpg". The same source under two prefixes queues twice.
		final String key = prefix + sourcePath;
		
		// A queued key below the top is removed with its old thread so the push below moves it to
		// the top. If it is already on top, nothing changes and this new thread is dropped.
		if (mStackThread
				.size() != 0 && !mStackThread.peek().equals(key)) {
			mStackThread.remove(key);
			map.remove(key);
		}
		
		if (mStackThread
				.size() == 0 
				|| !mStackThread.contains(key)) {
			mStackThread.push(key);
			map.put(key, thread);
		}
		startStackThread();
	}
	
	/**
	 * Shows a cached bitmap for the URL, or else the placeholder. It queues no decode of its own,
	 * so only a bitmap put under this URL later will appear.
	 */
	public void displayBmp(final ImageView imageView, String vidoURL, final ImageCallback callback) {
		if (vidoURL==null||vidoURL.equals(""))  {
			return;
		}
		CCLog.d("BitmapCache, videoID=" + vidoURL);
		if (imageCache.containsKey(vidoURL)) {
			SoftReference<Bitmap> softReference = imageCache.get(vidoURL);
			Bitmap bitmap = softReference.get();

			if (bitmap != null) {
				if (callback != null) {
					callback.imageLoad(imageView, bitmap, vidoURL);
				}
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		imageView.setImageBitmap(PhotoAlbumActivity.getDefaultBitmap());
		startStackThread();
	}
	
	/**
	 * 启动StackThread线程
	 * 
	 * @功能： (如果线程还未运行则)启动StackThread,之后每次的operation都通过StackThread进行
	 * 		  运行,运行的数量限制在2个以内,每300ms运行一次.
	 */
	private void startStackThread() {
		// isRunning keeps a second dispatcher from starting while one is draining the stack.
		if (!isRunning) {
			new Thread() {
				public void run() {
					isRunning = true;
					String key = "";
					while (!mStackThread.isEmpty()) {
						/* 运行线程数量超出范围 */
						if (isRunningNum == 2) {
							// With two decodes counted as running, the dispatcher polls every 300
							// ms instead of starting another.
							SystemClock.sleep(300);
							continue;
						}
						try {
							key = mStackThread.pop();
						} catch (EmptyStackException e) {
							e.printStackTrace();
							return;
						}
						Thread t = map.get(key);
						map.remove(key);
						// A key with no map entry starts nothing.
						if(t!=null) t.start();
						SystemClock.sleep(300);
					}
					isRunning = false;
				}
			}.start();
		}
	}
	

	/**
	 * 通过设置位图的inSampleSize属性来缩小处理位图所消耗的内存。
	 * 实现图像的按比例缩小功能,但是对原有路径中的图像不产生影响
	 * 
	 * @param path 原图路径
	 * @注意：如果原图太大，缩放后仍然很大，导致OOM
	 */
	public Bitmap revitionImageSize(String path) throws IOException {
		/* 
		 * 打开图片文件的输入流，缩放后的图像长宽都不超过256
		 */
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		/* 
		 * 是否只解码出bitmap的边界信息（长和宽） 
		 * 如果解码时把inJustDecodeBounds设置为true，解码器返回的就会是空，但是bitmap对象的 属性是可以被访问到的
		 */
		options.inJustDecodeBounds = true;
		/* 解码出bitmap的边界信息，和BitmapFactory.decodeFile() 解码流程基本相同  */
		BitmapFactory.decodeStream(in, null, options);
		// The bounds pass consumes the stream, so it is closed and reopened for the real decode.
		in.close();
		
		int i = 0;
		//缩放后图片长宽的上限  
		int scaleDestLen = 256;
		// Finds the smallest shift i that brings both sides to 256 or less. For 1024x768, i=2
		// (256x192), so inSampleSize is 4. A failed bounds read leaves -1 sizes and i=0.
		while (true) { 
			if ((options.outWidth >> i <= scaleDestLen)
					&& (options.outHeight >> i <= scaleDestLen)) {
				break;
			}
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		//采样率为2的i次方
		options.inSampleSize = (int) Math.pow(2.0D, i);
		// Switched back so the second pass returns pixels, not only bounds.
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bitmap;
	}
}

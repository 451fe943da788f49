/*
 * Loads local image files on a worker pool and hands each result to the UI thread. A caller on the
 * main thread gets the single loader from from(). startLoadImage then submits one task per
 * ImageRef and records its Future under the requesting view's Context, so cancelRequests can
 * cancel them when that screen goes away. Each task takes the bitmap from the disk cache or
 * decodes the file, fills the memory and disk caches, and posts the ImageRef to a Handler. The
 * Handler sets the bitmap only if the view still shows that file path.
 */
package com.zallarix.lib.loadlocalimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.ImageUtil;
import com.nostra13.universalimageloader.core.imageaware.MyImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class LocalImageLoader extends BaseLocalImageLoader {


    /**
     * Minimum pool size; createExecutor raises it for larger core counts.
     */
    public final static int THEAD_POOL_SIZE = 5;

    private ExecutorService executor;

    /**
     * The WeakHashMap keys let a Context be collected without being removed here, and the Futures
     * are held weakly, so a list entry may already be cleared when cancelRequests walks it.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> requestMap = new WeakHashMap<Context, List<WeakReference<Future<?>>>>();
    private Handler mImageManagerHandler;

    /**
     * Reached only through from(), so the handler is built on the main thread and, with no Looper
     * given, delivers its messages there. The disk cache gets a 20 × 1024 × 1024 byte limit.
     * openCache returns null when the directory is not a writable directory, which is why each
     * task checks the cache for null.
     */
    private LocalImageLoader(Context context) {
        mImageManagerHandler = new MyHandler(this);

        mDiskCache = DiskLruCache.openCache(context, new File(FileManager
                .getLocalPicCachePath()), 1024 * 1024 * 20);
    }

    /**
     * Must be called on the main thread. The first call stores one loader built from the
     * application Context, and later calls return that loader whatever Context they pass.
     */
    public static LocalImageLoader from(Context context) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }

        if (imageManager == null) {
            imageManager = new LocalImageLoader(context.getApplicationContext());
        }
        return (LocalImageLoader) imageManager;
    }


    @Override
    public void startLoadImage(ImageRef ref) {
        // The pool is rebuilt here after quit has shut it down, so loading can resume after quit.
        createExecutor();
        Future<?> future = executor.submit(new LoadImageTask(this, ref));
        addRequest(ref, future);
    }

    private void addRequest(ImageRef ref, Future<?> future) {
        // 按界面记录请求，以便界面关闭时取消
        Context activityContext = null;
        // Requests whose view is already gone are still submitted but not recorded, so
        // cancelRequests cannot reach them.
        if (ref.imgReference.get() != null) {
            activityContext = ref.imgReference.get().getContext();
        }
        if (null != activityContext) {
            List<WeakReference<Future<?>>> fl = requestMap.get(activityContext);
            if (null == fl) {
                fl = new LinkedList<WeakReference<Future<?>>>();
                requestMap.put(activityContext, fl);
            }
            fl.add(new WeakReference<Future<?>>(future));
        }
    }

    private void createExecutor() {
        if (executor == null || executor.isShutdown()) {
            int coreCount = BaseApplication.getNumCores();
            // With 8 cores the pool gets 8 / 2 + 8 = 12 threads; with 4 cores it stays at 5.
            executor = Executors.newFixedThreadPool(coreCount >= THEAD_POOL_SIZE ? (coreCount / 2 + coreCount) : THEAD_POOL_SIZE);
        }
    }

    @Override
    public void quit() {
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones.
            executor.shutdownNow();
        }
        stop();
    }

    /**
     * 取消指定activity所有订阅
     */
    public void cancelRequests(Context activityContext, boolean exitMayInterruptIfRunning) {
        // Cancels every recorded Future still reachable for this Context, then forgets the list;
        // passing true also interrupts tasks already running.
        List<WeakReference<Future<?>>> fl = requestMap.get(activityContext);
        if (null != fl) {
            for (WeakReference<Future<?>> r : fl) {
                Future<?> f = r.get();
                if (null != f) {
                    f.cancel(exitMayInterruptIfRunning);
                }
            }
        }
        requestMap.remove(activityContext);
    }


    private static class LoadImageTask implements Runnable {

        private ImageRef imageRef;
        /**
         * Held weakly so a queued task does not keep the loader alive; run ends at once if the
         * loader has been collected.
         */
        private WeakReference<LocalImageLoader> refImageLoader;


        public LoadImageTask(LocalImageLoader imageLoader, ImageRef imageRef) {
            this.imageRef = imageRef;
            this.refImageLoader = new WeakReference<LocalImageLoader>(imageLoader);
        }

        @Override
        public void run() {

            final LocalImageLoader imageLoader = this.refImageLoader.get();

            if (imageLoader == null) {
                return;
            }

            // When either check returns true, the task stops without loading or posting any
            // result.
            if (imageLoader.waitIfPaused(imageRef)) {
                return;
            }

            if (imageLoader.delayIfNeed(imageRef)) {
                return;
            }


            final ReentrantLock loadFromDiskLock = imageRef.lock;
            if (loadFromDiskLock.isLocked()) {
            }
            // Use a lock to ensure that only one thread or process can
            // access a shared resource at a time.
            loadFromDiskLock.lock();
            // The lock serializes loads that share this ReentrantLock, and the unlock in finally
            // releases it even if decoding throws.
            try {
            Bitmap tmpLoadedBm = null;
            // containsKey also indexes a cache file found on disk but missing from the index. It
            // returns false for a key with no path separator, since no file path can be built for
            // it.
            if (mDiskCache != null && mDiskCache.containsKey(imageRef.getDiskCacheKey())) {
                tmpLoadedBm = mDiskCache.get(imageRef
                        .getDiskCacheKey());
            }
            if (tmpLoadedBm == null) {
                // Decoding the source file is the fallback when the disk cache has no entry or its
                // read ran out of memory and returned null.
                tmpLoadedBm = ImageUtil
                        .loadImage(imageRef.filePath, imageRef.width,
                                imageRef.height, imageRef.compressQulity,
                                imageRef.imageLoadingListener,
                                imageRef.imageType, null, false);
            }

            if (tmpLoadedBm != null && !tmpLoadedBm.isRecycled()) {

                // Only type 0 images go to the memory cache; other types skip it but can still be
                // written to disk.
                if (imageRef.imageType == 0) {
                    BaseApplication.getInstance().putBitmap(
                            imageRef.getMemeryCacheKey(), tmpLoadedBm);
                }

                // The disk cache writes a file once per key, compressed as JPEG at quality 75
                // unless setCompressParams changed that.
                if (mDiskCache != null && !mDiskCache.containsKey(imageRef.getDiskCacheKey())) {
                    mDiskCache.put(imageRef.getDiskCacheKey(),
                            tmpLoadedBm);
                }
            }

            // The message is posted even when no bitmap was loaded; the handler then returns
            // without touching the view.
            if (null != imageLoader.mImageManagerHandler) {
                imageRef.bm = tmpLoadedBm;
                Message message = imageLoader.mImageManagerHandler
                        .obtainMessage(2, imageRef);
                // Code 2 is the only message code the handler acts on.
                message.arg2 = imageRef.imageType;
                imageLoader.mImageManagerHandler.sendMessage(message);
            }

            } finally {
                loadFromDiskLock.unlock();
            }
        }

    }

    /**
     * Runs on the main thread and holds the loader weakly, so pending messages do not keep it
     * alive.
     */
    private static class MyHandler extends Handler {

        private WeakReference<LocalImageLoader> reference;

        public MyHandler(LocalImageLoader imageLoader) {
            this.reference = new WeakReference<LocalImageLoader>(imageLoader);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            switch (msg.what) {
                case 2:
                    ImageRef imageRef = (ImageRef) msg.obj;
                    if (imageRef.imgReference.get() == null) {
                        return;
                    }

                    Bitmap processedImageBm = imageRef.bm;
                    // The view's tag must still equal this ref's file path. A mismatch means the
                    // view was reused for another image, so the result is dropped and the listener
                    // is told the load was cancelled.
                    if (null == imageRef.imgReference.get()
                            || !imageRef.filePath.equals((String) imageRef.getImageView().getTag())) {

                        if (imageRef.imageLoadingListener != null) {
                            imageRef.imageLoadingListener
                                    .onLoadingCancelled(imageRef.filePath,
                                            imageRef.getImageView());
                        }
                        return;
                    }

                    if (processedImageBm == null || processedImageBm.isRecycled()) {
                        return;
                    }


                    View view = imageRef.getImageView();
                    // A view that is neither ImageView nor MyImageView gets no bitmap but still
                    // reaches the completion callback.
                    if (view instanceof ImageView) {
                        ImageView imgView = (ImageView) view;
                        imgView.setScaleType(imageRef.scaleType);
                        imgView.setImageBitmap(processedImageBm);
                    } else if (view instanceof MyImageView) {
                        ((MyImageView) view).setImageBitmap(processedImageBm);
                    }


                    if (reference.get() != null) {
                        reference.get().cancelDisplayTaskFor(imageRef);
                    }


                    if (imageRef.imageLoadingListener != null) {
                        imageRef.imageLoadingListener
                                .onLoadingComplete(imageRef.filePath,
                                        imageRef.getImageView(),
                                        processedImageBm);
                    }
                    break;
            }

        }
    }
}

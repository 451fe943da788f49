/*
 * Static helpers that send image requests to the application's shared Universal Image Loader
 * instance. The public overloads fill in defaults (null listeners, URL type 0) and pass them on to
 * three full methods: display into an ImageView, load by size, and load the original. Each full
 * method first rewrites the URL through UrlUtils.handleUrl with a type, then attaches
 * DisplayImageOptions. Every options object starts from one common builder and is cached in static
 * fields, so repeated calls reuse the same instance instead of rebuilding it.
 */
package com.zallarix.lib.showlargeimage.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.utils.UrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class ImageLoaderHelper {

    private ImageLoaderHelper() {
    }

    /**
     * Shortest form, which passes no listeners and uses URL type 0.
     */
    public static void displayImage(String url, ImageView imageView, int errorImgResourceId) {
        displayImage(url, imageView, errorImgResourceId, null);
    }

    public static void displayImage(String url, ImageView imageView, int errorImgResourceId, ImageLoadingListener listener) {
        displayImage(url, imageView, errorImgResourceId, listener, null);
    }

    public static void displayImage(String url, ImageView imageView, int errorImgResourceId, ImageLoadingListener listener,
                                    ImageLoadingProgressListener progressListener) {
        displayImage(url, imageView, errorImgResourceId, listener, progressListener, 0);
    }

    /**
     * All display overloads end here. The loader binds the result to imageView and shows
     * errorImgResourceId while loading, for an empty URI and on failure.
     */
    public static void displayImage(String url, ImageView imageView, int errorImgResourceId, ImageLoadingListener listener,
                                    ImageLoadingProgressListener progressListener, int type) {
        // The type drives the URL rewriting.
        String loadUrl = UrlUtils.handleUrl(url, type);
        BaseApplication.getInstance().imageLoader.displayImage(loadUrl, imageView, generateOptions(type, errorImgResourceId),
                listener, progressListener);
    }

    /**
     * Loads a bitmap decoded toward imageSize without binding it to a view, so the result only
     * reaches the caller through listener.
     */
    public static void loadImage(String url, ImageSize imageSize, int errorImgResourceId, ImageLoadingListener listener) {
        loadImage(url, imageSize, errorImgResourceId, listener, null);
    }

    public static void loadImage(String url, ImageSize imageSize, int errorImgResourceId, ImageLoadingListener listener, ImageLoadingProgressListener imageLoadingProgressListener) {
        // Plain loads always use URL type 0, the same default the display overloads use.
        String loadUrl = UrlUtils.handleUrl(url, 0);
        BaseApplication.getInstance().imageLoader.loadImage(loadUrl, imageSize, generateOptions(0,
                errorImgResourceId), listener, imageLoadingProgressListener);
    }

    public static void loadOrigImage(String url, ImageSize targetImageSize, int errorImgResourceId, ImageLoadingListener listener) {
        loadOrigImage(url, targetImageSize, errorImgResourceId, listener, null);
    }

    /**
     * Loads the original image: the URL is rewritten with type 1, and the options carry no
     * placeholder images.
     */
    public static void loadOrigImage(String url, ImageSize targetImageSize, int errorImgResourceId, ImageLoadingListener listener,
                                     ImageLoadingProgressListener imageLoadingProgressListener) {
        DisplayImageOptions options = generateOriginalOptions(1);
        String loadUrl = UrlUtils.handleUrl(url, 1);
        BaseApplication.getInstance().imageLoader.loadImage(loadUrl, targetImageSize, options, listener, imageLoadingProgressListener);

    }

    /**
     * True only for a non-empty path that starts with File.separator: "/sdcard/a.jpg" gives true,
     * while null, "" or an http URL give false.
     */
    public static boolean isLocalImagePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return path.startsWith(File.separator);
    }

    /**
     * Common base for every cached options object: memory and disk caching, EXIF orientation
     * applied, and exact scaling to the target size.
     */
    private static DisplayImageOptions.Builder createBuilder() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.considerExifParams(true);
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel, which halves
        // bitmap memory.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);  //可用于优化性能
        return builder;
    }

    /**
     * Cache of options keyed by the error image resource id.
     */
    private static final SparseArray<DisplayImageOptions> displayImageOptions = new SparseArray<>();

    //默认的options
    private static DisplayImageOptions generateOptions(int type, int errorImgResourceId) {
        // The type is not part of the key, so the first options built for a resource id are reused
        // for every type.
        DisplayImageOptions options = displayImageOptions.get(errorImgResourceId);
        if (options == null) {
            DisplayImageOptions.Builder builder = createBuilder();
            options = builder.showImageForEmptyUri(errorImgResourceId).showImageOnFail(errorImgResourceId)
                    .showImageOnLoading(errorImgResourceId).build();
            displayImageOptions.put(errorImgResourceId, options);
        }

        return options;
    }

    // 不带占位图的options，以负数作为缓存键
    private static DisplayImageOptions generateOptions(int type) {
        int key = -(1 + type);
        DisplayImageOptions options = displayImageOptions.get(key);
        if (options == null) {
            DisplayImageOptions.Builder builder = createBuilder();
            options = builder.build();
            displayImageOptions.put(key, options);
        }

        return options;
    }

    private static DisplayImageOptions originalOptions;

    /**
     * Built lazily on first use and then shared by every original-image load, whatever type is
     * passed.
     */
    private static DisplayImageOptions generateOriginalOptions(int type) {
        if (originalOptions == null) {
            originalOptions = createBuilder().build();
        }
        return originalOptions;
    }
}

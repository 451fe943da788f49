/*
 * Shows a list of OnImageInfo images as ViewPager pages, each a FrameLayout holding an image view
 * at child 0, a spinner at child 1 and, when allowed, a show-original button after them.
 * instantiateItem picks the view type from the URL and item: GifMovieView for URLs ending in
 * ".gif", PhotoView for items that use the normal view, and SubsamplingScaleImageView otherwise.
 * loadImage then sends GIFs to GifLoader, network images to loadNetworkImage and local files to
 * loadLocalImage. Each path first shows any bitmap already in BaseApplication's memory cache, then
 * loads a larger one. The show-original button carries its image view, item and view-type flag as
 * tags, so a click can start a download of the original and show its progress. Both setViewPager
 * and setOnPreviewBitmapDrawed feed callbacks shared by every page.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.gif.GifLoader;
import com.zallarix.lib.gif.GifMovieDownloadListener;
import com.zallarix.lib.gif.GifMovieView;
import com.zallarix.lib.loadlocalimage.BaseLocalImageLoader;
import com.zallarix.lib.loadlocalimage.LocalImageLoader;
import com.zallarix.lib.logger.DLog;
import com.zallarix.lib.showlargeimage.utils.ImageLoaderHelper;
import com.zallarix.lib.showlargeimage.utils.Utils;
import com.zallarix.lib.utils.ImageUtil;
import com.zallarix.lib.utils.UrlUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ScaleImageViewAlbumAdapter extends PagerAdapter implements
        OnLongClickListener, OnClickListener, PhotoViewAttacher.OnPhotoTapListener {

    public static final String TAG = "ScaleImageViewAlbumAdapter";
    /**
     * The list handed to the constructor, kept by reference rather than copied, so clearDatas also
     * empties the caller's list.
     */
    private List<OnImageInfo> data;
    /**
     * Last thumbnail looked up by loadSmallBitmap; it may be null when the thumbnail was not in
     * the memory cache.
     */
    private Bitmap bitmap;

    /**
     * Screen size taken once in the constructor; it sizes every page's image view, and loadImage
     * gives the scale view nothing when either value is 0.
     */
    private int height;
    private int width;
    /**
     * Static, so it is shared by every adapter and replaced each time a new adapter is
     * constructed.
     */
    private static BaseLocalImageLoader localImageLoader;
    /**
     * Side length of the square thumbnails whose cache keys loadSmallBitmap rebuilds; see the
     * constructor for how it is computed.
     */
    private int smallSize;
    private OnLoadImage onLoadImage;

    private OnPreviewBitmapDrawed onPreviewBitmapDrawed;
    private OnLongClickListener longClickListener;
    private OnClickListener clickListener;
    private ViewPager viewPager;
    private boolean isShowBrowserOriginalImageView = true;
    /**
     * Read by the download listener: while false, a failed download also hides the show-original
     * button.
     */
    public boolean isFinished = false;
    /**
     * Pool of pages removed by destroyItem, which getView searches by view type.
     */
    private List<FrameLayout> views = new ArrayList<>(3);
    /**
     * One-shot flag for onPreviewBitmapDrawed, so the listener hears about the first preview only.
     */
    private boolean isFirst = true;
    private Context context;

    /**
     * Resource ids used only as setTag keys on the show-original button; showOriginalImage reads
     * them back to find the page's view-type flag, image view and item.
     */
    private static final int KEY_IS_NORMAL_VIEW = R.id.imageview;
    private static final int KEY_IMAGE_VIEW = R.id.widget_frame;
    private static final int KEY_IMAGE_INFO = R.id.img_canvas;


    public ScaleImageViewAlbumAdapter(Context context,List<OnImageInfo> list) {
        data = list;
        this.context = context;
        localImageLoader = LocalImageLoader.from(context);
        int screenWidth = ScreenManager.getScreenWidth();
        // Screen width minus five gaps of toDipValue(10), split four ways; with a width of 1080
        // and toDipValue(10) returning 30 this gives (1080 - 150) / 4 = 232.5, cast down to 232.
        smallSize = (int) ((screenWidth - 5 * ScreenManager.toDipValue(10)) / 4f);
        width = ScreenManager.getScreenWidth();
        height = ScreenManager.getScreenHeight();
    }


    /**
     * Expects a TextView; the cast fails for any other view.
     */
    private void updateOriginView(View originView, String percentStr) {
        TextView mTxTPercentView = (TextView) originView;
        mTxTPercentView.setText(percentStr);
    }

    /**
     * Must be set before a GIF download finishes, because the GIF success callback walks this
     * pager's children.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


    /**
     * Removes and returns the first pooled page whose tagged item falls in the same
     * normal-or-scale class, from ImageUtil.isUseNormalImageView on the item's width and height;
     * returns null when nothing matches or the pool is empty. The pooled pages are tagged in
     * instantiateItem, so every tag is an OnImageInfo.
     */
    public FrameLayout getView(boolean isUseNormalImageView){
        int size = views.size();
        for(int i = 0; i < size; i++){
            FrameLayout view = views.get(i);
            OnImageInfo info = (OnImageInfo) view.getTag();
            boolean tempUseNormalImageView = ImageUtil.isUseNormalImageView(info.getWidth(), info.getHeight());
            if(isUseNormalImageView == tempUseNormalImageView){
                //可以使用
                return views.remove(i);
            }
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Debug-only log of the page being removed.
        if (DLog.isDebug()) {
            DLog.d(TAG, "destroyItem     : " + object);
        }
        FrameLayout view = (FrameLayout) object;
        // The page goes into the pool before it leaves the container, so getView can find it
        // later.
        views.add(view);
        container.removeView(view);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OnImageInfo item = data.get(position);
        boolean isUseNormalImageView = item.isUseNormalImageView();
        getView(isUseNormalImageView);
        View view = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) view;
        frameLayout.setBackgroundResource(android.R.color.black);
        // Every non-GIF image view is the full screen size, centred; GIF views switch to
        // match-parent (-1) below.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(width, height);
        View imageView = null;
        //检测是否为gif图
        String url = item.getOriginalImageUrl();
        // The GIF test is on the original URL's suffix alone, and loadImage repeats the same test,
        // so the view type and the loader always agree.
        if(url.endsWith(".gif")){
            imageView = new GifMovieView(context);
            ((GifMovieView)imageView).setLoadOrigGif(true);
            params1.gravity = Gravity.CENTER;
            params1.width = -1;
            params1.height = -1;
            imageView.setLayoutParams(params1);
            frameLayout.addView(imageView);
        }else{
            if (isUseNormalImageView) {
                imageView = new PhotoView(context);
                params1.gravity = Gravity.CENTER;

                imageView.setLayoutParams(params1);
                frameLayout.addView(imageView);
            } else {
                imageView = new SubsamplingScaleImageView(context);

                params1.gravity = Gravity.CENTER;
                imageView.setLayoutParams(params1);
                frameLayout.addView(imageView);

            }
        }
        // The item tag is what the GIF callback and getView read back to match pages.
        frameLayout.setTag(item);
        // The spinner is added second so it sits at child index 1, which the GIF success callback
        // hides by index.
        ProgressBar progressBar = new ProgressBar(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenManager.toDipValue(30), ScreenManager.toDipValue(30));
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        frameLayout.addView(progressBar);
        View originalImageView = null;
        // The button is built only when both the item and the adapter allow it; the same test
        // guards its tags and text below, so the button never exists without its tags.
        if (item.isShowOriginalView() && isShowBrowserOriginalImageView) {
            originalImageView = addOriginalView(frameLayout);
        }
        // Attaching the page before loading lets the scale view's layout listener fire once the
        // page is measured.
        container.addView(frameLayout);
        setListener(imageView, isUseNormalImageView, item);
        if (item.isShowOriginalView() && isShowBrowserOriginalImageView) {
            setOriginalViewTags(originalImageView, isUseNormalImageView, imageView, item);
            // Restores the percent or label kept on the item, so a page rebuilt after scrolling
            // away shows its last download progress.
            initOriginalTextView(item, (RelativeLayout) originalImageView);
        }
        loadImage(imageView, progressBar, originalImageView, position, isUseNormalImageView);
        if (DLog.isDebug()) {
            DLog.d(TAG, "instantiateItem : " + frameLayout + "  " + imageView);
        }

        // The frame itself is the key object, which isViewFromObject compares by identity.
        return frameLayout;
    }

    private View addOriginalView(FrameLayout frameLayout) {

        View originalImageView = createOriginView();
        // Clicks on the button reach onClick, which tells it apart from image clicks because it is
        // a RelativeLayout.
        originalImageView.setOnClickListener(this);
        frameLayout.addView(originalImageView);
        return originalImageView;
    }

    /**
     * The show-original button: a RelativeLayout whose child 0 is the percent text and child 1 a
     * horizontal progress bar, as MyImageLoadingProgressListener reads them.
     */
    private View createOriginView() {
        RelativeLayout button = new RelativeLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ScreenManager.toDipValue(120), ScreenManager.toDipValue(32));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = ScreenManager.toDipValue(40);
        button.setLayoutParams(params);
        // Semi-transparent black (alpha 0x99) behind white text.
        button.setBackgroundColor(0x99000000);
        button.setClickable(true);
        TextView text = new TextView(context);
        text.setTextColor(0xffffffff);
        text.setGravity(Gravity.CENTER);
        button.addView(text, new RelativeLayout.LayoutParams(-1, -1));
        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Progress is set in whole percents, 0 to 100, by the progress listener and
        // initOriginalTextView.
        progress.setMax(100);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(-1, ScreenManager.toDipValue(3));
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        button.addView(progress, progressParams);
        return button;
    }

    /** Shows the item's last percent while its original is loading, otherwise the button's word. */
    private void initOriginalTextView(OnImageInfo item, RelativeLayout relativeLayout) {
        ((TextView) relativeLayout.getChildAt(0)).setText(item.getPercent() > 0 ? item.getPercentStr() : "查看原图");
        ((ProgressBar) relativeLayout.getChildAt(1)).setProgress(item.getPercent());
    }


    /**
     * These three tags are read back together in showOriginalImage; all three must be present or
     * that method fails on a cast or unboxing.
     */
    private void setOriginalViewTags(View originalImageView, boolean isNormalView, View imageView, OnImageInfo item) {
        originalImageView.setTag(KEY_IS_NORMAL_VIEW, isNormalView);
        originalImageView.setTag(KEY_IMAGE_VIEW, imageView);
        originalImageView.setTag(KEY_IMAGE_INFO, item);
    }

    private void setListener(View imageView, boolean isUseNormalImageView, OnImageInfo item) {
        // PhotoView reports taps through its own listener, which onPhotoTap forwards to onClick;
        // other views take a plain click listener.
        if (imageView instanceof PhotoView) {
            ((PhotoView) imageView).setOnPhotoTapListener(this);
        } else {
            imageView.setOnClickListener(this);
        }
        // Every image view gets the long-click callback, whatever its type.
        imageView.setOnLongClickListener(this);
    }

    /**
     * 加载图片
     *
     * @param imageView
     * @param progressBar
     * @param originalImageView
     * @param position
     * @param isUseNormalImageView
     */
    private void loadImage(View imageView, View progressBar, View originalImageView, int position, boolean isUseNormalImageView) {
        // Looked up again by position, so data must not change between instantiateItem and this
        // call.
        final OnImageInfo item = data.get(position);
        final String originalImageUrl = item.getOriginalImageUrl();
        // ImageLoaderHelper decides local versus network from the original URL, but both paths
        // below load the compressed URL.
        boolean isNetworkFile = !ImageLoaderHelper.isLocalImagePath(originalImageUrl);
        if(originalImageUrl.endsWith(".gif")){
            // The cache key falls back to the original URL when the item has none; the spinner is
            // passed in so the GIF loader can drive it.
            GifLoader.downloadGifMovie((GifMovieView) imageView,progressBar,item.getCacheUrlKey() != null ? item.getCacheUrlKey() : item.getOriginalImageUrl(),item.getOriginalImageUrl(), new GifMovieDownloadListener() {
                @Override
                public void onSuccess(String preFixUrl, String originalImageUrl, Movie movie) {
                    //原图下载好了
                    int count = viewPager.getChildCount();
                    for (int j = 0; j < count; j++) {
                        FrameLayout frameLayout = (FrameLayout) viewPager.getChildAt(j);
                        View curShowImageView = frameLayout.getChildAt(0);
                        OnImageInfo imageInfo = (OnImageInfo) frameLayout.getTag();
                        if (originalImageUrl.equals(imageInfo.getOriginalImageUrl()) && curShowImageView instanceof GifMovieView) {
                            ((GifMovieView) curShowImageView).setMovie(movie);
                            frameLayout.getChildAt(1).setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFail(String preFixUrl, String originalImageUrl) {

                }
            });
        }else if(isNetworkFile){
            loadNetworkImage(imageView, progressBar, originalImageView, item, isUseNormalImageView);
        }else{
            loadLocalImage(imageView, progressBar, position, isUseNormalImageView);

        }
    }

    private void loadNetworkImage(final View imageView, final View progressBar, final View originalImageView, final OnImageInfo item, boolean isUseNormalImageView) {
        // PhotoView loads at once; the scale view waits for layout. Both pass null for the button,
        // so this compressed download never touches the show-original button.
        if (isUseNormalImageView) {
            loadNetworkImage((PhotoView) imageView, (ProgressBar) progressBar, null, item);
        } else {
            ViewTreeObserver vto = imageView.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(DLog.isDebug()){
                        DLog.d("SubsamplingScaleImageView", "imageview size is " + imageView.getWidth() + " " + imageView.getHeight());
                    }
                    loadNetworkImage((SubsamplingScaleImageView) imageView, (ProgressBar) progressBar, null, item);
                    // Removing the listener after the first call keeps the download from starting
                    // again on later layouts.
                    imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
    }

    private void loadNetworkImage(PhotoView imageView, ProgressBar progressBar, View originalImageView, OnImageInfo item) {
        // Memory-cached bitmap first, else the small thumbnail, so something shows while the
        // compressed image downloads into the same view.
        progressBar.setVisibility(View.VISIBLE);
        String cacheKey = item.getCacheUrlKey();
        final Bitmap bitmap = BaseApplication.getInstance().getBitmap(cacheKey);
        if (DLog.isDebug()) {
            DLog.d("ImageLoader", "memery bitmap 2 : " + bitmap + " " + cacheKey);
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            loadSmallBitmap(imageView, item);
        }
        onPreviewBitmapDrawed();
        // The image loader draws the result into the PhotoView; the listener only hides the
        // spinner and button.
        ImageLoaderHelper.displayImage(item.getCompressImageUrl(), imageView, 0, new MyImageLoadingListener(this, imageView, progressBar, originalImageView, item), null);
    }

    private void loadNetworkImage(final SubsamplingScaleImageView imageView, final ProgressBar progressBar, final View originalImageView, final OnImageInfo item) {
        // A memory-cached bitmap becomes an immediate preview; with none, the scale view stays
        // empty until the download completes.
        final String cacheKey = item.getCacheUrlKey();
        progressBar.setVisibility(View.VISIBLE);
        final Bitmap bitmap = BaseApplication.getInstance().getBitmap(cacheKey);
        if (DLog.isDebug()) {
            DLog.d("ImageLoader", "memery bitmap 2 : " + bitmap + " " + cacheKey);
        }
        if (bitmap != null) {
            imageView.setImage(ImageSource.cachedBitmap(bitmap));
        }
        onPreviewBitmapDrawed();
        // Maximum dimensions are passed as the target size, and the listener reads the real size
        // from the downloaded file.
        ImageLoaderHelper.loadOrigImage(item.getCompressImageUrl(), new ImageSize(Integer.MAX_VALUE, Integer.MAX_VALUE), 0, new MyImageLoadingListener(this,imageView, progressBar, originalImageView, item), null);
    }

    /**
     * Applies to pages built after the call; pages already built keep their button or lack of one.
     */
    public void setIsShowBrowserOriginalImageView(boolean isShowBrowserOriginalImageView) {
        this.isShowBrowserOriginalImageView = isShowBrowserOriginalImageView;
    }

    public void setOnPreviewBitmapDrawed(OnPreviewBitmapDrawed onPreviewBitmapDrawed) {
        this.onPreviewBitmapDrawed = onPreviewBitmapDrawed;
    }

    /**
     * Holds views and adapter only weakly, so each callback checks for null before touching them;
     * the item is held strongly so its real size can be set.
     */
    private static class MyImageLoadingListener implements ImageLoadingListener {
        private WeakReference<View> progressWeakRef;
        private WeakReference<View> imageViewWeakRef;
        private WeakReference<ScaleImageViewAlbumAdapter> adapterWeakReference;
        private OnImageInfo item;
        private WeakReference<View> originalWeakRef;
        public MyImageLoadingListener(ScaleImageViewAlbumAdapter adapter, View imageView, View progressBar, View originalImageView, OnImageInfo item){
            adapterWeakReference = new WeakReference<>(adapter);
            imageViewWeakRef = new WeakReference<View>(imageView);
            progressWeakRef = new WeakReference<View>(progressBar);
            this.originalWeakRef = new WeakReference<View>(originalImageView);
            this.item = item;
        }
        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            // The spinner is hidden on any failure.
            View progressBar = progressWeakRef.get();
            if(progressBar != null){
                progressBar.setVisibility(View.GONE);
            }
            // The button is hidden only while the adapter is still live and not marked finished.
            if(adapterWeakReference.get() != null && !adapterWeakReference.get().isFinished){
                if(originalWeakRef.get() != null){
                    originalWeakRef.get().setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingComplete(final String s, View view, Bitmap bitmap) {
            View progressBar = progressWeakRef.get();
            // A finished download of either the compressed or the original image hides the button.
            if(originalWeakRef.get() != null){
                originalWeakRef.get().setVisibility(View.GONE);
            }
            View imageView = imageViewWeakRef.get();
            ScaleImageViewAlbumAdapter thisObj = adapterWeakReference.get();
            // Only a scale view needs this extra step; PhotoView already has the bitmap drawn by
            // the image loader.
            if(imageView instanceof SubsamplingScaleImageView && thisObj != null){
                // The image loader keeps the original it downloaded in its disk cache; the scale
                // view tiles that file at its real size. Without the file, or with no size read
                // from it, the scale view is given nothing here.
                File file = BaseApplication.getInstance().getFileFromDiskCache(s);
                if(file != null && file.isFile()){
                    final String url = file.getPath();
                    BitmapFactory.Options size = Utils.getBitmapSize(url);
                    // Bounds read from the file header; e.g. a 4000x3000 file gives outWidth 4000
                    // and outHeight 3000, which loadImage later prefers over the item's listed
                    // size.
                    if(size.outWidth > 0 && size.outHeight > 0){
                        item.setRealWidth(size.outWidth);
                        item.setRealHeight(size.outHeight);
                        String cacheKey1 = item.getCacheUrlKey();
                        BaseApplication.getInstance().getBitmap(cacheKey1);
                        // The freshly loaded bitmap becomes the preview while the scale view tiles
                        // the full image from the cached file.
                        thisObj.loadImage((SubsamplingScaleImageView) imageView, progressBar, item, url, false, null, bitmap);
                    }
                }
            }else{
                // For a scale view the spinner is hidden instead by the image event listener that
                // loadImage installs.
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
            if(DLog.isDebug()){
                // Debug-only size log of the decoded bitmap.
                if(bitmap != null)
                {
                    DLog.d(TAG, "bitmap size : " + bitmap.getWidth() + " " + bitmap.getHeight());
                }
            }

        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            // Nothing to hide once the spinner view has been collected.
            View progressBar = progressWeakRef.get();
            if(progressBar == null){
                return;
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    private void loadSmallBitmap(ImageView imageView, OnImageInfo item) {
        // The cache key must match the one used when the thumbnail was stored: the handled
        // thumbnail URL plus "_size" and the square side, e.g. url + "_size232x232".
        String url = UrlUtils.handleUrl(item.getThumUrl(), 0);

        String cacheStr = url + "_size" + smallSize + "x" + smallSize;
        bitmap = BaseApplication.getInstance().getBitmap(cacheStr);
        // A recycled bitmap cannot be drawn, so it is skipped and the view keeps whatever it
        // showed before.
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        }
    }

    private void loadLocalImage(View imageView, View progressBar, int position, boolean isUseNormalImageView) {
        // The flag decides the cast, so it must match the view type built in instantiateItem.
        if (isUseNormalImageView) {
            loadLocalImage((PhotoView) imageView, (ProgressBar) progressBar, position);
        } else {
            SubsamplingScaleImageView newImageView = (SubsamplingScaleImageView) imageView;
            loadLocalImage(newImageView, (ProgressBar) progressBar, position);
        }
    }

    private void loadLocalImage(final ImageView imageView, final ProgressBar progressBar, int position) {
        OnImageInfo item = data.get(position);
        String url = item.getCompressImageUrl();
        progressBar.setVisibility(View.VISIBLE);
        String cacheStr = item.getCacheUrlKey();
        // Memory-cached bitmap first; otherwise the local loader decodes the file at the item's
        // listed size as a quick first image.
        Bitmap bitmap = BaseApplication.getInstance().getBitmap(cacheStr);
        if (DLog.isDebug()) {
            DLog.d("ImageLoader", "memery bitmap 2 : " + bitmap + " " + cacheStr);
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            imageView.setImageBitmap(bitmap);
        } else {
            localImageLoader.displayImage(imageView, url, 0, ScaleType.FIT_CENTER,
                    item.getWidth(), item.getHeight(), item.getDateModified(), null, 0);
        }
        onPreviewBitmapDrawed();
        // A second, larger decode at half the screen size always follows, and its listener hides
        // the spinner.
        int width = ScreenManager.getScreenWidth() / 2;
        int height = ScreenManager.getScreenHeight() / 2;
        localImageLoader.displayImage(imageView, url, 0, ScaleType.FIT_CENTER,
                width, height, item.getDateModified(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(final String imageUri, View view, final FailReason failReason) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }

                }, 1);
    }

    private void loadLocalImage(final SubsamplingScaleImageView imageView, final ProgressBar progressBar, int position) {
        final OnImageInfo item = data.get(position);
        final String url = item.getCompressImageUrl();
        String cacheKey = item.getCacheUrlKey();
        final Bitmap bitmap = BaseApplication.getInstance().getBitmap(cacheKey);
        if (DLog.isDebug()) {
            DLog.d("ImageLoader", "memery bitmap 2 : " + bitmap + " " + cacheKey);
        }
        // Bounds are read from the file header before layout, and the item is marked as showing
        // its original, since the full local file is what the scale view tiles.
        BitmapFactory.Options size = Utils.getBitmapSize(url);
        item.setRealWidth(size.outWidth);
        item.setRealHeight(size.outHeight);
        item.setIsShowOriginalView(true);

        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //需要等待此视图树大小确定好
                loadImage(imageView, progressBar, item, url, true, null, bitmap);
                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    /**
     * Installs an event listener that hides the spinner on success or any error and tells
     * OnPreviewBitmapDrawed to hide its own spinner on errors, then gives the view the file at url
     * with known dimensions.
     */
    private void loadImage(SubsamplingScaleImageView imageView, final View progressBar, OnImageInfo item, String url, boolean isLocalImage, Bitmap previewBitmap, Bitmap downloadBitmap) {
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener(){
            @Override
            public void onReady() {
                super.onReady();
            }

            @Override
            public void onImageLoaded() {
                super.onImageLoaded();
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPreviewLoadError(final Exception e) {
                super.onPreviewLoadError(e);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if(onPreviewBitmapDrawed != null){
                    onPreviewBitmapDrawed.onHideActivityProgressBar();
                }

            }

            @Override
            public void onImageLoadError(Exception e) {
                super.onImageLoadError(e);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if(onPreviewBitmapDrawed != null){
                    onPreviewBitmapDrawed.onHideActivityProgressBar();
                }
            }

            @Override
            public void onTileLoadError(Exception e) {
                super.onTileLoadError(e);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if(onPreviewBitmapDrawed != null){
                    onPreviewBitmapDrawed.onHideActivityProgressBar();
                }
            }
        });
        onPreviewBitmapDrawed();
        // A zero screen size leaves the view with no image, though the event listener is already
        // installed.
        if(this.width == 0 || this.height == 0){
            return;
        }
        // Size is chosen in order: the real size, the item's listed size, then the size read from
        // the file; e.g. real width 0 with a listed width of 1200 gives 1200.
        int widthPixels = item.getRealWidth() == 0 ? item.getWidth() : item.getRealWidth();
        int heightPixels = item.getRealHeight() == 0 ? item.getHeight() : item.getRealHeight();
        if(widthPixels <= 0 || heightPixels <= 0){
            BitmapFactory.Options size = Utils.getBitmapSize(url);
            widthPixels = size.outWidth;
            heightPixels = size.outHeight;
        }
        // A size that is still not positive leaves the view without an image.
        if(widthPixels > 0 && heightPixels > 0){
            if(downloadBitmap == null){
                imageView.setImage(ImageSource.uri(url).dimensions(widthPixels, heightPixels));
            }else{
                ImageSource imageSource = ImageSource.cachedBitmap(downloadBitmap);
                imageView.setImage(ImageSource.uri(url).dimensions(widthPixels, heightPixels), imageSource);

            }
        }
    }

    private void onPreviewBitmapDrawed() {
        // The first page to reach its preview step triggers the callback; later calls return at
        // once.
        if(!isFirst){
            return;
        }
        isFirst = false;
        if (onPreviewBitmapDrawed != null) {
            onPreviewBitmapDrawed.onPreviewBitmapDrawed();
        }
    }


    public void recycleDefaultBitmap() {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void onPhotoTap(View view, float v, float v1) {
        // The tap coordinates are ignored; a PhotoView tap is handled like a click.
        onClick(view);
    }

    @Override
    public void onClick(View v) {
        // The only RelativeLayout built here is the show-original button.
        if (v instanceof RelativeLayout) {
            showOriginalImage(v);
        } else {
            if (clickListener != null) {
                clickListener.onClick(v);
            }
        }
    }

    private void showOriginalImage(View v) {
        // The tags set in setOriginalViewTags give the item, the view-type flag and the image
        // view.
        OnImageInfo item = (OnImageInfo) v.getTag(KEY_IMAGE_INFO);
        item.setIsShowOriginalView(true);
        boolean isUseNormalImageView = (Boolean) v.getTag(KEY_IS_NORMAL_VIEW);
        final View imageView = (View) v.getTag(KEY_IMAGE_VIEW);
        if (item != null ) {
            // PhotoView gets the original drawn directly; a scale view gets it only through the
            // listener, which opens the cached file and tiles it.
            if (imageView instanceof PhotoView) {
                // The button itself is passed as the view the listeners hide and the view whose
                // text and bar show progress.
                ImageLoaderHelper.displayImage(item.getOriginalImageUrl(), (PhotoView) imageView, 0, new MyImageLoadingListener(this,imageView, null, v, item), new MyImageLoadingProgressListener(this, v, null, item));
            } else {
                ImageLoaderHelper.loadOrigImage(item.getOriginalImageUrl(), new ImageSize(Integer.MAX_VALUE, Integer.MAX_VALUE), 0, new MyImageLoadingListener(this,imageView, null, v, item), new MyImageLoadingProgressListener(this, v, null, item));
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (longClickListener != null) {
            // The result is ignored and false is returned, so the event counts as not consumed.
            longClickListener.onLongClick(v);
        }
        return false;
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void clearDatas() {
        if(data != null){
            data.clear();
        }
    }

    public void setOnLongClickListener(OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public OnLoadImage getOnLoadImage() {
        return onLoadImage;
    }

    public void setOnLoadImage(OnLoadImage onLoadImage) {
        this.onLoadImage = onLoadImage;
    }

    public interface OnLoadImage {
        /**
         * Part of the adapter's public surface; the shown code stores this listener but never
         * calls it.
         */
        void onLoadImage(OnImageInfo item, ViewInterface imageView, RoundProgressBar progressBar);
    }

    /** Told once, when the first page has a preview to show, and when a page fails to load. */
    public interface OnPreviewBitmapDrawed {
        /**
         * Called by the one-shot onPreviewBitmapDrawed in the adapter.
         */
        void onPreviewBitmapDrawed();

        /**
         * Called from the scale view's preview, image and tile load errors.
         */
        void onHideActivityProgressBar();
    }

    /**
     * Writes download progress into the show-original button and back onto the item, so a rebuilt
     * page shows the same percent.
     */
    private static class MyImageLoadingProgressListener implements ImageLoadingProgressListener {
        private WeakReference<ScaleImageViewAlbumAdapter> reference;
        private View originView;
        private RoundProgressBar progressBar;
        private OnImageInfo item;
        private ProgressBar downloadProgress;
        private TextView textView;
        private StringBuilder percentBuilder;
        public MyImageLoadingProgressListener(ScaleImageViewAlbumAdapter mScaleImageViewAlbumAdapter, View originView, RoundProgressBar progressBar, OnImageInfo item){
            reference = new WeakReference<ScaleImageViewAlbumAdapter>(mScaleImageViewAlbumAdapter);
            this.originView = originView;
            this.progressBar = progressBar;
            this.item = item;
            // Children are read by index, so the button must keep the layout built by
            // createOriginView: text at 0, bar at 1.
            if(originView != null){
                RelativeLayout relativeLayout = (RelativeLayout) originView;
                textView = (TextView) relativeLayout.getChildAt(0);
                downloadProgress = (ProgressBar) relativeLayout.getChildAt(1);
            }
        }
        @Override
        public void onProgressUpdate(String imageUri, View view, int current, int total) {
            // The round bar is null on every call shown in this class, so this block only runs for
            // callers that pass one.
            if(progressBar != null){
                // A total of -1 hides the round bar; a complete download hides it after the given
                // delay.
                if (total == -1) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setMax(total);
                    progressBar.setProgress(current);
                    if (total == current) {
                        progressBar.setGoneDelayed(800);
                    }
                }
            }
            if (originView != null && reference.get() != null) {
                ScaleImageViewAlbumAdapter thisObj = reference.get();
                // An update with nothing received yet, or with an unknown length, is ignored, so 0%
                // is never shown.
                if (current == 0 || total <= 0)
                    return;
                //更新下载进度
                int percent = (int) ((1f * current / total) * 100);

                // One builder is kept per listener and cleared for each update rather than
                // rebuilt.
                if(percentBuilder == null){
                    percentBuilder = new StringBuilder();
                }else{
                    percentBuilder.delete(0,percentBuilder.length());
                }
                percentBuilder.append(percent).append("%");
                final String percentStr = percentBuilder.toString();
                textView.setText(percentStr);
                downloadProgress.setProgress(percent);
                // At 100 the button hides itself, ahead of the completion callback.
                if (percent == 100) {
                    originView.setVisibility(View.GONE);
                }
                // Kept on the item so initOriginalTextView can restore it when the page is
                // instantiated again.
                item.setPercentStr(percentStr);
                item.setPercent(percent);
            }
        }
    }
}

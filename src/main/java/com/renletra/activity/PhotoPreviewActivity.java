/*
 * Shows a full-screen, swipeable preview of a list of images and, in selecting mode, lets the user
 * toggle each image's selection and confirm it. onCreate picks the list by the TYPE extra: the
 * manager's selecting list, its selected list, or items built from a list of strings. initView
 * then attaches ImagePagerAdapter to a ViewPager, and the adapter's instantiateItem and
 * setPrimaryItem call handlePage for a page. handlePage starts an asynchronous load through the
 * shared ImageLoader, and the callbacks look up the cached file and pass it to readGif,
 * readPicture or readLarge, which decide whether the PhotoView or one of two WebViews on the page
 * is shown. m_imageView holds the PhotoView of the page handled last and is shared by the adapter,
 * animateClose and onDestroy.
 */
package com.renletra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallarix.lib.base.BaseApplication;
import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.CCLog;
import com.renletra.misc.CCScreenInfo;
import com.renletra.misc.CCUtility;
import com.renletra.misc.HashList;
import com.renletra.misc.ZoomOutPageTransformer;
import com.renletra.obj.ImageItem;
import com.renletra.task.MyAsyncTask;
import com.renletra.widget.PhotoPreviewMenu;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class PhotoPreviewActivity extends BaseActivity {

    /**
     * Tag that setPrimaryItem places on the view ViewPager reports as the primary page.
     */
    private static final String CURRENT_VISIBLE_PAGE = "current_page";

    // Preview Type
    public static final String TYPE = "type";
    /**
     * Boolean extra; when true, the confirm button hands the selected paths to the web bitmap
     * callback and closes the managed activities instead of switching back to the web input
     * activity.
     */
    public static final String FROM = "from";
    // type
    public static final int TYPE_SELECTING_PREVIEW = 1;
    /**
     * Values of the TYPE extra. Selecting mode shows the footer with the selection box. Selected
     * mode shows the manager's selected list without the footer. Web mode builds items from the
     * ULRS list, and only web mode opens the long-press menu and skips the media-store URIs on
     * Android 10 and later.
     */
    public static final int TYPE_SELECTED_PREVIEW = 2;
    public static final int TYPE_WEB_PREVIEW = 3;

    /**
     * Extra key of the string list read only in web mode; each entry becomes the id, URI and path
     * of one ImageItem.
     */
    public static final String ULRS = "urls";
    /**
     * Extra key of the zero-based page to open first; a missing extra gives page 0.
     */
    public static final String INDEX = "index";

    /**
     * Converted to pixels in initView and used as the pager's top padding.
     */
    private static final int STATUS_BAR_HEIGHT_DP_UNIT = 25; // 状态栏高度
    /**
     * Bounds passed to decodeBitmapFromSDCard in readPicture for images shown in the PhotoView.
     */
    private static final int IMAGEVIEW_SOFT_LAYER_MAX_WIDTH = 2000;
    private static final int IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT = 3000;

    /**
     * Overwritten in onCreate, where a missing extra gives TYPE_SELECTING_PREVIEW, not this
     * initial value.
     */
    private int m_type = TYPE_WEB_PREVIEW;
    private boolean m_isFromMain;
    /**
     * Index of the page to open, from INDEX; initView calls getByPosition(m_position).isSelected()
     * in selecting mode, so it has to be a valid position in m_urls there.
     */
    private int m_position;

    private MainApp m_app;
    private PhotoSelectListMgr m_selectPhotoMgr;
    /**
     * Images in pager order; the adapter, the page listener and the select button all read it by
     * position.
     */
    private HashList<String, ImageItem> m_urls;

    private ViewPager m_pager;

    /**
     * PhotoView of the page handlePage touched last. ViewPager also instantiates neighbouring
     * pages, so this need not be the page on screen.
     */
    private PhotoView m_imageView;
    private ImageView m_animationView;
    private View m_currentViewPositionLayout;
    private TextView m_positionView;

    private RelativeLayout m_foot, m_select;
    private ImageView m_box;
    private Button m_confirm;

    private ImageLoader m_loader;
    /**
     * Static, so every instance shares it; initView reassigns it from the application object each
     * time.
     */
    private static DisplayImageOptions m_imageOption;

    /**
     * Pages currently inflated: instantiateItem adds each one and destroyItem removes it before
     * recycling, so clear only reaches pages still held by the pager.
     */
    private HashSet<ViewGroup> m_unRecycledViews = new HashSet<ViewGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_activity_photo_preview);

        m_app = MainApp.getInstance(this);
        m_selectPhotoMgr = m_app.getPhotoSelectListMgr();

        // A missing TYPE extra falls back to selecting mode. Selecting and selected modes take
        // their list through copyHashList on the manager's lists.
        m_type = getIntent().getIntExtra(TYPE, TYPE_SELECTING_PREVIEW);
        m_isFromMain = getIntent().getBooleanExtra(FROM, false);
        switch (m_type) {
            case TYPE_SELECTING_PREVIEW:
                m_urls = m_selectPhotoMgr.getSelectingList().copyHashList();
                break;
            case TYPE_SELECTED_PREVIEW:
                m_urls = m_selectPhotoMgr.getSelectedList().copyHashList();
                break;
            case TYPE_WEB_PREVIEW: {
                // Each string becomes one ImageItem whose id, URI and path are all that string. A
                // null list leaves an empty HashList, so the pager has no pages.
                ArrayList<String> list = getIntent().getStringArrayListExtra(ULRS);
                m_urls = new HashList<String, ImageItem>();
                if (list != null) {
                    for (int k = 0; k < list.size(); k++) {
                        String item = list.get(k);
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImageId(item);
                        imageItem.setImageUri(Uri.parse(item));
                        imageItem.setImagePath(item);
                        imageItem.setDateAdded("");
                        imageItem.setThumbnailPath("");
                        imageItem.setModifiedTime(0);
                        // Appending the index keeps keys apart for repeated strings: "a" at
                        // positions 0 and 3 is stored under "a0" and "a3", giving two pages.
                        m_urls.putBack(item + k, imageItem);
                    }
                }
                break;
            }
            default:
                break;
        }


        // Read after the list is built; initView uses it for the opening page and the position
        // label.
        m_position = getIntent().getIntExtra(INDEX, 0);

        Log.i("Uri", "size " + m_urls.size());
        initView();

        initListener();
    }

    @Override
    protected boolean onBackKeyDown() {
        // onBackActivity runs before the base handling, and the result is whatever the base class
        // returns.
        onBackActivity();
        return super.onBackKeyDown();
    }


    private void initView() {

        m_currentViewPositionLayout = findViewById(R.id.position_layout);
        m_animationView = (ImageView) findViewById(R.id.animation);
        m_positionView = (TextView) findViewById(R.id.position);

        m_foot = (RelativeLayout) findViewById(R.id.layout_photo_preview_root);
        m_select = (RelativeLayout) findViewById(R.id.rl_selected);
        m_box = (ImageView) findViewById(R.id.box_selected);
        m_confirm = (Button) findViewById(R.id.btn_send);

        TextView total = (TextView) findViewById(R.id.sum);
        // The total label shows the list size; the position label set below shows the one-based
        // index.
        total.setText(String.valueOf(m_urls.size()));

        // Android ImageLoader初始化
        BaseApplication.getInstance().onCreate(getApplication());
        // The loader and the display options must be in place before setAdapter below, because the
        // adapter's pages call handlePage, which uses both.
        m_loader = BaseApplication.getInstance().imageLoader;
        m_imageOption = BaseApplication.getInstance().displayImageOptions;

        m_pager = (ViewPager) findViewById(R.id.pager);
        m_pager.setAdapter(new ImagePagerAdapter());
        // setCurrentItem right after setAdapter opens page m_position; the label is one-based, so
        // index 0 shows 1.
        m_pager.setCurrentItem(m_position);
        m_positionView.setText(String.valueOf(m_position + 1));
        // Keeps one page on each side alive, so at most three pages are inflated and tracked in
        // m_unRecycledViews at a time.
        m_pager.setOffscreenPageLimit(1);
        m_pager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The status-bar allowance in dp is converted to pixels by CCScreenInfo for the pager's
        // top padding.
        int padding = CCScreenInfo.dipToPixel(STATUS_BAR_HEIGHT_DP_UNIT, this);
        m_pager.setPadding(0, padding, 0, 0);

        if (m_type == TYPE_SELECTING_PREVIEW) {
            m_foot.setVisibility(View.VISIBLE);
            // The box starts from the opening page's selected flag. Only selecting mode shows the
            // footer, although the page listener refreshes the box in every mode.
            refreshFooter(m_urls.getByPosition(m_position).isSelected());
        } else { // remove the select button
            m_foot.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        // On each page change the label and the box follow the new position, so getByPosition must
        // return an item for every page index.
        m_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                m_positionView.setText(String.valueOf(position + 1));
                refreshFooter(m_urls.getByPosition(position).isSelected());
            }
        });

        m_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item toggled is the one under the pager's current page, not the page handled
                // last.
                ImageItem item = m_urls.getByPosition(m_pager.getCurrentItem());

                CCLog.d("QiSH", "PhotoPreviewActivity(onClick): KEY=" + item.getImagePath());
                if (m_type == TYPE_SELECTING_PREVIEW) {
                    // Membership is checked by image path in the manager's selecting list, not by
                    // the item's own flag. The flag and the box are then set to the new state.
                    boolean isSelected = m_selectPhotoMgr.getSelectingList().containsKey(item.getImagePath());
                    if (isSelected) {
                        m_selectPhotoMgr.removeSelectingItemByImageCheckBox(item);
                    } else {
                        m_selectPhotoMgr.addSelectingItemByImageCheckBox(item);
                    }
                    item.setSelected(!isSelected);
                    refreshFooter(!isSelected);
                }
            }
        });

        m_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From main, confirmSelect runs first, the callback gets the path list read after
                // it, and the lists are cleared only after that, before every managed activity is
                // closed.
                if (m_isFromMain) {
                    m_app.getPhotoSelectListMgr().confirmSelect();
                    PhotoSelectListMgr photoSelectListMgr = MainApp.getInstance(PhotoPreviewActivity.this).getPhotoSelectListMgr();
                    MainApp.getWebBitmapCallBack().callBack(photoSelectListMgr.getSelectedPathList());
                    photoSelectListMgr.clearAllSelectedMapAndList();
                    MainApp.getInstance(PhotoPreviewActivity.this).getActMgr().cleanActivity();
                } else {
                    // Otherwise the manager confirms the selection and the activity switches back
                    // to the web input activity.
                    m_selectPhotoMgr.confirmSelect();
                    ActivitySwitcher.switchBackToWithInputWebActivity(PhotoPreviewActivity.this);
                }
            }
        });
    }

    private void refreshFooter(boolean isSelected) {
        // Only the box icon changes here; the selected state itself lives in the item and in the
        // manager.
        m_box.setImageResource(isSelected ? R.drawable.sdk_photo_selected : R.drawable.sdk_photo_unselect);
    }


    /**
     * Copies the drawable of the last handled page into the animation view and hides the pager and
     * the position label. It does nothing if no page has been handled yet.
     */
    public void animateClose() {
        if (m_imageView == null) {
            return;
        }

        m_currentViewPositionLayout.setVisibility(View.INVISIBLE);
        m_animationView.setImageDrawable(m_imageView.getDrawable());
        m_pager.setVisibility(View.INVISIBLE);
    }

    public void clear() {
        // Returns early before the pager exists. Otherwise it recycles the pager's child views and
        // each tracked page, then asks for a garbage collection.
        if (m_pager == null || m_unRecycledViews == null) {
            return;
        }

        CCUtility.recycleViewGroupAndChildViews(m_pager, true);

        for (ViewGroup viewGroup : m_unRecycledViews) {
            CCUtility.recycleViewGroupAndChildViews(viewGroup, true);
        }

        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters from the activity manager and cancels the loader's pending display only for
        // the last handled PhotoView.
        MainApp.getInstance(this).getActMgr().removeActivity(this);

        m_loader.cancelDisplayTask(m_imageView);
    }

    /**
     * @param firstLoad: 是否是第一次加载
     */
    private void handlePage(int position, View view, final boolean firstLoad) {
        // Binds one inflated page. Both WebViews start hidden and transparent, and the loader's
        // callbacks later decide which view shows the image.
        CCLog.i("QiSH", "Handle page " + (position + 1) + " " + firstLoad);
        // Reassigned before the item check below, so m_imageView moves to this page even when the
        // position has no item.
        m_imageView = (PhotoView) view.findViewById(R.id.image);
        // Final copy for the nested callbacks, since m_imageView may point to another page by the
        // time they run.
        final PhotoView pageImageView = m_imageView;
        // A tap on the image finishes the activity.
        m_imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });


        final WebView gifView = (WebView) view.findViewById(R.id.gif);
        gifView.setBackgroundColor(getResources().getColor(R.color.sdk_transparent));
        gifView.setVisibility(View.INVISIBLE);
        final WebView largeView = (WebView) view.findViewById(R.id.large);
        largeView.setBackgroundColor(getResources().getColor(R.color.sdk_transparent));
        largeView.setVisibility(View.INVISIBLE);
        largeView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        final TextView loading = (TextView) view.findViewById(R.id.wait);
        final TextView readError = (TextView) view.findViewById(R.id.error);
        ImageItem item = m_urls.getByPosition(position);
        // Without an item the page keeps both WebViews hidden and starts no load.
        if (item == null) {
            return;
        }

        // On Android 10 and later, local images are loaded by content URI rather than by path. Web
        // mode always uses the item's path string.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && m_type != TYPE_WEB_PREVIEW) {

            final String imgId = item.getImageId();
            Uri imgUri = item.getImageUri();
            // Without a stored URI, the external images collection URI plus the id is used; id 42
            // gives that collection URI followed by /42.
            Uri loadUri = (imgUri == null ? Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    "" + imgId) : imgUri);
            String path = loadUri.toString();

            m_loader.displayImage(path, m_imageView, m_imageOption, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                    // If the external URI fails, a second attempt uses the internal images
                    // collection with the same id and loads into the captured page view.
                    Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                            "" + imgId);
                    String path = imgUri.toString();

                    m_loader.displayImage(path, pageImageView, m_imageOption, new SimpleImageLoadingListener() {
                        public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) { // 当第二次加载失败时
                            super.onLoadingFailed(imageUri, loadedView, failReason);
                            readError.setVisibility(View.VISIBLE);
                            readError.setText(getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, loadedView, loadedImage);
                            // The loader's disk-cache file for the URI decides the route: no file
                            // shows the error text, a GIF goes to readGif, and anything else goes
                            // to readPicture, each given the file's absolute path.
                            File file = m_loader.getDiskCache().get(imageUri);
                            if (file == null) {
                                CCLog.e("QiSH", "onLoadCompleted image file is NULL");
                                readError.setVisibility(View.VISIBLE);
                                readError.setText(getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
                            } else {
                                if (CCUtility.getIsGif(file)) {
                                    readGif((PhotoView) loadedView, gifView, largeView, readError, imageUri, file.getAbsolutePath());
                                } else {
                                    readPicture((PhotoView) loadedView, gifView, largeView, readError, imageUri, file.getAbsolutePath());
                                }
                            }
                        }
                    });
                }

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, loadedView, loadedImage);
                    // The external URI's result is routed the same way, through the disk-cache
                    // file.
                    File file = m_loader.getDiskCache().get(imageUri);
                    if (file == null) {
                        CCLog.e("QiSH", "onLoadCompleted image file is NULL");
                        readError.setVisibility(View.VISIBLE);
                        readError.setText(getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
                    } else {
                        if (CCUtility.getIsGif(file)) {
                            readGif((PhotoView) loadedView, gifView, largeView, readError, imageUri, file.getAbsolutePath());
                        } else {
                            readPicture((PhotoView) loadedView, gifView, largeView, readError, imageUri, file.getAbsolutePath());
                        }
                    }
                }
            });

        } else { // for web preview and OS version < 29
            // Web mode and older Android versions load straight from the item's path string, and a
            // failure shows the error text with no second attempt.
            m_loader.displayImage(item.getImagePath(), m_imageView, m_imageOption, new SimpleImageLoadingListener() {
                public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                    super.onLoadingFailed(imageUri, loadedView, failReason);
                    readError.setVisibility(View.VISIBLE);
                    readError.setText(getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
                }

                @Override
                public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, loadedView, loadedImage);
                    // Even after a successful load, a URI whose file is not in the disk cache ends
                    // at the error text.
                    File file = m_loader.getDiskCache().get(imageUri);
                    if (file == null) {
                        CCLog.e("QiSH", "onLoadCompleted image file is NULL");
                        readError.setVisibility(View.VISIBLE);
                        readError.setText(getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
                    } else {
                        if (CCUtility.getIsGif(file)) {
                            readGif((PhotoView) loadedView, gifView, largeView, readError, imageUri, file.getAbsolutePath());
                        } else {
                            readPicture((PhotoView) loadedView, gifView, largeView, readError, imageUri, file.getAbsolutePath());
                        }
                    }
                }
            });
        }
    }


    /**
     * Shows a non-GIF file in the PhotoView, decoding it off the main thread. Files that CCUtility
     * judges too large to read go to readLarge instead.
     */
    private void readPicture(final ImageView imageView, final WebView gifView, final WebView largeView, final TextView readError, final String url, final String bitmapPath) {
        CCLog.d("QiSH", "readPicture " + url + " ---- " + bitmapPath);
        if (CCUtility.isThisBitmapTooLargeToRead(bitmapPath)) {
            readLarge(imageView, largeView, url, bitmapPath);
            return;
        }

        // Decoding runs on the thread-pool executor, so several pages can decode at once; the
        // result is applied in onPostExecute on the main thread.
        new MyAsyncTask<Void, Bitmap, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    // Decoded with 2000 by 3000 as bounds. On OutOfMemoryError the loader's memory
                    // cache is cleared and the decode is tried once more, and a second failure
                    // leaves null.
                    bitmap = CCUtility.decodeBitmapFromSDCard(bitmapPath, IMAGEVIEW_SOFT_LAYER_MAX_WIDTH, IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT);
                } catch (OutOfMemoryError e) {
                    m_loader.clearMemoryCache();
                    try {
                        bitmap = CCUtility.decodeBitmapFromSDCard(bitmapPath, IMAGEVIEW_SOFT_LAYER_MAX_WIDTH, IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT);
                    } catch (OutOfMemoryError ex) {
                        // Give up
                    }
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A null bitmap, from a failed decode or from both out-of-memory attempts, hides
                // the image and shows the read-failed text.
                if (bitmap != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageBitmap(bitmap);
                    // The long-press menu is bound only once a bitmap is shown.
                    bindImageViewLongClickListener(imageView, url, bitmapPath);
                    readError.setVisibility(View.INVISIBLE);
                    CCLog.i("QiSH", "read picture " + bitmapPath + " onPostExecute set bitmap");
                } else {
                    CCLog.e("QiSH", "read picture onPostExecute bitmap is NULL");
                    readError.setText(R.string.web_sdk_picture_read_failed);
                    imageView.setVisibility(View.INVISIBLE);
                    readError.setVisibility(View.VISIBLE);
                }
            }
        }.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Gif图片
     *
     * @param imageView  photoView
     * @param gifView    gif view
     * @param largeView  large view
     * @param readError  read error text view
     * @param url        url
     * @param bitmapPath filepath
     */
    private void readGif(final ImageView imageView, final WebView gifView, final WebView largeView, final TextView readError, final String url, final String bitmapPath) {
        CCLog.d("QiSH", "readGif " + url + " ---- " + bitmapPath);
        // The error text is hidden first, since an earlier attempt on this page may have shown it.
        readError.setVisibility(View.INVISIBLE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the dimensions, so no pixel memory is allocated for this
        // check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(bitmapPath, options);
        final int picWidth = options.outWidth;
        final int picHeight = options.outHeight;
        // Screen width minus the GIF view's left and right margins; a 1080 px screen with 40 px on
        // each side leaves 1000.
        int availableWidth = CCScreenInfo.getScreenWidth() - getResources().getDimensionPixelOffset(R.dimen.sdk_normal_gif_webview_margin_left) - getResources().getDimensionPixelOffset(R.dimen.sdk_normal_gif_webview_margin_right);
        int availableHeight = CCUtility.getAppHeight(this);
        // Scaling the picture to the available width gives this height. With availableWidth 1000,
        // picWidth 500 and picHeight 900 it is 1800, which is not below an availableHeight of
        // 1800, so the GIF goes to readLarge. A picWidth of zero would make this division throw
        // ArithmeticException.
        final int maxPossibleResizeHeight = availableWidth * picHeight / picWidth;
        CCLog.d("QiSH", "availableWidth=" + availableWidth + " availableHeight=" + availableHeight + " maxPossibleResizeHeight=" + maxPossibleResizeHeight +
                " picWidth=" + picWidth + " picHeight=" + picHeight);
        // The GIF stays in the WebView only when it fits as is and also fits scaled to full width.
        // A 400 by 300 GIF with 1000 width and 1800 height scales to 750 high, so it stays here.
        if (picWidth < availableWidth && picHeight < availableHeight && maxPossibleResizeHeight < availableHeight) {
            gifView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // Long press is bound on the page view that holds the WebView, not on the WebView.
            bindImageViewLongClickListener((View) gifView.getParent(), url, bitmapPath);
        } else {
            readLarge(imageView, largeView, url, bitmapPath);
            return;
        }

        WebSettings settings = gifView.getSettings();
        // JavaScript is needed because the page's script loads the image and sizes the overlay
        // bar.
        settings.setJavaScriptEnabled(true);
        //这句话的作用是告知WebView设置是否应该支持使用meta tag来达到meta标签的缩放效果。
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        // Zoom is off for GIFs, unlike readLarge, where built-in zoom is on.
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        gifView.setVerticalScrollBarEnabled(false);
        gifView.setHorizontalScrollBarEnabled(false);
        String imgUrl = "file://" + new File(bitmapPath).getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/");
        // The file URL is inserted into the script as a quoted string. The script preloads the
        // image to read its natural size, then sets the img, which fills the page height, and
        // gives a transparent bar beside it a width of 30 px and a zero top margin.
        final String html = "<html>\n" +
                "<head>\n" +
                "     <style>\n" +
                "          html,body{background:transparent;margin:0;padding:0;}" +
                "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                "     </style>\n" +
                "     <script type=\"text/javascript\">\n" +
                "     var imgUrl = \"" + imgUrl + "\";" +
                "     var objImage = new Image();\n" +
                "     var realWidth = 0;\n" +
                "     var realHeight = 0;\n" +
                "\n" +
                "     function onLoad() {\n" +
                "          objImage.onload = function() {\n" +
                "               realWidth = objImage.width;\n" +
                "               realHeight = objImage.height;\n" +
                "\n" +
                "               document.gagImg.src = imgUrl;\n" +
                "               onResize();\n" +
                "          }\n" +
                "          objImage.src = imgUrl;\n" +
                "     }\n" +
                "\n" +
                "     function onResize() {\n" +
                "          var scale = 1;\n" +
                "          var newWidth = document.gagImg.width;\n" +
                "          var newHeight = document.gagImg.height;\n" +
                "          if (realHeight > newHeight) {\n" +
                "               scale = realHeight / newHeight;\n" +
                "          } else {\n" +
                "               scale = newHeight / realHeight;\n" +
                "          }\n" +
                "\n" +
                "          hiddenHeight = Math.ceil(30 * 1);\n" +
                "          document.getElementById('hiddenBar').style.width = hiddenHeight + \"px\";\n" +
                "          document.getElementById('hiddenBar').style.marginTop = " + 0 + " + \"px\";\n" +
                "     }\n" +
                "     </script>\n" +
                "</head>\n" +
                "<body onload=\"onLoad()\" onresize=\"onResize()\" onclick=\"Android.toggleOverlayDisplay();\">\n" +
                "     <table style=\"width: 100%;height:100%;\">\n" +
                "          <tr style=\"height: 100%;\">\n" +
                "               <td valign=\"middle\" align=\"center\" style=\"height: 100%;\">\n" +
                "                    <div style=\"display:block\">\n" +
                "                         <img name=\"gagImg\" src=\"\" height=\"100%\" style=\"\" />\n" +
                "                    </div>\n" +
                "                    <div id=\"hiddenBar\" style=\"position:absolute; height: 100%; background: transparent;\"></div>\n" +
                "               </td>\n" +
                "          </tr>\n" +
                "     </table>\n" +
                "</body>\n" +
                "</html>";

        // The base URL is the app's asset folder, while the image is referenced by its absolute
        // file URL.
        gifView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        gifView.setTag(new Object());

    }

    /**
     * Shared by every large-image WebView. A single tap that does not move and is not followed by
     * a second tap finishes the activity. onTouch returns false, so the WebView still receives
     * every event for zooming and scrolling.
     */
    private View.OnTouchListener largeOnTouchListener = new View.OnTouchListener() {
        // True from down to up; the delayed check finishes only once the finger has been lifted.
        boolean mPressed;

        // Set on a fresh tap and cleared by a second tap, a qualifying move or a cancel.
        boolean mClose;

        // Time of the previous ACTION_DOWN, used to tell a new tap from a second one.
        long lastTime = 0;

        // Raw screen position of the last down, compared against each move.
        float[] location = new float[2];
        CheckForSinglePress mPendingCheckForSinglePress;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mPendingCheckForSinglePress = new CheckForSinglePress(view);
                    mPressed = true;
                    // With a 300 ms double-tap timeout, a down more than 400 ms after the previous
                    // one starts a close check posted 400 ms later. A down within 400 ms counts as
                    // a second tap and clears mClose, so the pending check does nothing.
                    if (System.currentTimeMillis() - lastTime > ViewConfiguration.getDoubleTapTimeout() + 100) {
                        mClose = true;
                        // A new Handler on the looper of the thread delivering touch events, so
                        // the check runs on that same thread.
                        new Handler().postDelayed(mPendingCheckForSinglePress, ViewConfiguration.getDoubleTapTimeout() + 100);
                    } else {
                        mClose = false;
                    }
                    lastTime = System.currentTimeMillis();
                    location[0] = event.getRawX();
                    location[1] = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float xx = event.getRawX();
                    float yy = event.getRawY();
                    // Both axes must change by more than 5 px: a purely horizontal drag of 100 px
                    // keeps mClose true, while 10 px on each axis clears it.
                    if (Math.abs(location[0] - xx) > 5 && Math.abs(location[1] - yy) > 5) {
                        mClose = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mPressed = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mClose = false;
                    break;
            }
            return false;
        }

        // Runs after the delay and reads the listener's flags as they are at that moment.
        class CheckForSinglePress implements Runnable {
            View view;

            public CheckForSinglePress(View view) {
                this.view = view;
            }

            public void run() {
                if (!mPressed && mClose) {
                    // 按返回键功能，结束当前Activity
                    finish();
                }
            }
        }
    };


    /**
     * 长图
     *
     * @param imageView  photoView
     * @param largeView  large view
     * @param url        url
     * @param bitmapPath filepath
     */
    private void readLarge(final ImageView imageView, final WebView largeView, final String url, final String bitmapPath) {
        CCLog.d("QiSH", "readLarge " + url + " ---- " + bitmapPath);
        // The WebView is shown and the PhotoView removed from the layout, so this image is
        // displayed through HTML with built-in zoom.
        largeView.setVisibility(View.VISIBLE);

        imageView.setVisibility(View.GONE);

        // Long press and the tap-to-close listener both go on the WebView itself.
        bindImageViewLongClickListener(largeView, url, bitmapPath);

        largeView.setOnTouchListener(largeOnTouchListener);

        WebSettings settings = largeView.getSettings();
        settings.setJavaScriptEnabled(true);
        //这句话的作用是告知WebView设置是否应该支持使用meta tag来达到meta标签的缩放效果。
        settings.setUseWideViewPort(true);
        // 缩放至屏幕的大小
        settings.setLoadWithOverviewMode(true);
        // 设置支持缩放
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        largeView.setVerticalScrollBarEnabled(false);
        largeView.setHorizontalScrollBarEnabled(false);
        String imgUrl = "file://" + new File(bitmapPath).getAbsolutePath().replace("/mnt/sdcard/", "/sdcard/");
        // Same page as in readGif except for the bar. Its width is 30 times the ratio of natural
        // to displayed height, which is never below 1, and its top margin is minus that width. A
        // 6000 px image shown 2000 px high gives scale 3, a 90 px bar and a -90 px margin.
        final String html = "<html>\n" +
                "<head>\n" +
                "     <style>\n" +
                "          html,body{background:transparent;margin:0;padding:0;}" +
                "          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n" +
                "     </style>\n" +
                "     <script type=\"text/javascript\">\n" +
                "     var imgUrl = \"" + imgUrl + "\";" +
                "     var objImage = new Image();\n" +
                "     var realWidth = 0;\n" +
                "     var realHeight = 0;\n" +
                "\n" +
                "     function onLoad() {\n" +
                "          objImage.onload = function() {\n" +
                "               realWidth = objImage.width;\n" +
                "               realHeight = objImage.height;\n" +
                "\n" +
                "               document.gagImg.src = imgUrl;\n" +
                "               onResize();\n" +
                "          }\n" +
                "          objImage.src = imgUrl;\n" +
                "     }\n" +
                "\n" +
                "     function onResize() {\n" +
                "          var scale = 1;\n" +
                "          var newWidth = document.gagImg.width;\n" +
                "          var newHeight = document.gagImg.height;\n" +
                "          if (realHeight > newHeight) {\n" +
                "               scale = realHeight / newHeight;\n" +
                "          } else {\n" +
                "               scale = newHeight / realHeight;\n" +
                "          }\n" +
                "\n" +
                "          hiddenHeight = Math.ceil(" + 30 * 1 + " * scale);\n" +
                "          document.getElementById('hiddenBar').style.width = hiddenHeight + \"px\";\n" +
                "          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n" +
                "     }\n" +
                "     </script>\n" +
                "</head>\n" +
                "<body onload=\"onLoad()\" onresize=\"onResize()\" onclick=\"Android.toggleOverlayDisplay();\">\n" +
                "     <table style=\"width: 100%;height:100%;\">\n" +
                "          <tr style=\"height: 100%;\">\n" +
                "               <td valign=\"middle\" align=\"center\" style=\"height: 100%;\">\n" +
                "                    <div style=\"display:block\">\n" +
                "                         <img name=\"gagImg\" src=\"\" height=\"100%\" style=\"\" />\n" +
                "                    </div>\n" +
                "                    <div id=\"hiddenBar\" style=\"position:absolute; height: 100%; background: transparent;\"></div>\n" +
                "               </td>\n" +
                "          </tr>\n" +
                "     </table>\n" +
                "</body>\n" +
                "</html>";

        largeView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        largeView.setVisibility(View.VISIBLE);
        largeView.setTag(new Object());

    }

    /**
     * Long press always consumes the event, but only web mode opens the physical menu with the
     * local file path; in the other modes the press does nothing.
     */
    private void bindImageViewLongClickListener(View view, final String url, final String file) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (m_type == TYPE_WEB_PREVIEW) {
                    PhotoPreviewMenu.showPhysicalMenu(PhotoPreviewActivity.this, getWindow().getDecorView(), file);
                }
                return true;
            }
        });
    }

    /**
     * Creates one page per item, tracks live pages in m_unRecycledViews, and recycles each page
     * when the pager drops it.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater m_inflater;

        public ImagePagerAdapter() {
            m_inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only ViewGroup pages are removed and recycled; instantiateItem returns the inflated
            // layout, which it also adds to the set as a ViewGroup.
            if (!(object instanceof ViewGroup)) {
                return;
            }

            container.removeView((View) object);
            // Removed from the tracking set before recycling, so clear does not recycle it again.
            m_unRecycledViews.remove(object);
            CCUtility.recycleViewGroupAndChildViews((ViewGroup) object, true);
        }

        @Override
        public int getCount() {
            // A null list gives zero pages.
            return m_urls == null ? 0 : m_urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is its own key object, because instantiateItem returns the view.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = m_inflater.inflate(R.layout.sdk_galleryactivity_item, container, false);
            // handlePage runs before the view is attached, so loads start while the page is still
            // detached.
            handlePage(position, view, true);
            ((ViewPager) container).addView(view, 0);
            m_unRecycledViews.add((ViewGroup) view);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager can call this repeatedly for the current page, so the tag and the
            // click-to-finish listener are simply set again each time.
            super.setPrimaryItem(container, position, object);

            final View view = (View) object;
            if (view == null) {
                return;
            }

            view.setTag(CURRENT_VISIBLE_PAGE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {
                    finish();
                }
            });

            // If the last handled PhotoView has no drawable yet, the primary page is handled
            // again, which also points m_imageView at this page.
            if (m_imageView.getDrawable() == null) {
                handlePage(position, view, false);
            }
        }
    }
}

/*
 * Embeds a web page in a RelativeLayout supplied by the host activity and connects it to native
 * input, photo, camera and navigation features. Construction only normalizes the URL. onShow
 * inflates the layout, configures the WebView with the inner MyWebViewClient and
 * MyWebChromeClient, registers the JavaScript bridge objects and then loads the page. Pages call
 * those bridge objects to show or hide the InputFootBar, pick or preview photos, or close the
 * view. Native code answers by running replyc2web with a JSON string of text and base64 images.
 * Pending file-chooser callbacks and camera output locations sit in fields until the host passes
 * activity or permission results to onActResultWebView or onRequestPermissionsResult.
 */
package com.renletra.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.activity.ActivitySwitcher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.AlbumHelper;
import com.renletra.misc.BgShapeUtil;
import com.renletra.misc.CCConfig;
import com.renletra.misc.CCLog;
import com.renletra.misc.CCScreenInfo;
import com.renletra.misc.FileUtil;
import com.renletra.misc.GetPathFromUri4kitkat;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.PermissionController;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.obj.ImageItem;
import com.renletra.pool.EmoPool;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.CCResizeLayoutCallBack;
import com.renletra.widget.JSKit;
import com.renletra.widget.PhotoChannelMenu;
import com.renletra.widget.WebViewFileChooseMenu;
import com.renletra.widget.WebViewFullscreenHolder;
import com.renletra.widget.bar.InputFootBar;
import com.renletra.widget.bar.PageHeadBar;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings made before onShow (URL, enter pattern, bottom buttons) are kept in fields and read
 * during initAndLoadUrl. mContext, mFootBar and nearly every view field stay null until onShow
 * runs, so public methods that touch views, such as showInputTool or sendInputBarHeight, need
 * onShow to have run first.
 */
@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class ForumView {

    // Activity passed to onShow. Camera, picker and album activities are started from it with
    // startActivityForResult, so their results arrive at that activity rather than here.
    private Activity mContext;

    // layout view and its control widget
    private View mMainView;
    // Holder for the single centered button; setBtInfo shows it instead of the two-button row
    // whenever the right button text is empty.
    private LinearLayout mLlContainOneBt;
    private LinearLayout mLlContainTwoBt;
    private PageHeadBar mHeader;
    private RelativeLayout mLoadingBar;
    // Bottom button bar, found in initBottomBtBarView and sized by setHeightToRlBottomBarWithBt to
    // 12 percent of the root's inner height. It stays null before onShow, which is why
    // showBottomBtBarAble only records the flag then.
    private RelativeLayout mRlBottomBarWithBt;

    private TextView mTvBtLeft;
    private TextView mTvBtRight;
    private TextView mTvCenter;

    // Back and close buttons on the loading overlay. Back first walks WebView history; close
    // removes the whole view (see initListener).
    private ImageView mLoadingBack;
    private ImageView mLoadingClose;
    private WebView mWebView;

    // 进入模式，0 为默认模式
    private int mEnterPattern = 0;
    private String mSrcTitle = null;
    // URL from the constructor or setSourceUrl after trimming and scheme repair. The retry link
    // also reloads it, so retrying returns to the start page rather than to mCurrentUrl.
    private String mSrcUrl = null;
    // Two progress indicators: mProgressBar is only switched between visible and invisible, while
    // mLoadingProgress also takes its value from onProgressChanged.
    private ProgressBar mProgressBar;
    private ProgressBar mLoadingProgress;
    // Created near the end of initAndLoadUrl; every method that calls into it needs onShow first.
    private InputFootBar mFootBar = null;
    // Reports soft keyboard changes to the callback set in initAndLoadUrl and serves as the anchor
    // for the file-type menu.
    private CCResizeLayout mResizeLayout;
    // Retry area shown with the loading overlay when a page fails; onPageStarted hides it again.
    private RelativeLayout mRefreshLayout;
    private TextView mRefreshText;
    // Absolute file path of the pending camera photo below Android Q. It starts empty, is set by
    // startTookPhoto or the foot bar's photo channel, and is reset to null once a result has been
    // delivered to a web callback.
    private String mTmpTakePhotoName = "";
    // On Android Q and later, the string form of the MediaStore row URI the camera writes into. It
    // is used to build the result, to derive an image id, and to delete the row when the capture
    // is cancelled.
    private String mTempTakePhotoUriString = "";
    // Slide animations built in initAction and handed to the foot bar on show and dismiss. Both
    // are null until initAction runs at the end of initAndLoadUrl.
    private TranslateAnimation mShowAction = null;
    private TranslateAnimation mHideAction = null;
    // OtherVar
    private boolean mIsBackFromPhotoSelect = false;
    // Header visibility. It is false by default and is replaced by the showNavbar flag whenever a
    // page switches URL through the newswitchweb2c bridge.
    private boolean mIsShowHead = false;
    // Last URL seen by the WebViewClient callbacks; both shouldOverrideUrlLoading overloads and
    // onPageFinished write it.
    private String mCurrentUrl;

    //data
    private PermissionController mPermissionController;
    private RelativeLayout mRoot;
    // File-type menu, created lazily on the first chooser request and reused afterwards.
    private WebViewFileChooseMenu mFileChooseMenu;
    private MyWebChromeClient mWebChromeClient;
    private MyWebViewClient mWebViewClient;
    // Executor with one worker thread, created in initAndLoadUrl and shut down in onBackActivity.
    // Send requests from the foot bar run here one after another, so image encoding stays off the
    // UI thread and messages reach the page in the order they were sent.
    private ExecutorService singleSendMsgToWebThread;
    // Texts and click actions of the bottom buttons, stored by setBottomBtInfo; the left pair also
    // drives the single centered button.
    private String mLeftBtText;
    private Runnable mLeftBtCallback;
    private String mRightBtText;
    private Runnable mRightBtCallback;
    private EmoPool mEmoPool;
    // True while the error placeholder (about:blank with the retry link) is shown. It stops
    // onPageFinished and onProgressChanged from hiding the loading overlay, and is cleared when a
    // page other than about:blank starts loading.
    private boolean isShowBlank = false;
    // Last value passed to showBottomBtBarAble; initAndLoadUrl replays it once the bar view
    // exists.
    private boolean isShowBottomBtBar = false;

    private static final String TAG = ForumView.class.getSimpleName();

    // Prefix that turns a script into a URL for WebView.loadUrl. It is used where
    // evaluateJavascript is unavailable (below KitKat) and in sendInputBarHeight.
    public static final String JS_PRE = "javascript:";

    // Global JavaScript function the page must define. It receives the reply JSON (images, plus
    // content for sent messages) as one single-quoted string argument.
    public static final String FUNCTION_REPLY_TO_WEB = "replyc2web";
    // Page function that receives the input bar height from sendInputBarHeight.
    public static final String FUNCTION_PARAM_TO_WEB = "paramc2web";

    // 页面结构类型
    public static final String KEY_ENTER_PATTERN = "key_enter";
    public static final String KEY_HEAD_BAR = "key_head";
    public static final String KEY_PHOTO = "key_photo";

    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";

    // Request codes passed to startActivityForResult. onActResultWebView and
    // onActResultWebViewAboveLollipop branch on them, so each must stay distinct.
    public static final int GET_IMAGE_VIA_CAMERA = 1;
    public static final int FILE_CHOOSE_RESULT_CODE = 2;
    public static final int FILE_CHOOSE_INNER_CODE = 3;
    public static final int FILE_CHOOSE_REPLY_CODE = 4;
    // Orientation requested by the activity when onShow ran; onHideCustomView restores it after
    // fullscreen video has forced landscape.
    private int activityOrientation;

    // Pending upload callbacks from the WebView file chooser: the single-Uri form comes from the
    // legacy openFileChooser overloads, the array form from onShowFileChooser. Each must receive
    // one onReceiveValue call, with null on cancel or refusal, and is then set back to null.
    private ValueCallback<Uri> mUploadMessage = null;
    private ValueCallback<Uri[]> mUploadMessageAboveL = null;

    // Only records the URL; nothing is inflated or loaded until onShow.
    public ForumView(String mUrl) {
        setSourceUrl(mUrl);
    }

    // The callback is held statically in MainApp, not in this instance, so setting it affects
    // every ForumView. onBackActivity invokes it when the view is removed.
    public void setOnWebViewCloseCallback(OnWebViewCloseCallBack back) {
        MainApp.setWebCloseCallBack(back);
    }

    public void setPattern(int pattern) {
        this.mEnterPattern = pattern;
        CCLog.d(TAG, "WithInputToolWebActivity setPattern:" + mEnterPattern);
    }

    // Sets the process-wide CCConfig.LOG field rather than anything on this instance.
    public void isLog(boolean isLog) {
        CCConfig.LOG = isLog;
    }

    /**
     * 设置底部按钮信息
     *
     * @param leftText
     * @param leftBtCallBack
     * @param rightText
     * @param rightBtCallBack
     */
    public void setBottomBtInfo(String leftText, Runnable leftBtCallBack, String rightText,
                                Runnable rightBtCallBack) {
        // Only stores values. The texts take effect the next time showBottomBtBar runs setBtInfo,
        // so call this before showBottomBtBarAble(true) or before onShow.
        mLeftBtText = leftText;
        mLeftBtCallback = leftBtCallBack;
        mRightBtText = rightText;
        mRightBtCallback = rightBtCallBack;
    }

    public void showBottomBtBarAble(boolean isShowBottomBtBar) {
        this.isShowBottomBtBar = isShowBottomBtBar;
        // Before onShow the bar view does not exist; the flag is kept and initAndLoadUrl applies
        // it after inflating.
        if (mRlBottomBarWithBt == null) {
            return;
        }
        if (isShowBottomBtBar) {
            showBottomBtBar();
        } else {
            mRlBottomBarWithBt.setVisibility(View.GONE);
        }
    }

    // Variant that lets the root measure itself. CCScreenInfo is initialized from the root's size
    // at its first pre-draw, while initAndLoadUrl runs immediately, before that listener fires.
    // Returns null and does nothing when either argument is null.
    public View onShow(final Activity context, final RelativeLayout root) {
        if (context == null || root == null) {
            return null;
        }
        ViewTreeObserver vto = root.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself, so the initialization runs once, on the first frame
                // after layout, when getWidth and getHeight are set.
                root.getViewTreeObserver().removeOnPreDrawListener(this);
                //以上面控件测量的宽度为标准
                int width = root.getWidth();
                int height = root.getHeight();
                CCScreenInfo.init(context, width, height);
                return true;
            }
        });
        return initAndLoadUrl(context, root);
    }

    // Variant for callers that already know the layout size, so CCScreenInfo is initialized before
    // the page is built.
    public View onShow(Activity activity, RelativeLayout layout, int width, int height) {
        if (activity == null || layout == null) {
            return null;
        }
        CCScreenInfo.init(activity, width, height);
        return initAndLoadUrl(activity, layout);
    }

    // Builds the page in a fixed order: shared state, inflated layout, bottom bar, header and
    // refresh views, WebView clients and settings, bridge objects, the load itself, the foot bar
    // and its listeners, then attachment to the root and the animations. The inflated view is both
    // returned and added to root.
    private View initAndLoadUrl(Activity activity, RelativeLayout root) {
        mContext = activity;
        this.activityOrientation = mContext.getRequestedOrientation();
        mRoot = root;
        // A fresh single-thread executor is made on each call; onBackActivity shuts down whichever
        // one is current.
        singleSendMsgToWebThread = Executors.newSingleThreadExecutor();
        MainApp.getInstance().mIsNewLogic = true;
        mPermissionController = MainApp.getInstance().getPermissionController();

        mEmoPool = EmoPool.getInstance(activity);

        // Inflated without a parent and attached only at the end, so every findViewById below
        // searches this detached tree.
        mMainView = View.inflate(mContext, R.layout.sdk_activity_web_withinput, null);
        // The bar views must be looked up before showBottomBtBarAble, which returns early while
        // mRlBottomBarWithBt is null.
        initBottomBtBarView(mMainView);
        showBottomBtBarAble(isShowBottomBtBar);

        mHeader = mMainView.findViewById(R.id.page_head_bar);
        mLoadingBar = mMainView.findViewById(R.id.loading_bar);
        mLoadingBack = mMainView.findViewById(R.id.loading_back);
        mLoadingClose = mMainView.findViewById(R.id.loading_close);

        mHeader.setVisibility(mIsShowHead ? View.VISIBLE : View.GONE);

        mProgressBar = mMainView.findViewById(R.id.loading_progressbar);
        mRefreshLayout = mMainView.findViewById(R.id.rl_refresh);
        mRefreshText = mMainView.findViewById(R.id.tv_refresh);
        mRefreshLayout.setVisibility(View.GONE);
        // Wraps the retry string in u tags so Html.fromHtml renders it underlined like a link.
        mRefreshText.setText(Html.fromHtml("<u>" + mContext.getString(R.string.web_sdk_click_to_retry) + "</u>"));

        mWebView = mMainView.findViewById(R.id.webbroswer);

        // Both clients are inner classes that read and write this object's fields (progress bars,
        // loading overlay, upload callbacks), so they are bound to this instance.
        mWebViewClient = new MyWebViewClient(mWebView);
        mWebView.setWebViewClient(mWebViewClient);

        mWebChromeClient = new MyWebChromeClient(mContext, mWebView);
        mWebView.setWebChromeClient(mWebChromeClient);
        WebSettings webSettings = mWebView.getSettings();

        // Stops the WebView from storing passwords and form data entered into pages.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // JavaScript must be on for the bridge objects from initAllJsKit and for the replyc2web
        // calls to work.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);

        // 把js的window.open事件默认打开
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setDatabaseEnabled(true);

        webSettings.setDomStorageEnabled(true);
        // The application cache goes into the app cache directory, capped at 1024 * 1024 * 100 =
        // 104,857,600 bytes.
        String cacheDirPath = mContext.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(cacheDirPath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCacheMaxSize(1024 * 1024 * 100);

        webSettings.setAllowFileAccess(true);

        // 设置cache模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Appends a fixed token to the platform user agent so pages can tell requests from this
        // view apart.
        String ua_str = webSettings.getUserAgentString() + " DyMessenger/" + "1.3";
        webSettings.setUserAgentString(ua_str);

        // From Lollipop on, mixed HTTP content on HTTPS pages is allowed in compatibility mode
        // instead of the platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Bridge objects are registered before the first loadUrl because an interface added with
        // addJavascriptInterface becomes visible to page scripts only after the next page load.
        initAllJsKit();

        mLoadingProgress = (ProgressBar) mMainView.findViewById(R.id.loading_progress);
        mLoadingProgress.setProgress(0);
        mLoadingProgress.setVisibility(View.GONE);

        // mCurrentUrl starts as the source URL and is then kept up to date by MyWebViewClient.
        mCurrentUrl = mSrcUrl;
        CCLog.d(TAG, "WithInputToolWebActivity loadUrl:" + mCurrentUrl);
        mWebView.loadUrl(mCurrentUrl);

        mResizeLayout = mMainView.findViewById(R.id.webbroswer_view);
        // The send callback hands the typed message to the single worker thread, where
        // sendMsgToWeb encodes the selected photos. The photo-path callback stores the capture
        // target from the foot bar's camera channel: a MediaStore URI string on Android Q and
        // later, a file path before that. This matches what onActResultWebView reads back.
        mFootBar = new InputFootBar(mContext, mMainView, mResizeLayout,
                new InputFootBar.OnClickSend() {
                    @Override
                    public void onClick(final String msg) {
                        singleSendMsgToWebThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                sendMsgToWeb(msg);
                            }
                        });
                    }
                }, new PhotoChannelMenu.PhotoPath() {
            @Override
            public void setPath(String path) {
                CCLog.i("photoChannelMenu " + path);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mTempTakePhotoUriString = path;
                } else {
                    setTmpTakePhotoName(path);
                }
            }
        });
        mResizeLayout.setCCResizeLayoutCallBack(new CCResizeLayoutCallBack() {
            // 软键盘状态改变时回调
            @Override
            public void onSoftInputStateChange(boolean isSoftKeyboardPop, int realKeyboardHeight) {
                // When the keyboard changes while the foot bar's function panel is open, the mode
                // update is posted so that it runs after the layout pass caused by the resize.
                if (mFootBar.isShowingFunctionView()) {
                    mResizeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mFootBar.setCurrentMode();
                        }
                    });
                }
            }

        });

        // Retry reloads the normalized source URL, not the page that failed. The resulting
        // onPageStarted hides the refresh layout and clears isShowBlank.
        mRefreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.loadUrl(mSrcUrl);
            }
        });
        // Starts with the input tool hidden; pages show it through the reply bridges. This call
        // runs before initAction, so mHideAction is still null at this point.
        dismissInputTool();

        // Attaching last means the view joins the hierarchy only after the WebView, foot bar and
        // listeners exist.
        mRoot.addView(mMainView);
        initAction();
        initListener();

        return mMainView;
    }

    /**
     * 刷新页面标题
     */
    private void refreshTitle(String title) {
        // A null title falls back to the WebView's own title. Empty titles, about:blank and
        // strings shaped like host/path are not shown, because the pattern needs characters, a
        // dot, characters, a slash, characters. So "example.com/post" keeps the old header text
        // while "Forum Home" replaces it.
        if (null == title) {
            title = mWebView.getTitle();
        }
        if (null != title && 0 != title.length() && !title.equals("about:blank")
                && !title.matches("[\\s\\S]+\\.[\\s\\S]+\\/[\\s\\S]+")) {
            mHeader.setTitle(title);
        }
    }

    private void initListener() {
        // The header's right button calls cleanActivity on MainApp's activity manager instead of
        // onBackActivity.
        mHeader.setRightBtnOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApp.getInstance().getActMgr().cleanActivity();
            }
        });
        mHeader.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackActivity();
            }
        });

        // Loading overlay back button: go back in WebView history when possible, otherwise close
        // the whole view.
        mLoadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!onWebViewBack()) {
                    onBackActivity();
                }
            }
        });
        mLoadingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackActivity();
            }
        });
    }

    public void setSourceUrl(String url) {
        this.mSrcUrl = url;
        if (null == mSrcUrl) {
            mSrcUrl = "";
        }
        // 去掉首尾空格
        mSrcUrl = mSrcUrl.trim();
        mSrcUrl = redressUrl(mSrcUrl);
    }

    /**
     * 关闭webview
     */
    public boolean closeForumView() {
        // Returns false when the view was already closed or was never shown.
        return onBackActivity();
    }

    // The first call detaches the view and nulls mMainView, so later calls return false and do
    // nothing. The global close callback is invoked, and MainApp cleared, only when a callback is
    // registered. Nulling mMainView also makes pending delayed error-view runnables skip their
    // view changes.
    private boolean onBackActivity() {
        if (null != mMainView) {
            mRoot.removeView(mMainView);
            mMainView = null;
            if (singleSendMsgToWebThread != null) {
                singleSendMsgToWebThread.shutdown();
            }

            if (null != MainApp.getWebCloseCallBack()) {
                MainApp.getWebCloseCallBack().callBack();
                MainApp.getInstance().clear();
            }
            return true;
        }
        return false;
    }

    // Handles in-page history only. Returns false when there is nothing to go back to, leaving the
    // caller to decide whether to close.
    private boolean onWebViewBack() {
        CCLog.d(TAG, "onWebViewBack: canGoBack=" + mWebView.canGoBack());
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            dismissInputTool();
            return true;
        }
        return false;
    }

    private String redressUrl(String url) {
        if (null == url) {
            url = "";
        }

        String protocol = null;
        try {
            URI uri = new URI(url);
            protocol = uri.getScheme();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // 没有协议时补上 http://
        if (TextUtils.isEmpty(protocol)) {
            url = "http://" + url;
        }

        return url;
    }

    // Inserts a MediaStore image row into external storage, named after the file, typed image/jpeg
    // and dated by the file's last-modified time. Any exception from the resolver is printed and
    // null is returned instead of a row URI.
    private Uri insertFileIntoMediaStore(Context context, File targetFile) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, targetFile.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATE_TAKEN, targetFile.lastModified());
        try {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getImageIdFromUriString(String uriStr) {
        Pattern compile = Pattern.compile("[^0-9]");
        Matcher matcher = compile.matcher(uriStr);
        return matcher.replaceAll("").trim();
    }

    // Entry point for activity results. Returns true when the request belonged to this view and
    // was handled, and false when it is not ours. A few handled branches below also return false.
    public boolean onActResultWebView(int requestCode, int resultCode, Intent data) {
        CCLog.i(TAG, "onActResult," + " requestCode=" + requestCode + ", resultCode=" + resultCode
                + ", data="
                + (data == null ? "null" : data.getData() + ", SDK=" + Build.VERSION.SDK_INT)
                + ", handleMsg=" + mUploadMessage + ", cameraPath="
                + mTmpTakePhotoName);
        // A pending array callback from onShowFileChooser takes precedence and every result is
        // routed to the Lollipop handler. The code below runs only for the legacy single-Uri path
        // or when no web callback is waiting.
        if (mUploadMessageAboveL != null) {
            return onActResultWebViewAboveLollipop(requestCode, resultCode, data);
        } else {
            CCLog.i(TAG, "mUploadMessageAboveL is null");
        }
        if (requestCode == FILE_CHOOSE_RESULT_CODE
                || requestCode == 65537) {
            // A picker result with no pending legacy callback is not ours; it is reported as
            // unhandled.
            if (mUploadMessage == null) {
                return false;
            }
            Uri uri = null;
            // 取消选择时也要传回一个null
            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
                CCLog.i(TAG, "StartsWith:" + (uri != null && uri.toString().startsWith("content://")));
                if (uri != null && uri.toString().startsWith("content://")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        uri = GetPathFromUri4kitkat.getPath(mContext, uri);
                    } else {
                        uri = AlbumHelper.fromMediaUriToFileUri(mContext, uri);
                    }
                    CCLog.i(TAG, String.valueOf(uri));
                }
            }
            // The callback is answered once and then cleared, which lets the page open the chooser
            // again.
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
            return true;
        } else if (requestCode == GET_IMAGE_VIA_CAMERA
                || requestCode == 65538) {
            // On Android Q and later, a cancelled or failed capture deletes the empty MediaStore
            // row created in startTookPhoto. This branch returns false before any pending
            // mUploadMessage is consulted. Below Q, non-OK results fall through to the code below.
            if (resultCode != Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!TextUtils.isEmpty(mTempTakePhotoUriString)) {
                    Uri delete = Uri.parse(mTempTakePhotoUriString);
                    if (delete != null) {
                        mContext.getContentResolver().delete(delete, null, null);
                    }
                }
                return false;
            }
            // With no web callback waiting, the capture came from the foot bar's own camera
            // channel. The photo becomes a selected ImageItem and the preparation strip is
            // refreshed instead of replying to the page.
            if (mUploadMessage == null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later the id is the digits of the row URI, and the URI string also
                    // serves as path and thumbnail.
                    String imageId = getImageIdFromUriString(mTempTakePhotoUriString);
                    CCLog.i("imageId is " + imageId + " mTempTakePhotoUriString " + mTempTakePhotoUriString);
                    ImageItem item = new ImageItem();
                    item.setImageId(imageId);
                    item.setImageUri(Uri.parse(mTempTakePhotoUriString));
                    item.setImagePath(mTempTakePhotoUriString);
                    item.setDateAdded("");
                    item.setThumbnailPath(mTempTakePhotoUriString);
                    item.setModifiedTime(0);
                    MainApp.getInstance().getPhotoSelectListMgr().addSelectingItemByImageCheckBox(item);
                    MainApp.getInstance().getPhotoSelectListMgr().confirmSelect();
                    CCLog.d(TAG, "SIZE=" + MainApp.getInstance().getPhotoSelectListMgr().getSelectingSize());
                    mFootBar.showPhotoPrepare();
                } else {
                    // Below Q the photo is added only if the camera actually wrote the file, and
                    // the absolute path serves as id, path and thumbnail. The method returns true
                    // even when nothing was added.
                    File tookFile = new File(mTmpTakePhotoName);
                    if (tookFile.exists()) {
                        String imageId = mTmpTakePhotoName;
                        CCLog.i("imageId is " + imageId);
                        ImageItem item = new ImageItem();
                        item.setImageId(imageId);
                        item.setImageUri(null);
                        item.setImagePath(mTmpTakePhotoName);
                        item.setDateAdded("");
                        item.setThumbnailPath(mTmpTakePhotoName);
                        item.setModifiedTime(0);
                        MainApp.getInstance().getPhotoSelectListMgr().addSelectingItemByImageCheckBox(item);
                        MainApp.getInstance().getPhotoSelectListMgr().confirmSelect();
                        CCLog.d(TAG, "SIZE=" + MainApp.getInstance().getPhotoSelectListMgr().getSelectingSize());
                        mFootBar.showPhotoPrepare();
                    }
                }
                return true;
            }

            Uri intentUri = null;
            // 如果选择拍照时，取消拍照，这里也要传回一个null值取回去
            if (resultCode == Activity.RESULT_OK) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    intentUri = Uri.parse(mTempTakePhotoUriString);
                } else {
                    String cameraPath = mTmpTakePhotoName;
                    File tookFile = new File(cameraPath);
                    if (tookFile.exists()) {
                        cameraPath = "file://" + cameraPath;
                        intentUri = Uri.parse(cameraPath);
                        CCLog.i(TAG, intentUri.toString());
                    }
                }
            }

            // Cleared before the callback runs so that a later capture cannot reuse this path.
            mTmpTakePhotoName = null;
            mUploadMessage.onReceiveValue(intentUri);
            mUploadMessage = null;
            return true;
        } else if (requestCode == FILE_CHOOSE_INNER_CODE) {
            CCLog.d(TAG, "onActResultWebView: showPhotoPrepare");
            if (mFootBar != null) {
                mFootBar.showPhotoPrepare();
            }
            return true;
        } else if (requestCode == FILE_CHOOSE_REPLY_CODE) {
            JSONObject jo = new JSONObject();
            PhotoSelectListMgr mMgr = MainApp.getInstance().getPhotoSelectListMgr();
            CCLog.d(TAG, "onActResultWebView: size=" + mMgr.getSelectedSize());

            try {
                JSONArray array = new JSONArray();
                String encode = null;
                for (int i = 0; i < mMgr.getSelectedSize(); i++) {
                    ImageItem item = mMgr.getSelectedList().getByPosition(i);
                    // Below Q each image is read from its file path. On Q and later it is read
                    // through its URI, falling back to EXTERNAL_CONTENT_URI plus the image id,
                    // compressed to a Bitmap, encoded, and recycled right after encoding. Each Q+
                    // string gets the data:image/gif;base64, prefix whatever the source format.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        encode = FileUtil.photoToBase64Str(item.getImagePath());
                    } else {
                        String imagePath = item.getImagePath();
                        String imageId = item.getImageId();

                        Uri imageUri;
                        if ((imageUri = item.getImageUri()) == null) {
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                        }
                        Bitmap bitmapOwnLogic = FileUtil.compressOwnLogicByUri(mContext, imageUri, imagePath);
                        String base64Str = bitmapOwnLogic == null ? null : FileUtil.bitmapToBase64Str(bitmapOwnLogic);
                        encode = TextUtils.isEmpty(base64Str) ? null : "data:image/gif;base64," + base64Str;
                        if (bitmapOwnLogic != null) {
                            bitmapOwnLogic.recycle();
                        }
                    }
                    // An image that could not be encoded is reported with a toast and skipped, so
                    // the array can be shorter than the selection.
                    if (encode == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();
                        continue;
                    }
                    array.put(encode);
                }
                jo.put("images", array);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the loop threw, jo has no "images" key, yet the page still receives a JSON
            // object, possibly empty.
            String message = jo.toString();
            CCLog.d("dy_websdk", "ForumView, sdkInt: " + Build.VERSION.SDK_INT);
            // From KitKat the call goes through evaluateJavascript; older versions use a
            // javascript: URL with loadUrl.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String evaJs = FUNCTION_REPLY_TO_WEB + "('" + message + "')";
                CCLog.e("sendMsgToWeb evaJs : " + evaJs);
                mWebView.evaluateJavascript(evaJs, null);
            } else {
                String url = JS_PRE + FUNCTION_REPLY_TO_WEB + "('" + message + "')";
                CCLog.e("sendMsgToWeb url : " + url);
                mWebView.loadUrl(url);
            }
            mMgr.clearAllSelectedMapAndList();
            return false;
        }
        return false;
    }

    // Handles the same request codes for the Uri[] callback. For these codes the callback is
    // answered and cleared, with null for a cancelled pick or capture. Other codes return false
    // and leave it pending.
    private boolean onActResultWebViewAboveLollipop(int requestCode, int resultCode, Intent data) {
        Uri[] handleResult = null;

        if (requestCode == FILE_CHOOSE_RESULT_CODE
                || requestCode == 65537) {
            // 取消选择时也要传回一个null
            if (data != null && resultCode == Activity.RESULT_OK) {
                String dataString = data.getDataString();
                CCLog.i(TAG, "onActResultWebViewAboveLollipop data is " + dataString);
                ClipData clipData = data.getClipData();
                // Multi-select results arrive in ClipData, one URI per item.
                if (clipData != null) {
                    handleResult = new Uri[clipData.getItemCount()];
                    CCLog.i(TAG, "onActResultWebViewAboveLollipop clipData.getItemCount() is " + clipData.getItemCount());
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        handleResult[i] = uri;
                    }
                }
                // When the intent also carries a data string, it replaces the ClipData result.
                // Three clipped items plus a data URI therefore produce a one-element array
                // holding only the data URI.
                if (dataString != null)
                    handleResult = new Uri[]{Uri.parse(dataString)};
                if (handleResult != null)
                    CCLog.d(TAG, "onActResultWebViewAboveLollipop results.length is " + handleResult.length);
                else
                    CCLog.d(TAG, "onActResultWebViewAboveLollipop results is null");
                // The converted Uri lives only in the loop variable and is logged; the array
                // handed to the callback keeps the URIs as received.
                if (handleResult != null) {
                    for (Uri uri : handleResult) {
                        if (uri != null) {
                            CCLog.i(TAG, "uri.toString " + uri.toString());
                        }
                        if (uri != null && uri.toString().startsWith("content://")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                uri = GetPathFromUri4kitkat.getPath(mContext, uri);
                            } else {
                                uri = AlbumHelper.fromMediaUriToFileUri(mContext, uri);
                            }
                            CCLog.i(TAG, String.valueOf(uri));
                        }
                    }
                }
            }
            mUploadMessageAboveL.onReceiveValue(handleResult);
            mUploadMessageAboveL = null;
            CCLog.i(TAG, "onActResultWebViewAboveLollipop mUploadMessageAboveL = null");
            return true;
        } else if (requestCode == GET_IMAGE_VIA_CAMERA
                || requestCode == 65538) {
            if (resultCode == Activity.RESULT_OK) {
                String cameraPath = mTmpTakePhotoName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    handleResult = new Uri[] {Uri.parse(mTempTakePhotoUriString)};
                } else {
                    File tookFile = new File(cameraPath);
                    if (tookFile.exists()) {
                        cameraPath = "file://" + cameraPath;
                        handleResult = new Uri[]{Uri.parse(cameraPath)};
                    }
                }
            }
            CCLog.d(TAG, "onActResultWebView " + mTmpTakePhotoName);
            mUploadMessageAboveL.onReceiveValue(handleResult);
            CCLog.d(TAG, "onActResultWebView onReceiveValue");
            mTmpTakePhotoName = null;
            mUploadMessageAboveL = null;
            CCLog.i(TAG, "onActResultWebViewAboveLollipop GET_IMAGE_VIA_CAMERA mUploadMessageAboveL = null");
            return true;
        }
        return false;
    }

    private void activateFileChooser(String acceptType) {
        if (acceptType == null || acceptType.equals(""))
            acceptType = "*/*";

        Intent intentFile = new Intent();
        intentFile.setAction(Intent.ACTION_PICK);
        intentFile.setType(acceptType);
        if (intentFile.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivityForResult(intentFile, FILE_CHOOSE_RESULT_CODE);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.web_sdk_intent_sys_app_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Capture needs the CAMERA permission. If it is missing, the request goes through the shared
    // PermissionController. On denial or while waiting, both pending upload callbacks are answered
    // with null so the page is not left waiting. With no controller available, nothing happens.
    private void activateCamera() {
        if (PermissionController.hasPermissions(mContext, new String[]{Manifest.permission.CAMERA})) {
            startTookPhoto();
        } else {
            PermissionController permissionController = mPermissionController;
            if (permissionController != null) {
                permissionController.checkPermissions(mContext, new String[]{Manifest.permission.CAMERA}, new PermissionController.IPermissionCallback() {
                    @Override
                    public void onAllow() {
                        CCLog.i("WebBrowser", "request Camera Permission allow");
                        startTookPhoto();
                    }

                    @Override
                    public void onDenied() {
                        CCLog.i("WebBrowser", "request Camera Permission onDenied");
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                        if (mUploadMessageAboveL != null) {
                            mUploadMessageAboveL.onReceiveValue(null);
                            mUploadMessageAboveL = null;
                            CCLog.i(TAG, "onActResultWebViewAboveLollipop activateCamera onDenied mUploadMessageAboveL = null");
                        }
                    }

                    @Override
                    public void onWait() {
                        CCLog.i("WebBrowser", "request Camera Permission wait");
                        if (mUploadMessage != null) {
                            mUploadMessage.onReceiveValue(null);
                            mUploadMessage = null;
                        }
                        if (mUploadMessageAboveL != null) {
                            mUploadMessageAboveL.onReceiveValue(null);
                            mUploadMessageAboveL = null;
                            CCLog.i(TAG, "onActResultWebViewAboveLollipop activateCamera mUploadMessageAboveL = null");
                        }
                    }
                });
            }
        }
    }

    // Chooses the output folder: the external storage root when read and write storage permissions
    // are granted, otherwise the app's external files directory, each with a cache subfolder. The
    // file is named p plus the current millisecond count, for example p1234.jpg for millis 1234.
    @SuppressWarnings("deprecation")
    private void startTookPhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String path = Environment.getExternalStorageDirectory().getPath();
                String[] requestSDCardPermission = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (!PermissionController.hasPermissions(mContext, requestSDCardPermission)) {
                    path = mContext.getExternalFilesDir(null).getPath();
                    CCLog.i("test", "change external to internal");
                }
                CCLog.i("path is", path);
                String rootPath = path + File.separator + "cache" + File.separator;
                File destDir = new File(rootPath);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                String pictureName = "p" + System.currentTimeMillis() + ".jpg";
                File out = new File(destDir, pictureName);
                CCLog.d(TAG, "activateCamera " + out.getAbsolutePath());
                Uri imagePath = null;
                // On Q and later the camera writes into a fresh MediaStore row, and the File above
                // is only logged. Below Q the absolute path is remembered and exposed through the
                // FileProvider authority packageName.fileprovider from Nougat on, or as a plain
                // file URI before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    imagePath = createImageUri();
                    CCLog.i(TAG, "createImageUri " + imagePath.toString());
                    mTempTakePhotoUriString = imagePath.toString();
                } else {
                    setTmpTakePhotoName(out.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = mContext.getPackageName() + ".fileprovider";
                        imagePath = MyFileProvider.getUriForFile(mContext,
                                authority, out);
                    } else {
                        imagePath = Uri.fromFile(out);
                    }
                }
                openCameraIntent.putExtra("orientation", 0);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
                mContext.startActivityForResult(openCameraIntent, GET_IMAGE_VIA_CAMERA);
            } catch (Exception e) {
                // Any failure, such as a null external files directory, ends with a toast instead
                // of starting the camera. The pending web callback is not answered here.
                CCLog.e(TAG, "catch exception: " + e.getMessage().toString());
                Toast.makeText(mContext, mContext.getString(R.string.web_sdk_save_path_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without mounted external storage, no camera is started and only the toast is shown.
            Toast.makeText(mContext, mContext.getString(R.string.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    // Inserts an empty image row and returns its URI: external content when storage is mounted,
    // internal content otherwise. The resolver may return null.
    private Uri createImageUri() {//通过ContentValues在多媒体数据库中插入一条记录，就能获取一个uri，
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return mContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return mContext.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    // Shows the album/camera/cancel menu anchored to the resize layout. The menu is created once
    // and reused; when it already exists it is dismissed first, so a new request does not stack a
    // second popup.
    private void activateFileChooserMenu(final String acceptType) {
        CCLog.d(TAG, "WithInputToolWebActivity(activateFileChooserMenu): TYPE = " + acceptType);
        if (mFileChooseMenu == null) {
            mFileChooseMenu = new WebViewFileChooseMenu(mContext,
                    new WebViewFileChooseMenu.OnFileChooserListener() {

                        @Override
                        public void chooseFileType(int mode) {
                            CCLog.i(TAG, "choose file mode1 = " + mode);
                            switch (mode) {
                                // Picking from the album needs read-storage permission. On denial
                                // both pending callbacks get null and a toast appears, while
                                // onWait leaves them pending.
                                case 1: // 从相册选择
                                    mPermissionController.checkPermission(mContext,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            new PermissionController.IPermissionCallback() {
                                                @Override
                                                public void onWait() {
                                                }

                                                @Override
                                                public void onAllow() {
                                                    activateFileChooser(mFileChooseMenu.getAcceptType());
                                                }

                                                @Override
                                                public void onDenied() {
                                                    if (mUploadMessage != null) {
                                                        mUploadMessage.onReceiveValue(null);
                                                        mUploadMessage = null;
                                                    }
                                                    if (mUploadMessageAboveL != null) {
                                                        mUploadMessageAboveL.onReceiveValue(null);
                                                        mUploadMessageAboveL = null;
                                                        CCLog.i(TAG, "onActResultWebViewAboveLollipop  TYPE_IMAGE_SELECT onDenied mUploadMessageAboveL = null");
                                                    }
                                                    Toast.makeText(mContext, "没有存储权限",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }, null);
                                    break;
                                case 2: // 拍照
                                    activateCamera();
                                    break;
                                // Any other mode cancels the request by answering both callbacks
                                // with null.
                                default:
                                    if (mUploadMessage != null) {
                                        mUploadMessage.onReceiveValue(null);
                                        mUploadMessage = null;
                                    }
                                    if (mUploadMessageAboveL != null) {
                                        mUploadMessageAboveL.onReceiveValue(null);
                                        mUploadMessageAboveL = null;
                                        CCLog.i(TAG, "onActResultWebViewAboveLollipop  activateFileChooserMenu default mUploadMessageAboveL = null");
                                    }
                                    break;
                            }
                        }
                    }, R.layout.sdk_webview_file_choose_menu);
        } else {
            mFileChooseMenu.dismiss();
        }

        mFileChooseMenu.showMenu(acceptType, mResizeLayout);
    }

    // Each JSKit wraps one callback and is exposed to page scripts under the name given at the end
    // of this method. Callbacks that take options expect a JSON object string in result.
    private void initAllJsKit() {
        JSKit dismissKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("dissmisstoolweb2c->dissinputInputTool");
                dismissInputTool();
            }
        });
        JSKit replyKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("replyweb2c->showInputTool");
                boolean disableImg = false;
                // A missing or malformed disableImg leaves it false, so the tool opens with images
                // allowed.
                try {
                    JSONObject jo = new JSONObject(result);
                    disableImg = jo.getBoolean("disableImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool(disableImg, false, false);
            }
        });

        JSKit replyWithParamKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("replywithparamweb2c->showInputToolWithParam");
                boolean disableImg = false;
                boolean disableAt = false;
                boolean isShowKeyboard = false;
                // Flags are read in order, and a missing key stops the reading. So
                // {"disableImg":true} yields disableImg true, with disableAt and isShowKeyboard
                // left false.
                try {
                    JSONObject jo = new JSONObject(result);
                    disableImg = jo.getBoolean("disableImg");
                    disableAt = jo.getBoolean("disableAt");
                    isShowKeyboard = jo.getBoolean("isShowKeyboard");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool(disableImg, disableAt, isShowKeyboard);
            }
        });
        JSKit newSwitchKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("newswitchweb2c->swithNewWebView");
                // Only URLs that URLUtil.isNetworkUrl accepts (http and https) are loaded; others
                // are logged and ignored. showNavbar is read after the URL check, and if it is
                // missing the JSON exception prevents the load. A successful switch also clears
                // the shared photo selection.
                try {
                    JSONObject jo = new JSONObject(result);
                    String url = jo.getString("url");
                    CCLog.i(TAG, "onClickCallBack url " + url);
                    if (!URLUtil.isNetworkUrl(url)) {
                        CCLog.i(TAG, "onClickCallBack ignore url " + url);
                        return;
                    }
                    mIsShowHead = jo.getBoolean("showNavbar");
                    mHeader.setVisibility(mIsShowHead ? View.VISIBLE : View.GONE);
                    mWebView.loadUrl(url);
                    MainApp.getInstance().getPhotoSelectListMgr().clearAllSelectedMapAndList();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        JSKit hideSoftInputKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("hidesoftinputweb2c->hideSoftInput");
                mFootBar.hideInputMethod();
            }
        });
        JSKit hideFunctionViewKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("hidefunctionviewweb2c->hideTools");
                mFootBar.hideFunctionView();
            }
        });
        JSKit hideInputAndToolsKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("hideinputandtoolsweb2c->hideInputAndTools");
                mFootBar.hideInputMethod();
                mFootBar.hideFunctionView();
            }
        });

        JSKit hideInputAndSoftKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("hideinputandsoftsweb2c->hideInputAndSoft");
                mFootBar.hideInputMethod();
                dismissInputTool();
            }
        });

        JSKit photoPreviewKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("switchphotopreviewweb2c->switchPhotoPreview");
                // images may be a JSON array or a string holding one, since getString returns the
                // array's text. index is parsed with Integer.valueOf, so a non-numeric index
                // throws NumberFormatException, which the JSONException catch does not cover.
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONArray imgs = new JSONArray(jo.getString("images"));
                    String index = jo.getString("index");
                    ArrayList<String> urlArr = new ArrayList<>();
                    for (int i = 0; i < imgs.length(); i++) {
                        urlArr.add(imgs.getString(i));
                    }
                    CCLog.i("urlArr is " + urlArr.toString());
                    ActivitySwitcher.switchToPhotoPreviewActivity(mContext,
                            Integer.valueOf(index).intValue(), urlArr, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Goes back one page when there is history, otherwise leaves the view open; the input tool
        // is hidden in both cases.
        JSKit closeCurrentWebKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("closecurrentweb2c->closeCurrentWebView");
                onWebViewBack();
                dismissInputTool();
            }
        });
        // Same effect as the close button: removes the view and fires the close callback.
        JSKit closeAllKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                CCLog.i("closeallweb2c->closeAllWebView");
                onBackActivity();
            }
        });
        // Opens the app's album picker limited to maxSelectNum. isEditMode is required in the JSON
        // but only logged. The chosen photos come back through FILE_CHOOSE_REPLY_CODE and are sent
        // to replyc2web.
        JSKit photoSelectKit = new JSKit(mContext, new JSKit.OnJsClickCallBack() {
            @Override public void onClickCallBack(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int maxSelectNum = jo.getInt("maxSelectNum");
                    int isEditMode = jo.getInt("isEditMode");
                    CCLog.d("photoselectweb2c->photoSelect " + maxSelectNum + "," + isEditMode);

                    Intent intent = new Intent(mContext, PhotoAlbumForResultActivity.class);
                    intent.putExtra("max_num", maxSelectNum);
                    intent.putExtra("from", false);
                    intent.putExtra("code", FILE_CHOOSE_REPLY_CODE);
                    mContext.startActivityForResult(intent, FILE_CHOOSE_REPLY_CODE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // On API 11 to 16 the platform WebView registers bridge objects under these three names;
        // removing them keeps those names from being callable by page scripts.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)) {
            try {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibility");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Page scripts reach these objects through the global names given here, so renaming one
        // breaks every page that calls it.
        mWebView.addJavascriptInterface(closeCurrentWebKit, "closecurrentweb2c");
        mWebView.addJavascriptInterface(newSwitchKit, "newswitchweb2c");
        mWebView.addJavascriptInterface(photoPreviewKit, "switchphotopreviewweb2c");
        mWebView.addJavascriptInterface(replyKit, "replyweb2c");
        mWebView.addJavascriptInterface(replyWithParamKit, "replywithparamweb2c");
        mWebView.addJavascriptInterface(dismissKit, "dissmisstoolweb2c");
        mWebView.addJavascriptInterface(closeAllKit, "closeallweb2c");
        mWebView.addJavascriptInterface(hideSoftInputKit, "hidesoftinputweb2c");
        mWebView.addJavascriptInterface(hideFunctionViewKit, "hidefunctionviewweb2c");
        mWebView.addJavascriptInterface(hideInputAndToolsKit, "hideinputandtoolsweb2c");
        mWebView.addJavascriptInterface(hideInputAndSoftKit, "hideinputandsoftsweb2c");
        mWebView.addJavascriptInterface(photoSelectKit, "photoselectweb2c");
    }

    // Show slides the foot bar up from one own-height below into place, and hide slides it down by
    // its own height; both take 500 ms.
    private void initAction() {
        mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mShowAction.setDuration(500);
        mHideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f);
        mHideAction.setDuration(500);
    }

    // Public so outside callers, such as the foot bar's photo channel callback, can set the pre-Q
    // capture path; onActResultWebView reads it back.
    public void setTmpTakePhotoName(String path) {
        CCLog.d(TAG, "setTmpTakePhotoName: " + path);
        mTmpTakePhotoName = path;
    }

    // Back handling in priority order: leave fullscreen video, go back in page history, then close
    // the view. Returns false only when the view was already removed, so the host can handle the
    // key itself.
    public boolean onBackKeyDown() {
        //全屏播放退出全屏
        if (mWebChromeClient != null && mWebChromeClient.inCustomView()) {
            mWebChromeClient.onHideCustomView();
            return true;
        }

        // 返回优先，而不是回弹主Activity
        if (!onWebViewBack()) {
            CCLog.d(TAG, "onBackKeyDown on back act");
            return onBackActivity();
        }

        return true;
    }

    // Delegates to the foot bar with the slide-in animation. mFootBar exists only after onShow, so
    // calling earlier throws NullPointerException.
    public void showInputTool(boolean disableImg, boolean disableAt, boolean isShowKeyboard) {
        mFootBar.show(mShowAction, disableImg, disableAt, isShowKeyboard);
    }

    // Same precondition as showInputTool; uses the slide-out animation.
    public void dismissInputTool() {
        mFootBar.dismiss(mHideAction);
    }

    // Forwards permission results to the shared PermissionController; without a controller the
    // results are ignored.
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (mPermissionController != null) {
            mPermissionController.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
        }
    }

    // Runs on the single worker thread when sent from the foot bar. It builds
    // {"images":[...],"content":text} from the current selection, then switches to the UI thread
    // for toasts, the WebView call and clearing the selection, because those touch views.
    public void sendMsgToWeb(final String content) {
        JSONObject jo = new JSONObject();
        final PhotoSelectListMgr mMgr = MainApp.getInstance().getPhotoSelectListMgr();
        MainApp.getInstance().getFileMgr(mContext);

        try {
            JSONArray array = new JSONArray();
            String encode = null;
            for (int i = 0; i < mMgr.getSelectedSize(); i++) {
                ImageItem item = mMgr.getSelectedList().getByPosition(i);
                // Same encoding as the FILE_CHOOSE_REPLY_CODE branch: file path below Q, and on Q
                // and later the URI (or EXTERNAL_CONTENT_URI plus id) with the
                // data:image/gif;base64, prefix.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    encode = FileUtil.photoToBase64Str(item.getImagePath());
                } else {
                    String imagePath = item.getImagePath();
                    String imageId = item.getImageId();

                    Uri imageUri;
                    if ((imageUri = item.getImageUri()) == null) {
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                    }
                    Bitmap bitmapOwnLogic = FileUtil.compressOwnLogicByUri(mContext, imageUri, imagePath);
                    String base64Str = bitmapOwnLogic == null ? null : FileUtil.bitmapToBase64Str(bitmapOwnLogic);
                    encode = TextUtils.isEmpty(base64Str) ? null : "data:image/gif;base64," + base64Str;
                    CCLog.i("encode is " + encode);
                    if (bitmapOwnLogic != null) {
                        bitmapOwnLogic.recycle();
                    }
                }
                // The toast is posted to the UI thread because this loop runs on the worker
                // thread; the image is dropped from the message.
                if (encode == null) {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, mContext.getString(R.string.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();
                        }
                    });
                    continue;
                }
                array.put(encode);
            }
            jo.put("images", array);
            jo.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Backslashes are doubled before quotes are escaped; the reverse order would turn each
        // added \' into \\' and end the JS string early. For content it's the argument becomes
        // it\'s inside replyc2web('...').
        final String jsonStr = jo.toString();
        // 转义反斜杠和单引号，使其能放入JS的单引号字符串
        final String jsArg = jsonStr.replace("\\", "\\\\").replace("'", "\\'");
        CCLog.e("sendMsgToWeb url : " + jsonStr.length() + " content is " + jsonStr);
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String evaJs = FUNCTION_REPLY_TO_WEB + "('" + jsArg + "')";
                    CCLog.e("sendMsgToWeb1 evaJs : " + evaJs);
                    mWebView.evaluateJavascript(evaJs, null);
                } else {
                    String url = JS_PRE + FUNCTION_REPLY_TO_WEB + "('" + jsArg + "')";
                    CCLog.e("sendMsgToWeb1 url : " + url);
                    mWebView.loadUrl(url);
                }
                // The selection is cleared and the foot bar's grid and preview refreshed only
                // after the script call is issued, all on the UI thread.
                mMgr.clearAllSelectedMapAndList();
                mFootBar.initChatToolGridPage();
                mFootBar.notifyDataSetChangedPhotoPrepare();
            }
        });

    }

    // Uses a javascript: URL on every API level and passes the height as a quoted string, for
    // example paramc2web('120') for 120.
    public void sendInputBarHeight(int height) {
        mWebView.loadUrl(JS_PRE + FUNCTION_PARAM_TO_WEB + "('" + height + "')");
    }

    // Shows a network-error toast, then after 750 ms switches to the placeholder: loading overlay
    // with retry link, input tool hidden, about:blank loaded and isShowBlank set. The mMainView
    // check makes the delayed part do nothing once the view has been closed.
    @SuppressWarnings("SuspiciousNameCombination")
    void showErrorView() {
        Toast.makeText(mContext, mContext.getString(R.string.web_sdk_network_error),
                Toast.LENGTH_SHORT).show();
        mProgressBar.setVisibility(View.INVISIBLE);
        mLoadingProgress.setVisibility(View.GONE);

        android.os.Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mMainView) {
                            mLoadingBar.setVisibility(View.VISIBLE);
                            mRefreshLayout.setVisibility(View.VISIBLE);
                            isShowBlank = true;
                            dismissInputTool();
                            mWebView.loadUrl("about:blank");
                        }
                    }
                });
            }
        }, 750);
    }

    // Gives the three bottom buttons rounded backgrounds from BgShapeUtil, with sizes converted
    // from 4 and 2 dp: red for the center and right buttons, white with red for the left.
    // setBackground exists from Jelly Bean, so older versions use setBackgroundDrawable with the
    // same drawables.
    private void initBottomBtBarView(View rootView) {
        mRlBottomBarWithBt = rootView.findViewById(R.id.rl_bottom_bar_with_bt);
        mLlContainTwoBt = (LinearLayout) rootView.findViewById(R.id.ll_contain_two_bt);
        mLlContainOneBt = (LinearLayout) rootView.findViewById(R.id.ll_contain_one_bt);

        mTvBtLeft = (TextView) rootView.findViewById(R.id.tv_bt_left);
        mTvBtRight = (TextView) rootView.findViewById(R.id.tv_bt_right);
        mTvCenter = (TextView) rootView.findViewById(R.id.tv_center);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTvCenter.setBackground(BgShapeUtil.drawRoundRect(Color.RED, CCScreenInfo.dipToPixel(4, mContext)));
            mTvBtLeft.setBackground(BgShapeUtil.drawRoundRect(Color.WHITE, CCScreenInfo.dipToPixel(4, mContext), CCScreenInfo.dipToPixel(2, mContext), Color.RED));
            mTvBtRight.setBackground(BgShapeUtil.drawRoundRect(Color.RED, CCScreenInfo.dipToPixel(4, mContext)));
        } else {
            mTvCenter.setBackgroundDrawable(BgShapeUtil.drawRoundRect(Color.RED, CCScreenInfo.dipToPixel(4, mContext)));
            mTvBtLeft.setBackgroundDrawable(BgShapeUtil.drawRoundRect(Color.WHITE, CCScreenInfo.dipToPixel(4, mContext), CCScreenInfo.dipToPixel(2, mContext), Color.RED));
            mTvBtRight.setBackgroundDrawable(BgShapeUtil.drawRoundRect(Color.RED, CCScreenInfo.dipToPixel(4, mContext)));
        }

    }

    // Waits for layout when the root has no height yet, then fills the buttons and sizes the bar
    // at 12 percent of the root height minus its vertical padding. A 1920 px root with no padding
    // gives 1920 * 12 / 100 = 230 px. The bar becomes visible only when left text is set, and if
    // the height is still zero at the first pre-draw, the removed listener leaves it unsized.
    private void showBottomBtBar() {
        if (mRlBottomBarWithBt == null) {
            return;
        }
        if (mRoot == null) {
            return;
        }
        if (mRoot.getHeight() <= 0) {
            mRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    mRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                    int height = mRoot.getHeight() - mRoot.getPaddingTop() - mRoot.getPaddingBottom();
                    if (height <= 0) {
                        return true;
                    }
                    setBtInfo();
                    setHeightToRlBottomBarWithBt((height) * 12 / 100);
                    if (!TextUtils.isEmpty(mLeftBtText)) {
                        mRlBottomBarWithBt.setVisibility(View.VISIBLE);
                        mRlBottomBarWithBt.requestLayout();
                    }
                    return true;
                }
            });
        } else {
            setBtInfo();
            int height = mRoot.getHeight() - mRoot.getPaddingTop() - mRoot.getPaddingBottom();
            setHeightToRlBottomBarWithBt((height) * 12 / 100);
            if (!TextUtils.isEmpty(mLeftBtText)) {
                mRlBottomBarWithBt.setVisibility(View.VISIBLE);
                mRlBottomBarWithBt.requestLayout();
            }
        }

    }

    // Applies only when the parent is a RelativeLayout, matching the cast below. For a 230 px bar
    // the vertical padding is 230 / 12 = 19 px and the button text 230 / 2 = 115 px.
    private void setHeightToRlBottomBarWithBt(int height) {
        if (!(mRlBottomBarWithBt.getParent() instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRlBottomBarWithBt.getLayoutParams();
        params.height = height;
        mRlBottomBarWithBt.setLayoutParams(params);
        mRlBottomBarWithBt.setPadding(0, height / 12, 0, height / 12);
        mTvBtLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
        mTvBtRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
        mTvCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
    }

    // An empty right text selects one-button mode, where the centered button shows the left text
    // and runs the left callback; otherwise both side buttons are filled. Listeners read the
    // callback fields at click time, so a new callback from setBottomBtInfo applies at once, while
    // new texts need another setBtInfo call.
    private void setBtInfo() {
        if (mLlContainOneBt == null || mLlContainTwoBt == null) {
            return;
        }
        if (TextUtils.isEmpty(mRightBtText)) {
            // 只显示一个按钮
            mLlContainOneBt.setVisibility(View.VISIBLE);
            mLlContainTwoBt.setVisibility(View.GONE);
            mTvCenter.setText(TextUtils.isEmpty(mLeftBtText) ? "" : mLeftBtText);

            mTvCenter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLeftBtCallback != null) {
                        mLeftBtCallback.run();
                    }
                }
            });
        } else {
            // 显示两个按钮
            mLlContainOneBt.setVisibility(View.GONE);
            mLlContainTwoBt.setVisibility(View.VISIBLE);
            mTvBtLeft.setText(TextUtils.isEmpty(mLeftBtText) ? "" : mLeftBtText);

            mTvBtLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLeftBtCallback != null) {
                        mLeftBtCallback.run();
                    }
                }
            });

            mTvBtRight.setText(TextUtils.isEmpty(mRightBtText) ? "" : mRightBtText);

            mTvBtRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRightBtCallback != null) {
                        mRightBtCallback.run();
                    }
                }
            });
        }
    }

    // WebViewClient for this view. It hands payment-app links to external apps, drives the
    // progress bars and loading overlay, and swaps failed pages for the retry placeholder. Other
    // cases are passed to SdkWebViewClient.
    class MyWebViewClient extends SdkWebViewClient {

        public MyWebViewClient(WebView webView) {
            super(webView);
        }

        /**
         * String overload, used by WebView before Nougat. It records the URL, then either opens a
         * payment app and consumes the navigation or defers to SdkWebViewClient. When starting the
         * external app throws, for example because no app handles the scheme, a toast appears and
         * the URL is treated as a normal navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            mCurrentUrl = url;

            view.requestFocus();
            CCLog.i(TAG, "webViewOpt, pageOverride, url=" + url);

            try {
                // 对H5支付链接进行拦截
                if (isH5PayUrl(url)) {
                    openPayAppByUrl(url);
                    return true;
                }
            } catch (Exception e) {
                if(mContext != null) {
                    Toast.makeText(mContext, R.string.web_sdk_fail_open_pay_app, Toast.LENGTH_LONG).show();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        /**
         * Request-based overload used from Nougat on; same logic as the String version, applied to
         * the request URL.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            mCurrentUrl = request.getUrl().toString();

            view.requestFocus();
            CCLog.i(TAG, "N shouldOverrideUrlLoading WebView url  " + view.getUrl());
            CCLog.i(TAG, "N webViewOpt, pageOverride, url="
                    + request.getUrl().toString());
            final String url = request.getUrl().toString();

            try {
                // 对H5支付链接进行拦截
                if (isH5PayUrl(url)) {
                    openPayAppByUrl(url);
                    return true;
                }
            } catch (Exception e) {
                if(mContext != null) {
                    Toast.makeText(mContext, R.string.web_sdk_fail_open_pay_app, Toast.LENGTH_LONG).show();
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        private boolean isH5PayUrl(String url) {
            // 支持微信支付宝的H5支付
            return !TextUtils.isEmpty(url) && (url.startsWith("weixin://") ||
                    url.startsWith("alipays://"));
        }

        /**
         * Builds an ACTION_VIEW intent from the URL and starts it from the activity. Start errors
         * propagate to shouldOverrideUrlLoading, which shows the failure toast.
         */
        private void openPayAppByUrl(final String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            if (null != mContext) {
                mContext.startActivity(intent);
            }
        }

        /**
         * Progress bars hide only once the page reports 100 percent. In enter pattern 0 the
         * loading overlay hides unless the error placeholder is up. For about:blank the overlay
         * and retry link are shown, which keeps the placeholder visible after showErrorView or
         * onReceivedError loads it.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (mWebView.getProgress() >= 100) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mLoadingProgress.setVisibility(View.GONE);
            }

            if (0 == mEnterPattern && !isShowBlank) {
                CCLog.i(TAG, "webViewOpt, pageFinished loading bar GONE");
                mLoadingBar.setVisibility(View.GONE);
            }

            mCurrentUrl = url;

            String title = mWebView.getTitle();
            refreshTitle(title);

            CCLog.i(TAG, "webViewOpt, pageFinished, progress="
                    + mWebView.getProgress() + ", url=" + url + ", pattern="
                    + mEnterPattern);

            if (url.equals("about:blank")) {
                mLoadingBar.setVisibility(View.VISIBLE);
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
            super.onPageFinished(view, url);
        }

        /**
         * Any real page start clears the placeholder state and resets both progress bars to
         * visible at zero. For non-zero enter patterns the loading overlay is shown for each load
         * and stays up, since onPageFinished and onProgressChanged hide it only in pattern 0.
         */
        @SuppressWarnings("SuspiciousNameCombination")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap bm) {
            if (!"about:blank".equals(url)) {
                isShowBlank = false;
            }
            mRefreshLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadingProgress.setProgress(0);
            mLoadingProgress.setVisibility(View.VISIBLE);

            if (0 != mEnterPattern) {
                mLoadingBar.setVisibility(View.VISIBLE);
            }

            CCLog.i(TAG, "webViewOpt, pageStart, url=" + url);
        }

        /**
         * Unsupported scheme or auth scheme errors are left to SdkWebViewClient. Every other error
         * shows a toast, hides progress and, 750 ms later, switches to the about:blank
         * placeholder, the same way showErrorView does.
         */
        @SuppressWarnings("SuspiciousNameCombination")
        @Override
        public void onReceivedError(WebView view, int code, String description, String failingUrl) {
            boolean isShowCustomErrorPage = (code != ERROR_UNSUPPORTED_SCHEME) && (code != ERROR_UNSUPPORTED_AUTH_SCHEME);
            if (isShowCustomErrorPage) {
                Toast.makeText(mContext, mContext.getString(R.string.web_sdk_network_error),
                        Toast.LENGTH_SHORT).show();
                mProgressBar.setVisibility(View.INVISIBLE);
                mLoadingProgress.setVisibility(View.GONE);
                android.os.Handler handle = new Handler();
                handle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mMainView) {
                                    mLoadingBar.setVisibility(View.VISIBLE);
                                    mRefreshLayout.setVisibility(View.VISIBLE);
                                    isShowBlank = true;
                                    dismissInputTool();
                                    mWebView.loadUrl("about:blank");
                                }
                            }
                        });
                    }
                }, 750);
            } else {
                super.onReceivedError(view, code, description, failingUrl);
            }

            CCLog.i(TAG, "webViewOpt, pageError, errorCode=" + code
                    + ", desc=" + description + ", url=" + failingUrl);
        }

        /**
         * API 23 and later: only 502 and 504 status codes trigger the error placeholder; other
         * HTTP errors are logged.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            CCLog.i(TAG, "onReceivedHttpError, stateCode=" + errorResponse.getStatusCode());
            int statusCode = errorResponse.getStatusCode();
            if (502 == statusCode || 504 == statusCode) {
                showErrorView();
            }
        }

        /**
         * Each certificate error asks the user, and the handler proceeds or cancels according to
         * the button pressed.
         */
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError e) {
            CCLog.e(TAG, "SslError " + e.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // 设置有提示信息，确定和取消按钮的对话框
            builder.setMessage(R.string.web_sdk_ssl_error);
            builder.setPositiveButton(R.string.web_sdk_ssl_continue,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton(R.string.web_sdk_ssl_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            AlertDialog ad = builder.create();
            ad.show();
        }
    }

    // Chrome client for fullscreen video, load progress, titles and file chooser requests. The
    // chooser callbacks go into the outer fields and are answered by onActResultWebView or by the
    // menu and permission handlers.
    class MyWebChromeClient extends WebChromeClient {
        /**
         * Weak reference, so this client alone does not keep the activity reachable; each callback
         * checks for null or a finishing activity before using it.
         */
        private WeakReference<Activity> mActivityWeakReference = null;
        private WebViewFullscreenHolder videoFullView;
        private WebView myWebView;
        private View mCustomView;
        private CustomViewCallback mCustomViewCallback;

        MyWebChromeClient(final Activity activity, WebView wv) {
            mActivityWeakReference = new WeakReference<>(activity);
            this.myWebView = wv;
        }

        boolean inCustomView() {
            return mCustomView != null;
        }

        /**
         * Enters fullscreen video: forces sensor landscape, hides the WebView, and wraps the
         * player view in a WebViewFullscreenHolder added to the window's decor view. If a custom
         * view is already shown, the new one is refused by calling its callback right away, and
         * the WebView stays hidden. The player gets a 42 dp right margin when its params are
         * FrameLayout params.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            Activity activity = mActivityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            myWebView.setVisibility(View.INVISIBLE);

            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            videoFullView = new WebViewFullscreenHolder(activity);
            videoFullView.addView(view);

            if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) view.getLayoutParams();
                flp.setMargins(0, 0, dp2px(activity, 42), 0);  //设置之前需要判断instanceof
            }
            Window window = activity.getWindow();
            ViewGroup decor = (ViewGroup) window.getDecorView();
            decor.addView(videoFullView);

            mCustomView = view;
            mCustomViewCallback = callback;
            videoFullView.setVisibility(View.VISIBLE);
        }

        /**
         * Rounds to the nearest pixel: at density 3.0, 42 dp gives 42 * 3.0 + 0.5 = 126.5,
         * truncated to 126.
         */
        private int dp2px(Context context, float dp) {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dp * density + 0.5f);
        }

        /**
         * Leaves fullscreen: restores the orientation saved in initAndLoadUrl, removes the holder
         * from the decor view, notifies the stored callback and shows the WebView again. Does
         * nothing when no custom view is active or the activity is gone.
         */
        @Override
        public void onHideCustomView() {
            Activity activity = mActivityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (mCustomView == null) {
                return;
            }
            if (activityOrientation != activity.getRequestedOrientation()) {
                activity.setRequestedOrientation(activityOrientation);
            }
            mCustomView.setVisibility(View.GONE);
            if (videoFullView != null) {
                videoFullView.removeView(mCustomView);
                videoFullView.setVisibility(View.GONE);
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                decor.removeView(videoFullView);
            }
            mCustomView = null;

            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
            }
            myWebView.setVisibility(View.VISIBLE);
        }

        /**
         * Also reports progress to the activity window through setProgress. At 100 both bars hide,
         * and so does the loading overlay in enter pattern 0 without the placeholder; below 100
         * only the horizontal bar's value moves.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            mContext.setProgress(newProgress);
            if (newProgress >= 100) {
                mProgressBar.setVisibility(View.INVISIBLE);
                mLoadingProgress.setVisibility(View.GONE);

                if (0 == mEnterPattern && !isShowBlank) {
                    mLoadingBar.setVisibility(View.GONE);
                }
            } else {
                mLoadingProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Updates the header through refreshTitle. Below Android M, where onReceivedHttpError is
         * unavailable, a title containing 502 or 504, such as "504 Gateway Time-out", triggers the
         * error placeholder. Any title containing those digits, for example "Top 502 posts", does
         * the same.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            ForumView.this.refreshTitle(title);
            CCLog.d(TAG, "MyWebChromeClient onReceivedTitle: " + title);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (!TextUtils.isEmpty(title)) {
                    if (title.contains("502") || title.contains("504")) {
                        showErrorView();
                    }
                }
            }
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            // Only logs the touch icon before passing it to the default handling.
            CCLog.i(TAG, "MyWebChromeClient webViewOpt, receiveTouchIconUrl, url=" + url
                    + ", precomposed=" + precomposed);
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        // For Android < 3.0
        //3.0以下的手机系统需要特殊处理
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            // Legacy chooser entry used by old WebViews, which look up openFileChooser by name;
            // none of the three overloads is marked @Override. This one passes an empty accept
            // type on.
            CCLog.i(TAG, "MyWebChromeClient WebBroswerView, Android version 3.0-");
            openFileChooser(uploadFile, "");
        }

        // For Android >= 3.0
        //5.0以下的手机系统需要特殊处理
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            CCLog.i(TAG, "MyWebChromeClient WebBroswerView, Android version 3.0+" + acceptType);
            mUploadMessage = uploadFile;
            activateFileChooserMenu("image/*");
        }

        // For Android >= 4.1
        //4.1-5.0的手机系统需要特殊处理
        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType,
                                    String capture) {
            // capture is ignored; the request is handled like the two-argument form.
            CCLog.i(TAG, "MyWebChromeClient WebBroswerView, Android version 4.1+");
            openFileChooser(uploadFile, acceptType);
        }

        /**
         * Lollipop and later: stores the Uri[] callback, even a null one, and opens the same image
         * menu. Returning true tells the WebView that the app will answer the callback itself, so
         * it must be answered once.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            CCLog.i(TAG, "MyWebChromeClient WebBroswerView, Android version 5.0+");
            if (filePathCallback == null) {
                CCLog.i(TAG, "filePathCallback is null");
            }
            mUploadMessageAboveL = filePathCallback;
            activateFileChooserMenu("image/*");
            return true;
        }
    }

    public void setOnWebViewCallback(OnWebCallBack mOnWebViewCallback) {
    }
}

/*
 * Hosts a web page in a WebView and pairs it with a native input toolbar that the page drives
 * through named JavaScript objects. Page calls can show, hide or close the toolbar, open another
 * page of this kind, preview photos or close pages. The toolbar's send action turns the typed text
 * and the selected photos, as Base64, into JSON and hands it to the page by loading a javascript:
 * URL that calls replyc2web. Photos come from a system picker or the camera app. onActivityResult
 * gives each result to the pending WebView upload callback, or, when none is pending, adds a
 * camera shot to the shared photo selection list shown in the toolbar. Sends run one at a time on
 * a single worker thread, and WebView and view updates happen on the UI thread.
 */
package com.renletra.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.AlbumHelper;
import com.renletra.misc.CCLog;
import com.renletra.misc.FileUtil;
import com.renletra.misc.GetPathFromUri4kitkat;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.PermissionController;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.obj.ImageItem;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.CCResizeLayoutCallBack;
import com.renletra.widget.JSKit;
import com.renletra.widget.PhotoChannelMenu;
import com.renletra.widget.WebViewFileChooseMenu;
import com.renletra.widget.bar.InputFootBar;
import com.renletra.widget.bar.PageHeadBar;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithInputToolWebActivity extends BaseActivity {

    /**
     * Name of the page-side JavaScript function that sendMsgToWeb calls; JS_PRE is put in front of
     * it so loadUrl runs it as script.
     */
    public static final String FUCTION_REPLY_TO_WEB = "replyc2web";
    public static final String JS_PRE = "javascript:";
    private static final String TAG = WithInputToolWebActivity.class.getSimpleName();

    /**
     * Intent extra keys read by onCreate and initView; KEY_PHOTO is read by onNewIntent, and
     * KEY_TITLE is not read by the code shown here.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_URL = "key_url";
    public static final String KEY_HEAD_BAR = "key_head";
    public static final String KEY_ENTER_PATTERN = "key_enter";
    public static final String KEY_PHOTO = "key_photo";

    private PageHeadBar m_header = null;
    private RelativeLayout m_loadingBar = null;
    private ImageView m_loadingBack = null;
    private ImageView m_loadingClose = null;
    private WebView m_webView = null;
    private ProgressBar m_progressBar = null;
    private RelativeLayout m_rlRefresh = null;
    private TextView m_tvRefresh = null;
    private ProgressBar m_loadingProgress = null;
    WebViewFileChooseMenu m_fileChooseMenu = null;
    private CCResizeLayout m_layout = null;

    private MyWebViewClient m_webViewClient;

    /**
     * Last URL seen by shouldOverrideUrlLoading or onPageFinished; it starts as the trimmed source
     * URL.
     */
    private String m_currentUrl = null;
    private boolean m_isLoaded = false;
    private String m_srcTitle = null;
    private String m_srcUrl = null;
    /**
     * From KEY_ENTER_PATTERN, default 0. Only 0 hides the loading bar once a page finishes; any
     * other value keeps it visible.
     */
    private int m_enterPattern = 0;

    /**
     * Single worker that runs sendMsgToWeb, so photo encoding stays off the UI thread and sends
     * are handled strictly in click order.
     */
    private ExecutorService singleThreadPool;

    private InputFootBar m_footBar = null;
    /**
     * Camera output file path, used below Android Q. mTempTakePhotoUriString holds the MediaStore
     * content URI used from Q on. Both are read back when the camera result arrives.
     */
    private String m_tmpTakePhotoName = "";

    private String mTempTakePhotoUriString = "";

    /**
     * Slide animations for the input toolbar, built by initAction and passed to InputFootBar.show
     * and dismiss.
     */
    private TranslateAnimation m_showAction = null;
    private TranslateAnimation m_hideAction = null;

    private boolean m_isBackFromPhotoSelect = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String url = intent.getStringExtra(KEY_URL);
        m_enterPattern = intent.getIntExtra(KEY_ENTER_PATTERN, 0);
        setSourceUrl(url);
        setContentView(R.layout.sdk_activity_web_withinput);
        initAction();
        initView();
        initListener();

        singleThreadPool = Executors.newSingleThreadExecutor();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.getBooleanExtra(KEY_PHOTO,false) && m_footBar != null){
            m_footBar.showPhotoPrepare();
        }
    }

    @Override
    protected void onDestroy() {
        if (singleThreadPool != null) {
            singleThreadPool.shutdown();
        }
        super.onDestroy();
    }

    private void initListener() {

        // Returns false so the WebView still gets and handles every touch.
        m_webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                event.getAction();
                return false;
            }
        });

        // header bar
        m_header.setRightBtnOnClickListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭整个网页
                MainApp.getInstance(WithInputToolWebActivity.this)
                        .getActMgr().cleanActivity();
            }
        });
        m_header.setLeftBtnOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackActivity();
            }
        });

        // The back arrow on the loading bar steps back through WebView history first and leaves
        // the activity only when there is no history left.
        m_loadingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (m_webView.canGoBack()) {
                    m_webView.goBack();
                } else {
                    onBackActivity();
                }
            }

        });
        m_loadingClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApp.getInstance(WithInputToolWebActivity.this)
                        .getActMgr().cleanActivity();
            }
        });
    }

    private void initAction() {
        // The show animation slides the toolbar up from one full height of itself below its place
        // (Y from 1.0 to 0.0 of its own height). The hide animation slides it down by the same
        // amount. Both last 500 ms.
        m_showAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        m_showAction.setDuration(500);

        m_hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        m_hideAction.setDuration(500);
    }

    private void initView() {
        m_header = (PageHeadBar) findViewById(R.id.page_head_bar);
        m_loadingBar = (RelativeLayout) findViewById(R.id.loading_bar);
        m_loadingBack = (ImageView) findViewById(R.id.loading_back);
        m_loadingClose = (ImageView) findViewById(R.id.loading_close);
        // The header bar is shown unless the caller explicitly passes KEY_HEAD_BAR as false.
        boolean hasHeader = getIntent().getBooleanExtra(KEY_HEAD_BAR, true);
        m_header.setVisibility(hasHeader ? View.VISIBLE : View.GONE);
        m_progressBar = (ProgressBar) findViewById(R.id.loading_progressbar);
        m_rlRefresh = (RelativeLayout) findViewById(R.id.rl_refresh);
        m_rlRefresh.setVisibility(View.GONE);
        m_tvRefresh = (TextView) findViewById(R.id.tv_refresh);
        //下划线
        m_tvRefresh.setText(Html.fromHtml("<u>"
                + getResources().getString(R.string.web_sdk_click_to_refresh)
                + "</u>"));
        m_webView = (WebView) findViewById(R.id.webbroswer);

        // The field keeps the client instance; the chrome client handles progress, titles and file
        // choosing.
        m_webViewClient = new MyWebViewClient(m_webView);
        m_webView.setWebViewClient(m_webViewClient);
        m_webView.setWebChromeClient(new MyWebChromeClient());

        WebSettings settings = m_webView.getSettings();
        // The WebView does not store passwords or form data. JavaScript, DOM storage, database,
        // app cache and file access are enabled for the hosted pages.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //启用数据库
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setAppCachePath(getCacheDir().getAbsolutePath());
        settings.setAppCacheEnabled(true);
        settings.setAppCacheMaxSize(100 * 1024 * 1024);//缓存最多可以有100M
        settings.setAllowFileAccess(true);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置UA
        String ua = settings.getUserAgentString();
        ua += " DyMessenger/1.0";

        settings.setUserAgentString(ua);
        // Mixed-content mode exists only from Lollipop, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The JavaScript objects are registered before the first loadUrl, so the page that is
        // loaded can reach them.
        initAllJsKit();

        m_loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        m_loadingProgress.setProgress(0);
        m_loadingProgress.setVisibility(View.GONE);
        m_currentUrl = m_srcUrl;
        m_webView.loadUrl(m_currentUrl);

        // #inputTool start
        m_layout = (CCResizeLayout) findViewById(R.id.webbroswer_view);
        // Tapping send hands the text to the worker thread. sendMsgToWeb then builds the payload
        // there and switches back to the UI thread for the WebView call.
        m_footBar = new InputFootBar(this, m_layout, new InputFootBar.OnClickSend() {
            @Override
            public void onClick(final String msg) {
                singleThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendMsgToWeb(msg);
                    }
                });
            }
        }, new PhotoChannelMenu.PhotoPath() {
            // The photo menu reports where its camera shot will be saved. From Q on this is a
            // content URI string, and below Q a file path. onActResultWebView reads the matching
            // field when the camera returns.
            @Override
            public void setPath(String path) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    mTempTakePhotoUriString = path;
                } else {
                    setM_tmpTakePhotoName(path);
                }
            }
        });
        m_layout.setCCResizeLayoutCallBack(new CCResizeLayoutCallBack() {
            @Override
            public void onSoftInputStateChange(boolean softKeyBoardUp, int softKeyBoardHeight) {
                // When the keyboard opens or closes while the function panel is showing, the
                // toolbar mode is reset. It is posted so that it runs after the current resize has
                // been handled.
                if (m_footBar.isShowingFunctionView()) {
                    m_layout.post(new Runnable() {
                        @Override
                        public void run() {
                            m_footBar.setCurrentMode();
                        }
                    });
                }
            }
        });
        m_tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the original source URL rather than m_currentUrl, so a failed page
                // always restarts from the entry page.
                m_webView.loadUrl(m_srcUrl);
            }
        });
        // #inputTool end

        dismissInputTool();
    }

    /**
     * 各种js监听接口
     */
    private void initAllJsKit() {
        // Each JSKit wraps a callback that receives the string the page passes. The registration
        // names at the end of this method are the JavaScript object names the page uses.
        JSKit dismissKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("dissmisstoolweb2c->dissinputInputTool");
                dismissInputTool();
            }
        });
        JSKit replyKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("replyweb2c->showInputTool");
                // A missing disableImg key or text that is not JSON is caught, the flag stays
                // false, and the toolbar is still shown with images allowed.
                boolean disableImg = false;
                try {
                    JSONObject json = new JSONObject(str);
                    disableImg = json.getBoolean("disableImg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool(disableImg,false,false);
            }
        });
        JSKit replyWithParamKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("replywithparamweb2c->showInputToolWithParam");
                // The three keys are read in order. The first key that is missing stops the
                // reading, so earlier values are kept and later ones stay false. For example,
                // {"disableImg":true} gives disableImg true, then disableAt throws, so disableAt
                // and isShowKeyboard both stay false.
                boolean disableImg = false;
                boolean disableAt = false;
                boolean isShowKeyBoard = false;
                try {
                    JSONObject json = new JSONObject(str);
                    disableImg = json.getBoolean("disableImg");
                    disableAt = json.getBoolean("disableAt");
                    isShowKeyBoard = json.getBoolean("isShowKeyboard");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showInputTool(disableImg,disableAt,isShowKeyBoard);
            }
        });
        JSKit switchKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("newswitchweb2c->swithNewWebView");
                // Needs both url and showNavbar. If either is missing, the exception is caught and
                // no new page is opened.
                try {
                    JSONObject json = new JSONObject(str);
                    String url = json.getString("url");
                    boolean withInput = json.getBoolean("showNavbar");
                    ActivitySwitcher.switchToWithInputWebActivity(WithInputToolWebActivity.this, url, withInput);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        JSKit hideSoftInputKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("hidesoftinputweb2c->hideSoftInput");
                m_footBar.hideInputMethod();
            }
        });

        JSKit hideFunctionKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("hidefunctionviewweb2c->hideTools");
                m_footBar.hideFunctionView();
            }
        });
        JSKit hideInputAndToolsKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("hideinputandtoolsweb2c->hideInputAndTools");
                m_footBar.hideInputMethod();
                m_footBar.hideFunctionView();
            }
        });
        // Closes the keyboard and then slides the whole toolbar away, while hideInputAndToolsKit
        // only hides the keyboard and the function panel.
        JSKit hideInputAndSoftKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("hideinputandsoftsweb2c->hideInputAndSoft");
                m_footBar.hideInputMethod();
                dismissInputTool();
            }
        });
        JSKit photoPreviewKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("switchphotopreviewweb2c->switchPhotoPreview");
                JSONObject json = null;
                // images is read as text and parsed as a JSON array of URLs, and index is text
                // turned into the start position. For example, images ["a","b"] with index "1"
                // opens the preview on b.
                try {
                    json = new JSONObject(str);
                    JSONArray imageArray = new JSONArray(json.getString("images"));
                    String index = json.getString("index");
                    ArrayList<String> urls = new ArrayList<>();
                    for (int i = 0; i < imageArray.length(); i++) {
                        urls.add(imageArray.getString(i));
                    }
                    Log.i(TAG, "urls is " + urls.toString());
                    ActivitySwitcher.switchToPhotoPreviewActivity(WithInputToolWebActivity.this, Integer.valueOf(index), urls, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        JSKit closeCurrentKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("closecurrentweb2c->closeCurrentWebView");
                onBackActivity();
            }
        });
        JSKit closeAllKit = new JSKit(this, new JSKit.OnJsClickCallBack() {
            @Override
            public void onClickCallBack(String str) {
                CCLog.i("closeallweb2c->closeAllWebView");
                // 关闭整个网页
                MainApp.getInstance(WithInputToolWebActivity.this)
                        .getActMgr().cleanActivity();
            }
        });
        m_webView.addJavascriptInterface(closeCurrentKit, "closecurrentweb2c");
        m_webView.addJavascriptInterface(switchKit, "newswitchweb2c");
        m_webView.addJavascriptInterface(photoPreviewKit, "switchphotopreviewweb2c");
        m_webView.addJavascriptInterface(replyKit, "replyweb2c");
        m_webView.addJavascriptInterface(replyWithParamKit, "replywithparamweb2c");
        m_webView.addJavascriptInterface(dismissKit, "dissmisstoolweb2c");
        m_webView.addJavascriptInterface(closeAllKit, "closeallweb2c");
        m_webView.addJavascriptInterface(hideSoftInputKit, "hidesoftinputweb2c");
        m_webView.addJavascriptInterface(hideFunctionKit, "hidefunctionviewweb2c");
        m_webView.addJavascriptInterface(hideInputAndToolsKit, "hideinputandtoolsweb2c");
        m_webView.addJavascriptInterface(hideInputAndSoftKit, "hideinputandsoftsweb2c");
    }

    /**
     * 加载进度、标题和文件选择回调
     */
    class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the progress bars are hidden, and the loading bar too when m_enterPattern is
            // 0. Below 100 only the small loading progress bar advances.
            WithInputToolWebActivity.this.setProgress(newProgress * 1000);
            if (newProgress >= 100) {
                m_progressBar.setVisibility(View.INVISIBLE);
                m_loadingProgress.setVisibility(View.GONE);
                if (m_enterPattern == 0) {
                    m_loadingBar.setVisibility(View.GONE);
                }
            } else {
                m_loadingProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            refreshTitle(title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url,
                                           boolean precomposed) {
            CCLog.i("WebBrowser", "webViewOpt, receiveTouchIconUrl, url="
                    + url + ", precomposed=" + precomposed);

            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            CCLog.i("WebBrowser", "WebBroswerView, Android version 3.0-");
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            CCLog.i("WebBrowser", "WebBroswerView, Android version 3.0+" + acceptType);

            uploadMessage = uploadMsg;
            activateFileChooserMenu("image/*");
        }

        @SuppressWarnings("unused")
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            CCLog.i("WebBrowser", "WebBroswerView, Android version 4.1");
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            openFileChooser(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri uri) {
                    filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                }
            }, "image/*");
            return true;
        }
    }

    public void onBack(boolean back) {
        // With back true, or with no history, the page is blanked and the activity is left.
        // Otherwise the WebView steps back one page.
        if (back || !m_webView.canGoBack()) {
            m_webView.stopLoading();
            m_webView.loadUrl("about:blank");
            m_webView.reload();
            onBackActivity();
        } else {
            m_webView.goBack();
        }
    }

    @Override
    protected boolean onBackKeyDown() {
        // Leaves the activity when there is no history, or steps back a page. The base class
        // result is still returned either way.
        if (!m_webView.canGoBack()) {
            onBackActivity();
        } else {
            m_webView.goBack();
        }
        return super.onBackKeyDown();
    }

    /**
     * 页面来源标题
     */
    public void setSourceTitle(String title) {
        m_srcTitle = title;
    }

    /**
     * 页面来源地址
     */
    public void setSourceUrl(String url) {
        // Null becomes an empty string and surrounding spaces are trimmed, so "  abc  " is stored
        // as "abc".
        m_srcUrl = url;
        if (m_srcUrl == null) {
            m_srcUrl = "";
        }
        // 去除前后空格
        m_srcUrl = m_srcUrl.trim();
    }

    private void refreshTitle(String title) {
        CCLog.i("临时测试, 刷新标题, title=" + title + ", title=" + m_webView.getTitle());
        // A null title falls back to the WebView's own title. Empty titles and about:blank leave
        // the header unchanged.
        if (title == null) {
            title = m_webView.getTitle();
        }

        if (title == null || title.length() == 0 || title.equals("about:blank"))
            return;

        // 如果网页标题符合域名格式, 则不显示
        if (title.matches("[\\s\\S]+\\.[\\s\\S]+\\/[\\s\\S]+"))
            return;

        m_header.setTitle(title);
    }

    /**
     * Puts back the source title and the left button. The title is whatever setSourceTitle last
     * stored, which may be null.
     */
    public void refreshHeader() {
        if (m_header != null) {
            m_header.setTitle(m_srcTitle);
            m_header.setLeftBtnVisibility(true);
        }
    }

    class MyWebViewClient extends SdkWebViewClient {
        public MyWebViewClient(WebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            m_currentUrl = url;
            view.requestFocus();
            CCLog.i("WebBrowser", "webViewOpt, pageOverride, url=" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A page can report finished before progress reaches 100, so the bars are hidden here
            // only when progress is already complete.
            if (m_webView.getProgress() >= 100) {
                m_progressBar.setVisibility(View.INVISIBLE);
                m_loadingProgress.setVisibility(View.GONE);
            }

            if (m_enterPattern == 0) {
                m_loadingBar.setVisibility(View.GONE);
            }

            m_currentUrl = url;
            String title = m_webView.getTitle();
            refreshTitle(title);
            CCLog.i("WebBrowser", "webViewOpt, pageFinished, progress="
                    + WithInputToolWebActivity.this.m_webView.getProgress()
                    + ", url=" + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every new load hides the refresh panel and resets and shows all loading indicators,
            // which onProgressChanged and onPageFinished hide again.
            m_rlRefresh.setVisibility(View.GONE);
            m_progressBar.setVisibility(View.VISIBLE);
            m_loadingProgress.setProgress(0);
            m_loadingProgress.setVisibility(View.VISIBLE);
            m_loadingBar.setVisibility(View.VISIBLE);
            CCLog.i("WebBrowser", "webViewOpt, pageStart, url=" + url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Unsupported-scheme and unsupported-auth-scheme errors go to the base client. Any
            // other error shows a toast, blanks the page and shows the tap-to-refresh panel.
            boolean showError = true;
            if (errorCode != ERROR_UNSUPPORTED_SCHEME && errorCode != ERROR_UNSUPPORTED_AUTH_SCHEME) {
                showToast(getString(R.string.web_sdk_network_error));
                m_progressBar.setVisibility(View.INVISIBLE);
                m_loadingProgress.setVisibility(View.GONE);
                m_webView.loadUrl("about:blank");
                m_rlRefresh.setVisibility(View.VISIBLE);
                showError = false;
            }

            if (showError) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
            CCLog.i("WebBrowser", "webViewOpt, pageError, errorCode="
                    + errorCode + ", desc=" + description + ", url=" + failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The load waits until the user chooses. Continue calls proceed and cancel calls
            // cancel on the handler.
            CCLog.e("WebBrowser", "SslError " + error.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(WithInputToolWebActivity.this);
            builder.setMessage(R.string.web_sdk_ssl_error);
            builder.setPositiveButton(R.string.web_sdk_ssl_continue, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton(R.string.web_sdk_ssl_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    // webbrower paizhao start
    public static final int GET_IMAGE_VIA_CAMERA = 1;
    /**
     * Request codes for the picker and the camera. onActResultWebView also accepts 0x10001 and
     * 0x10002 in the same branches as these.
     */
    public static final int FILECHOOSE_RESULT_CODE = 2;

    /**
     * The page's pending upload callback, set by openFileChooser. Every path that answers it sets
     * it back to null, so at most one request is pending and each is answered once.
     */
    private ValueCallback<Uri> uploadMessage = null;

    /**
     * 处理文件选择和拍照的返回结果
     */
    public void onActResultWebView(int requestCode, int resultCode, Intent data) {
        Uri result = null;
        CCLog.i("WebBrowser", "onActResult, requestCode=" + requestCode
                + ", resultCode=" + resultCode + ", data=" + (data == null ? "null" : data.getData() + ", SDK=" + Build.VERSION.SDK_INT)
                + ", handleMsg=" + uploadMessage + ", cameraPath=" + m_tmpTakePhotoName);
        switch (requestCode) {
            case FILECHOOSE_RESULT_CODE:
            case 0x10001: {
                // Picker results are only useful to a pending upload; without one they are
                // dropped.
                if (null == uploadMessage) {
                    return;
                }
                if (data == null || resultCode != RESULT_OK) {
                    result = null;
                } else {
                    result = data.getData();
                    // 添加media.Image处理
                    CCLog.i("WebBrowser", "StartsWith:" + (result != null && result.toString().startsWith("content://")));
                    if (result != null
                            && result.toString().startsWith("content://")) {
                        if (Build.VERSION.SDK_INT >= 19) {
                            result = GetPathFromUri4kitkat.getPath(this, result);
                        } else {
                            result = AlbumHelper.fromMediaUriToFileUri(this, result);
                        }
                        CCLog.i("WebBrowser", String.valueOf(result));
                    }
                }

                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
                break;
            }
            case GET_IMAGE_VIA_CAMERA:
            case 0x10002: {
                // From Q on, a cancelled shot still has a MediaStore row created by
                // createImageUri, so that row is deleted and any pending upload gets null.
                if (resultCode != RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    //如果是用户取消拍照，要去把拍照的时候插入的媒体数据删除
                    if (!TextUtils.isEmpty(mTempTakePhotoUriString)) {
                        Uri uri = Uri.parse(mTempTakePhotoUriString);
                        if (uri != null) {
                            getContentResolver().delete(uri, null, null);
                        }
                    }
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                    break;
                }
                // With no pending upload, the shot came from the toolbar. It is added to the
                // shared selection list and shown in the photo-prepare area rather than sent to
                // the page.
                if (null == uploadMessage) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The image id is made from the digits of the content URI, and the URI
                        // string also serves as path and thumbnail for the ImageItem.
                        String imageId = getImageIdFromUriString(mTempTakePhotoUriString);
                        CCLog.i("imageId is " + imageId + " mTempTakePhotoUriString " + mTempTakePhotoUriString);
                        ImageItem imageItem = new ImageItem();
                        imageItem.setImageId(imageId);
                        imageItem.setImageUri(Uri.parse(mTempTakePhotoUriString));
                        imageItem.setImagePath(mTempTakePhotoUriString);
                        imageItem.setDateAdded("");
                        imageItem.setThumbnailPath(mTempTakePhotoUriString);
                        imageItem.setModifiedTime(0);
                        MainApp.getInstance().getPhotoSelectListMgr().addSelectingItemByImageCheckBox(imageItem);
                        MainApp.getInstance().getPhotoSelectListMgr().confirmSelect();
                        CCLog.d(TAG, "SIZE=" + MainApp.getInstance().getPhotoSelectListMgr().getSelectingSize());
                        m_footBar.showPhotoPrepare();

                    } else {
                        String path = m_tmpTakePhotoName;
                        File file = new File(path);
                        // Below Q the shot is only added when the camera actually wrote the file.
                        // The file path serves as both the id and the path.
                        if (file.exists()) {
                            String imageId = m_tmpTakePhotoName;
                            CCLog.i("imageId is " + imageId);
                            ImageItem imageItem = new ImageItem();
                            imageItem.setImageId(imageId);
                            imageItem.setImageUri(null);
                            imageItem.setImagePath(m_tmpTakePhotoName);
                            imageItem.setDateAdded("");
                            imageItem.setThumbnailPath(m_tmpTakePhotoName);
                            imageItem.setModifiedTime(0);
                            MainApp.getInstance().getPhotoSelectListMgr().addSelectingItemByImageCheckBox(imageItem);
                            MainApp.getInstance().getPhotoSelectListMgr().confirmSelect();
                            CCLog.d(TAG, "SIZE=" + MainApp.getInstance().getPhotoSelectListMgr().getSelectingSize());
                            m_footBar.showPhotoPrepare();

                        }
                    }
                    break;
                }
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        result = Uri.parse(mTempTakePhotoUriString);
                    } else {
                        String path = m_tmpTakePhotoName;
                        File file = new File(path);
                        if (file.exists()) {

                            Uri thisUri = Uri.parse("file://" + path);
                            CCLog.i(TAG, thisUri.toString());
                            result = thisUri;
                        }
                    }
                } else {
                    result = null;
                }
                m_tmpTakePhotoName = null;
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
                break;
            }
            // Request code 3 only refreshes the toolbar's photo-prepare area.
            case 3:
                m_footBar.showPhotoPrepare();
                break;
            default:
                break;
        }
    }

    private String getImageIdFromUriString(String imageUriString) {
        String imageId = "";

        Pattern pattern = java.util.regex.Pattern.compile("[^0-9]");
        java.util.regex.Matcher matcher = pattern.matcher(imageUriString);
        imageId = matcher.replaceAll("");

        return imageId.trim();

    }

    private void activateFileChooser(String type) {
        if (type == null || type.equals("")) {
            type = "*/*";
        }
        Intent i = new Intent();
        i.setAction(Intent.ACTION_PICK);
        i.setType(type);
        startActivityForResult(i, FILECHOOSE_RESULT_CODE);
    }

    /***
     * 调用系统相机
     */
    private void activateCamera() {
        // Without camera permission, the request goes through the shared PermissionController.
        // Only onAllow starts the camera, so a denial or a wait launches nothing.
        if (!PermissionController.hasPermissions(this, new String[]{
                Manifest.permission.CAMERA})) {
            MainApp.getInstance(this).getPermissionController().checkPermissions(this, new String[]{
                    Manifest.permission.CAMERA}, new PermissionController.IPermissionCallback() {
                @Override
                public void onAllow() {
                    CCLog.i("WebBrowser", "request Camera Permission allow33");
                    startTookPhoto();
                }

                @Override
                public void onDenied() {

                }

                @Override
                public void onWait() {

                }
            });
        } else {
            startTookPhoto();
        }

    }

    private void startTookPhoto() {
        // Needs mounted external storage. The public external root is used when both storage
        // permissions are granted, and the app's own external files directory otherwise. A cache
        // subfolder is added and created if missing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String path = Environment.getExternalStorageDirectory().getPath();
                if (!PermissionController.hasPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    path = this.getExternalFilesDir(null).getPath();
                    CCLog.i("WithInputToolWeb", "change external to internal");
                }

                CCLog.i("path is", path);
                path = path + File.separator + "cache" + File.separator;
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The file name is p followed by the current millisecond time and .jpg, so each
                // shot gets its own name.
                String fileName = "p" + System.currentTimeMillis() + ".jpg";
                File f = new File(dir, fileName);

                CCLog.d("WebBrowser", "activateCamera " + f.getAbsolutePath());

                Uri uri = null;
                // From Q on, a new MediaStore row is the output target and the file f is not used.
                // If the insert returns null, the toString call throws and the generic catch shows
                // the save-path toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = createImageUri();
                    CCLog.i(TAG, "createImageUri " + uri.toString());
                    mTempTakePhotoUriString = uri.toString();
                } else {
                    setM_tmpTakePhotoName(f.getAbsolutePath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = MyFileProvider.getUriForFile(this, getPackageName() + ".fileprovider", f);
                    } else {
                        uri = Uri.fromFile(f);
                    }
                }
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                // The result comes back through onActivityResult as GET_IMAGE_VIA_CAMERA.
                startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
            } catch (ActivityNotFoundException e) {
                CCLog.e(TAG, "catch exception: " + e.getMessage().toString());
                showToast(getResources().getString(R.string.web_sdk_save_path_not_found));
            } catch (Exception e) {
                CCLog.e(TAG, "catch exception: " + e.getMessage().toString());
                showToast(getResources().getString(R.string.web_sdk_save_path_not_found));
            }
        } else {
            showToast(getResources().getString(R.string.web_sdk_sdcard_not_found));
        }
    }

    /**
     * 创建用户处理相机的Uri
     */
    private Uri createImageUri() {
        // Inserts an empty image row, in external storage when it is mounted and in internal
        // storage otherwise. The camera app fills it, and a cancelled shot deletes it.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private void activateFileChooserMenu(String TYPE) {
        CCLog.d("WebBrowser", "WithInputToolWebActivity(activateFileChooserMenu): TYPE = " + TYPE);
        // The menu is built once and reused. If it already exists, it is dismissed before being
        // shown again, so only one copy is ever open.
        if (m_fileChooseMenu == null) {
            m_fileChooseMenu = new WebViewFileChooseMenu(this, new WebViewFileChooseMenu.OnFileChooserListener() {
                @Override
                public void chooseFileType(int style) {
                    CCLog.i("WebBrowser", "choose file mode1 = " + style);
                    // Style 1 opens the picker with the menu's accept type, and style 2 opens the
                    // camera. Any other choice answers the pending upload with null, so the page's
                    // file input is not left waiting.
                    switch (style) {
                        case 1:
                            activateFileChooser(m_fileChooseMenu.getAcceptType());
                            break;
                        case 2:
                            activateCamera();
                            break;
                        default:
                            if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                    }
                }
            }, R.layout.sdk_webview_file_choose_menu);
        } else {
            m_fileChooseMenu.dismiss();
        }
        m_fileChooseMenu.showMenu(TYPE, getWindow().getDecorView());
    }

    // webbrower paizhao end

    public String getM_tmpTakePhotoName() {
        return m_tmpTakePhotoName;
    }

    /**
     * Called by the toolbar photo menu callback and by startTookPhoto below Q; onActResultWebView
     * reads the value back.
     */
    public void setM_tmpTakePhotoName(String m_tmpTakePhotoName) {
        this.m_tmpTakePhotoName = m_tmpTakePhotoName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the result so that PermissionController can run the callbacks registered in
        // activateCamera.
        MainApp.getInstance(this).getPermissionController().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        CCLog.d("拍照回调：request=" + requestCode + " result=" + resultCode);
        onActResultWebView(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 展示输入工具栏
     */
    public void showInputTool(boolean disableImg,boolean disableAt,boolean isShow) {
        m_footBar.show(m_showAction, disableImg,disableAt,isShow);
    }
    public void dismissInputTool() {
        m_footBar.dismiss(m_hideAction);
    }

    /**
     * Runs on the worker thread. Each selected photo becomes a Base64 string: below Q it is read
     * from its file path, and from Q on it is decoded and compressed from its content URI, built
     * from the image id when the item has none. A photo that fails to encode is skipped with a
     * toast.
     */
    public void sendMsgToWeb(String content) {
        JSONObject args = new JSONObject();

        final PhotoSelectListMgr selectListMgr = MainApp.getInstance(this).getPhotoSelectListMgr();
        MainApp.getInstance(this).getFileMgr(this);

        try {
            JSONArray imagesJsonArray = new JSONArray();
            for (int i = 0; i < selectListMgr.getSelectedSize(); i++) {
                ImageItem imageItem = selectListMgr.getSelectedList().getByPosition(i);
                String encodeStr = "";
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    encodeStr = FileUtil.photoToBase64Str(imageItem.getImagePath());
                } else {
                    String imagePath = imageItem.getImagePath();
                    String imageId = imageItem.getImageId();
                    Uri saveUri = imageItem.getImageUri();
                    if (saveUri == null) {
                        // Builds the external MediaStore image URI from the id. For example, id 42
                        // gives that collection's URI followed by /42.
                        saveUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);
                    }
                    Bitmap bitmap = FileUtil.compressOwnLogicByUri(this, saveUri, imagePath);
                    encodeStr = bitmap == null ? null : FileUtil.bitmapToBase64Str(bitmap);
                    CCLog.i("encode is " + encodeStr);
                    // The bitmap is freed right after encoding, so several large photos are not
                    // held in memory at once.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
                if (TextUtils.isEmpty(encodeStr)) {
                    showToast(getResources().getString(R.string.web_sdk_picture_read_failed));
                } else {
                    imagesJsonArray.put(encodeStr);
                }
            }
            args.put("images", imagesJsonArray);
            args.put("content", content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsParam = "";
        // json作为转义后的js字符串传给网页, 内容里的引号不会破坏脚本
        jsParam = "(" + JSONObject.quote(args.toString()) + ")";

        // For example, text hi with no photos gives JSON holding an empty images array and content
        // hi. quote wraps that in double quotes with inner quotes escaped, so the page function
        // receives a string it must parse, not an object.
        final String url = JS_PRE + FUCTION_REPLY_TO_WEB + jsParam;
        CCLog.e("sendMsgToWeb url : " + url.length() + " content is " + url);

        // WebView和界面只能在主线程操作
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The selection list is cleared and the toolbar preview refreshed only after the
                // script has been handed to the WebView, so the same photos are not sent twice.
                m_webView.loadUrl(url);
                selectListMgr.clearAllSelectedMapAndList();
                m_footBar.notifyDataSetChangedPhotoPrepare();
            }
        });

    }

}

/*
 * Full-screen image viewer activity that callers open through the static show overloads, which
 * pack the image list, start index, optional thumbnail screen position and grid layout into Intent
 * extras and start the subclass with startActivityForResult. onCreate reads those extras, builds a
 * ShowImageWindowView, then wires a ViewPager of ScaleImageViewAlbumAdapter pages and the
 * navigation row. The animated path needs a thumbnail view, a non-zero column count and
 * Utils.isLowerVersion() returning false. On that path a SmoothImageView grows the image from the
 * thumbnail rectangle and on back shrinks it into the grid cell of the page being left. On the
 * other path the pager shows at once and back simply finishes. A static isRunning flag blocks a
 * second launch until finish or onDestroy clears it, and subclasses supply image loading, the
 * moving image and an optional long-press menu.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zallarix.lib.showlargeimage.utils.ImageLoaderHelper;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.logger.DLog;
import com.zallarix.lib.showlargeimage.utils.Utils;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 大图展示的窗口类，可以直接与Intent一起使用
 *
 */
public abstract class ShowImageWindowActivity extends Activity {
    /**
     * 展示删除标记
     */
    public static final int DELETE_FLAG = 11;
    /**
     * 展示查看标记
     */
    public static final int WATCH_FLAG = 12;
    /**
     * Center point passed with the minimum scale when a page whose info has isScaleToTopLeft() is
     * reset on leaving it.
     */
    public static final PointF LEFT_TOP_POINT = new PointF(0, 0);
    /** 所有的图片资源 */
    public ArrayList<OnImageInfo> imageInfos;
    /**
     * Overlay that animates between the thumbnail rectangle and full screen; it stays null when
     * findView takes the plain path, so only the animated branches touch it.
     */
    public SmoothImageView moveView = null;
    /**
     * Index from the position extra; it picks the image for the opening animation and is the
     * starting grid cell that initHideAnima measures from.
     */
    public int initPosition;//初始位置
    /** 当前窗口正在运行标记 */
    private static boolean isRunning = false;
    /** 自定义的选择列表对话框 */
    protected MidleDialog dialog;

    /**
     * Menu labels from getMidleDialogData, fetched once when the dialog is first created; item
     * clicks are forwarded only for positions inside this array, so a null array forwards none.
     */
    String[] dialogMenus = null;

    /**
     * Set only by createDismissAnimation; when non-null, back fades the whole content view instead
     * of running the reverse transform.
     */
    private AlphaAnimation dismissAnima;//消失动画

    private Animation hideMoviewViewAnimation;

    protected ShowImageWindowView contentView;
    /** 相册类用于展示大图的适配器 */
    protected ScaleImageViewAlbumAdapter adapter;
    //父view的宽与高
    private int parentViewWidth,parentViewHeight;
    ///当前正在展示画面的页数
    private int currentPage;
    //用户长按图片获得的对象
    private OnImageInfo longClickImageInfo;

    /**
     * Screen position of the thumbnail's top-left corner; initHideAnima may move it to the cell of
     * the page being left before the exit transform.
     */
    private int locationX,locationY;
    /**
     * Grid column count from the intent; zero, the value read when no view was passed, selects the
     * non-animated path everywhere.
     */
    private int cols;
    /**
     * Gaps between grid cells, added to the thumbnail size when initHideAnima steps the exit
     * rectangle across cells.
     */
    private int horizontalSpacing,verticalSpacing;
    private ViewPager viewPager;
    /**
     * Makes initHideAnima shift the exit rectangle only once, even if back is pressed again during
     * the exit.
     */
    private boolean exitLocationShifted = false;
    /**
     * 类外调用的方法，在不确定imageview的长宽时，使用该方法进入大图展示窗口
     *
     * @param activity 进入大图展示窗口的窗口对象
     * @param cls 大图展示窗口对象
     * @param urls 展示的所有图片的地址数组
     * @param pos 数组下标，展示的是第几张图片
     */
    public static void show(Context activity, Class cls, ArrayList<OnImageInfo> urls, int pos) {
        // Passes a null view, so no location or grid extras are written and the opened window
        // shows the pager without the transform animation.
        show(activity, cls, null, urls, pos, 0,0,0,false, false,false, 0);
    }

    /**
     * 在load本地缩图的情况下，显示动画
     * @param activity
     * @param cls
     * @param view
     * @param onImageInfo
     */
    public static void show(Context activity, Class cls, View view, OnImageInfo onImageInfo) {
        // A null image opens nothing; otherwise the single image is shown with cols 1, which
        // enables the animated path when a view is given.
        if (onImageInfo == null) return;
        ArrayList<OnImageInfo> urls = new ArrayList<>();
        urls.add(onImageInfo);
        ShowImageWindowActivity.show(activity, cls, view, urls, 0, 1,0,0);
    }

    /**
     * 在load本地缩图的情况下，显示动画
     * @param activity
     * @param cls
     * @param view
     * @param urls 所有图片的地址数组
     * @param pos 数组下标，展示的是第几张图片
     * @param cols 列的数量
     * @param horizontalSpacing 横向间距
     * @param verticalSpacing 纵向间距
     */
    public static void show(Context activity, Class cls, View view,ArrayList<OnImageInfo> urls, int pos,int cols,int horizontalSpacing,int verticalSpacing){
        // Forwards with request code 0.
        show(activity, cls, view, urls, pos, cols, horizontalSpacing, verticalSpacing, 0);
    }

    /**
     * 在load本地缩图的情况下，显示动画
     * @param activity
     * @param cls
     * @param view
     * @param urls 所有图片的地址数组
     * @param pos 数组下标，展示的是第几张图片
     * @param requestCode 请求返回码
     * @param cols 列的数量
     * @param horizontalSpacing 横向间距
     * @param verticalSpacing 纵向间距
     */
    public static void show(Context activity, Class cls, View view, ArrayList<OnImageInfo> urls,
                            int pos,int cols,int horizontalSpacing,int verticalSpacing,int requestCode){
        // Forwards with the album, title and bottom flags all false.
        show(activity, cls, view, urls, pos, cols, horizontalSpacing, verticalSpacing,false,false,false,requestCode);
    }

    /**
     * 在load本地缩图的情况下，显示动画
     * @param activity
     * @param cls
     * @param view
     * @param urls 所有图片的地址数组
     * @param pos 数组下标，展示的是第几张图片
     * @param cols 列的数量
     * @param horizontalSpacing 横向间距
     * @param verticalSpacing 纵向间距
     * @param isShowAlbum 是否显示相册内容
     * @param isShowTitle 是否显示title
     * @param isShowBottom 是否显示bottom
     * @param requestCode 请求返回码
     * @param count 相册总数量
     * @param lastCount 相册上次的总数量
     */
    public static void show(Context activity, Class cls, View view, ArrayList<OnImageInfo> urls,
                            int pos,int cols,int horizontalSpacing,int verticalSpacing,boolean isShowAlbum, boolean isShowTitle, boolean isShowBottom, int requestCode, int count, int lastCount ){
        // Forwards with type 1.
        show(activity, cls, view, urls, pos, cols, horizontalSpacing, verticalSpacing, isShowAlbum, isShowTitle, isShowBottom, requestCode, count, lastCount, 1);
    }

    /**
     * 在load本地缩图的情况下，显示动画
     * @param activity
     * @param cls
     * @param view
     * @param urls 所有图片的地址数组
     * @param pos 数组下标，展示的是第几张图片
     * @param requestCode 请求返回码
     * @param cols 列的数量
     * @param horizontalSpacing 横向间距
     * @param verticalSpacing 纵向间距
     * @param isShowAlbum 是否显示相册内容
     * @param isShowTitle 是否显示title
     * @param isShowBottom 是否显示bottom
     * @param count 相册总数量
     * @param lastCount 相册上次的总数量
     */
    public static void show(Context activity, Class cls, View view, ArrayList<OnImageInfo> urls, int pos,
                            int cols, int horizontalSpacing, int verticalSpacing,boolean isShowAlbum,
                            boolean isShowTitle, boolean isShowBottom, int requestCode, int count, int lastCount, int type){
        // The static flag turns a second call into a no-op until the opened window's finish or
        // onDestroy clears it, so repeated taps start only one viewer.
        if (isRunning) return;
        isRunning = true;
        // The context must be an Activity, because the launch at the end casts it to start for a
        // result with requestCode.
        Intent intent = new Intent(activity, cls);
        intent.putExtra("position",pos);
        intent.putExtra("isNeedShowAlbum", isShowAlbum);
        intent.putExtra("isShowTitle", isShowTitle);
        intent.putExtra("isShowBottom", isShowBottom);
        intent.putExtra("count", count);
        intent.putExtra("lastcount", lastCount);
        // The list travels as a Serializable extra and getIntentData reads it back the same way.
        intent.putExtra("urls",urls);
        // Without a view none of the geometry extras are set, so the new window reads them all as
        // 0 and, with cols 0, skips the animation.
        if (view != null) {
            int[]location = new int[2];
            view.getLocationOnScreen(location);
            intent.putExtra("locationX", location[0]);
            intent.putExtra("locationY", location[1]);
            intent.putExtra("cols", cols);
            intent.putExtra("width", view.getWidth());
            intent.putExtra("height", view.getHeight());
            intent.putExtra("horizontalSpacing", horizontalSpacing);
            intent.putExtra("verticalSpacing",verticalSpacing);
        }
        ((Activity) activity).startActivityForResult(intent,requestCode);
    }

    /**
     * 在load本地缩图的情况下，显示动画
     * @param activity
     * @param cls
     * @param view 动画的起点View
     * @param urls 所有图片的地址数组
     * @param pos 数组下标，展示的是第几张图片
     * @param cols 列的数量
     * @param horizontalSpacing 横向间距
     * @param verticalSpacing 纵向间距
     * @param isShowAlbum 是否显示相册内容
     * @param isShowTitle 是否显示title
     * @param isShowBottom 是否显示bottom
     * @param requestCode 请求返回码
     */
    public static void show(Context activity, Class cls, View view, ArrayList<OnImageInfo> urls, int pos,
                            int cols, int horizontalSpacing, int verticalSpacing,boolean isShowAlbum,
                            boolean isShowTitle, boolean isShowBottom, int requestCode){
        // Same launch as the overload above, but the count and lastcount extras are not written.
        if (isRunning) return;
        isRunning = true;
        Intent intent = new Intent(activity, cls);
        intent.putExtra("position",pos);
        intent.putExtra("isNeedShowAlbum", isShowAlbum);
        intent.putExtra("isShowTitle", isShowTitle);
        intent.putExtra("isShowBottom", isShowBottom);
        intent.putExtra("urls",urls);
        if (view != null) {
            int[]location = new int[2];
            view.getLocationOnScreen(location);
            intent.putExtra("locationX", location[0]);
            intent.putExtra("locationY", location[1]);
            intent.putExtra("cols", cols);
            intent.putExtra("width", view.getWidth());
            intent.putExtra("height", view.getHeight());
            intent.putExtra("horizontalSpacing", horizontalSpacing);
            intent.putExtra("verticalSpacing",verticalSpacing);
        }
        ((Activity) activity).startActivityForResult(intent,requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().onCreate(getApplication());
        //设置空的背景，这样不论原窗口、系统栏、标题栏是什么，均不会影响显示
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        contentView = new ShowImageWindowView(this);
        this.setContentView(contentView);
        // Order matters: getIntentData fills cols, positions and imageInfos, which findView,
        // createNaviView and bindData all read, and findView must run before bindData because it
        // fetches the pager and the move view.
        getIntentData(getIntent());
        findView();
        createNaviView();
        bindData();
    }

    protected void createNaviView(){
        // Type 0 selects dot navigation, with the dot at initPosition selected.
        contentView.initNaviView(0,initPosition, imageInfos.size());
    }

    /** 从intent中获取传递过来的数据 */
    protected void getIntentData(Intent intent) {
        // currentPage starts equal to the initial index, so the first naviTo call in bindData
        // passes the same page as old and new.
        currentPage = initPosition = intent.getIntExtra("position", 0);

        locationX = intent.getIntExtra("locationX", 0);
        locationY = intent.getIntExtra("locationY", 0);

        // Only screen widths of exactly 720 or 1080 shift the start Y down, by toDipValue(8) and
        // toDipValue(10) respectively; other widths keep the raw value.
        int displayMetrics = ScreenManager.getScreenWidth();
        switch (displayMetrics) {
            case 720:
                locationY += ScreenManager.toDipValue(8);
                break;
            case 1080:
                locationY += ScreenManager.toDipValue(10);
                break;
        }
        parentViewWidth = intent.getIntExtra("width",0);
        parentViewHeight = intent.getIntExtra("height",0);
        cols = intent.getIntExtra("cols", 0);
        horizontalSpacing = intent.getIntExtra("horizontalSpacing",0);
        verticalSpacing = intent.getIntExtra("verticalSpacing",0);
        // Unchecked cast of the list put in by show; all later code indexes this list directly.
        imageInfos = (ArrayList<OnImageInfo>) intent.getSerializableExtra("urls");
        DLog.d("loations ",locationX+"   "+locationY);
    }

    protected void findView(){
        //低版本不支持遮罩效果
        if (Utils.isLowerVersion() || cols == 0) {
            // Lower versions or a zero column count get only the pager, so moveView below is null;
            // otherwise the move image view and progress bar are added too.
            contentView.initBaseView();
        } else
            contentView.initBaseViewWidthMovieView();
        viewPager = contentView.getViewPagerFixed();
        //如果存在moveImageView，先让viewpager隐藏，等transform完以后再显示出来
        viewPager.setVisibility(View.GONE);
        moveView = contentView.getSmoothImageView();
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // naviTo runs before currentPage is updated so it can unselect the old dot, and
                // the page being left is reset to its default zoom before currentPage moves on.
                naviTo(position,currentPage,imageInfos.size());
                initScaleImageView(currentPage);
                currentPage = position;
                onPageChange(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setEnabled(false);
    }

    /** ViewPager产生变化时被回调 */
    public void onPageChange(int currentPage){}

    protected void naviTo(int newPos,int oldPos, int count){
        // Subclasses may override this; onPageSelected calls it while currentPage still holds the
        // previous page.
        contentView.naviTo(newPos,oldPos,count);
    }

    /**
     * 在滑动到第一页、最后面时，由于一直放大缩小会导致放大倍数过大，此时滑动到别页时，需重新将之置于可见区域合适位置
     * 每一次重新滑回置该图片为原始大小，目的是置于可见区域
     */
    private void initScaleImageView(int index) {
        // Scans only the pages the pager currently holds as children, each a FrameLayout tagged
        // with its OnImageInfo and holding the image view as child 0. The match is by identity
        // with imageInfos.get(index) and stops at the first hit; if that page is no longer
        // attached, nothing is reset.
        for (int i = 0, childCount = viewPager.getChildCount(); i < childCount; i++) {
            FrameLayout frameLayout = ((FrameLayout) viewPager.getChildAt(i));
            View view = frameLayout.getChildAt(0);
            OnImageInfo onImageInfo = (OnImageInfo) frameLayout.getTag();
            if (onImageInfo != imageInfos.get(index)) continue;
            if (view instanceof SubsamplingScaleImageView) {
                // Top-left images go back to minimum scale anchored at (0,0) and others use the
                // view's own reset; a PhotoView is animated back to scale 1.
                if (onImageInfo.isScaleToTopLeft())
                    ((SubsamplingScaleImageView)view).setScaleAndCenter(((SubsamplingScaleImageView)view).getMinScale(), LEFT_TOP_POINT);
                else
                    ((SubsamplingScaleImageView)view).resetScaleAndCenter();
            } else if(view instanceof PhotoView){
                ((PhotoView)view).setScale(1,true);
            }
            break;
        }
    }

    /**
     * Called only when isLoadImageByDefaultMethod returns false, in which case bindData routes the
     * adapter's load requests here.
     */
    protected abstract void loadImage(OnImageInfo onImageInfo, ViewInterface view, RoundProgressBar roundProgressBar);

    //默认返回true，重写以满足需求
    protected boolean isLoadImageByDefaultMethod(){
        return true;
    }

    protected abstract Bitmap getDefaultBitmap();

    protected  void bindData() {
        adapter = new ScaleImageViewAlbumAdapter(this,imageInfos);
        adapter.setViewPager(viewPager);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickImageView();
            }
        });
        adapter.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                /*
				ShowImageWindowView, ImageView, ViewGroup
				长按ImageView的时候，会返回ShowImageWindowView-->ViewGroup-->imageView
				return ViewGroup
				 */
                ViewGroup parent = (ViewGroup) view.getParent();
                // The tag is read from the pressed view's parent, the page container, which
                // carries that page's OnImageInfo.
                longClickImageInfo = (OnImageInfo) parent.getTag();
                showDialog();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        if (!isLoadImageByDefaultMethod()) {
            adapter.setOnLoadImage(new ScaleImageViewAlbumAdapter.OnLoadImage() {

                @Override
                public void onLoadImage(OnImageInfo onImageInfo, ViewInterface view, RoundProgressBar roundProgressBar) {
                    loadImage(onImageInfo, view, roundProgressBar);
                }
            });
        }

        //低版本不支持遮罩效果
        if (Utils.isLowerVersion() || cols == 0) {
            //直接显示viewpager
            viewPager.setVisibility(View.VISIBLE);
            // Direct path: the pager becomes visible immediately, with the adapter set and the
            // start page selected.
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(initPosition);
            contentView.naviTo(initPosition,currentPage, imageInfos.size());
        } else {
            // Animated path: once the adapter reports the preview bitmap drawn, the progress bar
            // shows for 600 ms, after which the bar and move view are hidden and the pager
            // revealed.
            adapter.setOnPreviewBitmapDrawed(new ScaleImageViewAlbumAdapter.OnPreviewBitmapDrawed() {
                @Override
                public void onPreviewBitmapDrawed() {
                    contentView.setProgressBarVisibility(View.VISIBLE);
                    contentView.postDelayed(new Runnable() {
                        public void run() {
                            contentView.setProgressBarVisibility(View.GONE);
                            moveView.setVisibility(View.GONE);
                            viewPager.setVisibility(View.VISIBLE);
                        }
                    }, 600);
                }

                @Override
                public void onHideActivityProgressBar() {
                    contentView.setProgressBarVisibility(View.GONE);
                }
            });

            // initMoveView starts the transform in from the thumbnail rectangle before the adapter
            // is attached.
            initMoveView();

            moveView.setOnTransformListener(new SmoothImageView.TransformListener() {
                @Override
                public void onTransformComplete(int mode) {
                    try {
                        // Mode 1 reveals the pager and mode 2 finishes the window; any Throwable
                        // thrown in either branch is caught and ignored.
                        if (mode == 1) {
                            viewPager.setVisibility(View.VISIBLE);
                        } else if (mode == 2) {
                            finish();
                        }
                    } catch (Throwable th) {
                    }
                }
            });

            // INVISIBLE rather than GONE keeps the pager in layout, so its pages are measured and
            // created while the move view is on screen.
            viewPager.setVisibility(View.INVISIBLE);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(initPosition);
            // currentPage still equals initPosition here, so this only marks the start dot as
            // selected.
            contentView.naviTo(initPosition,currentPage, imageInfos.size());
        }
    }

    /**
     * Image被点击的回调
     */
    protected void onClickImageView(){
        // By default a tap on an image behaves like back, closing with the exit animation when one
        // applies.
        onBackPressed();
    }

    private void initMoveView(){
        moveView.setVisibility(View.VISIBLE);
        // The start rectangle is the thumbnail's size and screen position from the intent.
        moveView.setOriginalInfo(parentViewWidth, parentViewHeight, locationX, locationY);
        moveView.transformIn();
        startShow();
    }

    private void startShow(){
        // The animation image is the entry at initPosition; setMoveViewImage must put it on
        // moveView.
        OnImageInfo imageInfo = imageInfos.get(initPosition);
        setMoveViewImage(imageInfo);
    }

    protected abstract void setMoveViewImage(OnImageInfo imageInfo);

    @Override
    public void finish() {
        super.finish();
        // Clearing the static flag here lets show open a viewer again; the adapter is also marked
        // finished.
        isRunning = false;
        /*
         * 结束时把finish标记给adapter
         * */
        if (adapter != null)adapter.isFinished = true;
    }

    @Override
    public void onBackPressed() {
        //低版本不支持遮罩效果
        if (Utils.isLowerVersion() || cols == 0) {
            finish();
        } else {
            // The move view is loaded with the current page's image first; if it then holds no
            // BitmapDrawable there is nothing to animate and the window just finishes.
            setMoveViewImage(imageInfos.get(currentPage));
            if (moveView.getDrawable() == null ||
                    !(moveView.getDrawable() instanceof BitmapDrawable )) {
                finish();
            } else {
                // initHideAnima shifts the exit rectangle, and dismissAnima is non-null only once
                // createDismissAnimation has run; without it the move view transforms back out.
                initHideAnima();
                if (dismissAnima != null) {
                    contentView.startAnimation(dismissAnima);
                } else {
                    viewPager.setVisibility(View.GONE);
                    // reset places the overlay at the possibly shifted thumbnail rectangle before
                    // transformOut, whose mode 2 completion finishes the window.
                    moveView.reset(parentViewWidth, parentViewHeight, locationX, locationY);
                    moveView.setVisibility(View.VISIBLE);
                    moveView.transformOut();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared again in case the activity is destroyed without passing through finish.
        isRunning = false;
        super.onDestroy();
    }

    /**
     * 初始化消失动画
     */
    private void initHideAnima(){
        // onBackPressed calls this only when the version check is false and cols is non-zero, so
        // the divisions below never see cols 0.
        if(Utils.isLowerVersion()){
            createDismissAnimation();
            return;
        }
        if (exitLocationShifted) return;
        exitLocationShifted = true;
        // Rows are 1-based: ceil((index+1)/cols). Example with cols 3, initPosition 1 and current
        // item 5: oldRows 1, newRows 2, oldX 1, newX 2, so X moves right by
        // width+horizontalSpacing and Y down by height+verticalSpacing, onto the thumbnail of the
        // page being left.
        int oldRows = (int) Math.ceil(1.0f * (initPosition+1) / cols);
        int viewpagertoPosition = viewPager.getCurrentItem();
        int newRows = (int) Math.ceil(1.0f * (viewpagertoPosition+1) / cols);
        int width = parentViewWidth;
        int height = parentViewHeight;
        int oldX =  initPosition % cols;
        int newX = viewpagertoPosition % cols;
        int newLocationX = (newX - oldX)*(width + horizontalSpacing) + locationX;
        int newLocationY = (newRows - oldRows)*(height+verticalSpacing) + locationY;
        locationX = newLocationX;
        locationY = newLocationY;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 默认自定义的对话框的点击事件
     */
    protected void onMidleDialogItemClicked(OnImageInfo containerAlbumInfo, AdapterView<?> parent, View view, int position, long id) {
    }

    /** 显示自定义的对话框 */
    private void showDialog() {
        // No dialog is shown for a missing info or a local image path.
        if (longClickImageInfo == null || ImageLoaderHelper.isLocalImagePath(longClickImageInfo.getOriginalImageUrl())) return;
        // The dialog and its menu are built once, from the first long-pressed image; later long
        // presses reuse them, while longClickImageInfo is updated each time so the click callback
        // gets the latest image.
        if (dialog == null) {
            dialog = new MidleDialog(this);
            dialogMenus = getMidleDialogData(longClickImageInfo);
            dialog.initDatas(dialogMenus);

            dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (dialog == null) return;
                    dialog.dismiss();
                    if (dialogMenus != null && dialogMenus.length > position) {
                        onMidleDialogItemClicked(longClickImageInfo, parent, view, position, id);
                    }
                }
            });
        }
        dialog.show();
    }

    protected String[] getMidleDialogData(OnImageInfo onImageInfo) {
        // The default null means no item click is ever forwarded to onMidleDialogItemClicked.
        return null;
    }

    public Animation createDismissAnimation() {
        // Half-second linear fade from opaque to transparent that finishes the window at its end;
        // building it also makes onBackPressed use the fade.
        dismissAnima = new AlphaAnimation(1.0F, 0.0f);
        dismissAnima.setDuration(500);
        dismissAnima.setInterpolator(new LinearInterpolator());
        dismissAnima.setFillAfter(false);
        dismissAnima.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }
        });

        return dismissAnima;
    }

    /** 返回该窗口开始时显示的第几张图片，部分情况下需要使用（如实现了点击后删除某图片） */
    public int getInitPosition() {
        return initPosition;
    }

    protected void updateNaviView(){
        // Called after a deletion with currentPage already moved, so the view removes and selects
        // at that index.
        contentView.updateNaviView(0,currentPage, imageInfos.size());
    }

    public void delete(int position){
        // An out-of-range position removes nothing, but the pager is still rebuilt and the
        // position is still recorded.
        if (imageInfos.size() > position)
            imageInfos.remove(position);
        viewPager.removeAllViews();
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The page before the deleted one becomes current, clamped to 0: delete(3) selects 2 and
        // delete(0) selects 0.
        currentPage = (position - 1) < 0 ? 0 : position - 1;
        viewPager.setCurrentItem(currentPage);
        deleteList.add(position);
        updateNaviView();
    }

    /**
     * ArrayList<Integer>, 删除的图片下标
     */
    private ArrayList<Integer> deleteList = new ArrayList<>();

    public ArrayList<Integer> getDeleteList() {
        // Positions in the order delete received them, each relative to the list as it was at that
        // call.
        return deleteList;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}

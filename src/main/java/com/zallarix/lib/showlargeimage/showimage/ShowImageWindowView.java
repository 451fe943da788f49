/*
 * Full-screen container for the viewer that creates its children on demand: a ViewPagerFixed and,
 * for the animated mode, a SmoothImageView overlay and a centered progress bar, added in that
 * order. A bottom-centred row shows either one dot per image, drawn with two bitmaps loaded from
 * assets at construction, or a position/count text. initNaviView must run before naviTo or
 * updateNaviView, since it creates the row and stores the mode those two methods branch on. The
 * activity drives every change, calling naviTo on page changes and updateNaviView after a
 * deletion.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallarix.lib.utils.ImageUtil;

public class ShowImageWindowView extends RelativeLayout{
    private ViewPagerFixed viewPagerFixed;
    private SmoothImageView imageView;
    private ProgressBar progressBar;
    private LinearLayout dotView;
    private int naviViewType;

    public ShowImageWindowView(Context context) {
        super(context);
        init(context);
    }

    public ShowImageWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // The two dot bitmaps are decoded once here and shared by all dot views.
        selectedBitmap = ImageUtil.getBitmapFromAsset(context, "showlargeimg_resource_cannotdelete/dot_selected.png");
        unSelectedBitmap = ImageUtil.getBitmapFromAsset(context, "showlargeimg_resource_cannotdelete/dot_unselected.png");
    }

    public void initBaseView() {
        initViewPager();
    }

    public void initBaseViewWidthMovieView(){
        initViewPager();
        initImageView();
        initProgressBar();
    }

    private void initImageView(){
        // The null checks in these init methods keep repeated calls from adding a second child.
        if (imageView == null) {
            imageView = new SmoothImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView);
            // addView without parameters attaches generated LayoutParams, which are then changed
            // to fill the parent.
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
        }
    }

    private void initViewPager(){
        if (viewPagerFixed == null){
            viewPagerFixed = new ViewPagerFixed(getContext());
            addView(viewPagerFixed);

            RelativeLayout.LayoutParams layoutParams = (LayoutParams) viewPagerFixed.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
        }
    }

    private void initProgressBar(){
        if (progressBar == null) {
            progressBar = new ProgressBar(getContext());
            // A 30 dp square spinner centered in the layout, hidden until the activity shows it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ScreenManager.toDipValue(30), ScreenManager.toDipValue(30));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            progressBar.setLayoutParams(layoutParams);
            progressBar.setVisibility(View.GONE);
            addView(progressBar);
        }
    }
    private void initNaviView(){
        // Wrap-width row 20 dp high, 10 dp above the bottom and horizontally centred, with a
        // transparent background over the image.
        if(dotView == null){
            dotView = new LinearLayout(getContext());
            dotView.setBackgroundResource(android.R.color.transparent);
            addView(dotView);
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) dotView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = ScreenManager.toDipValue(20);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = ScreenManager.toDipValue(10);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }
    public SmoothImageView getSmoothImageView() {
        return imageView;
    }

    private Bitmap unSelectedBitmap;
    private Bitmap selectedBitmap;
    public ViewPagerFixed getViewPagerFixed() {
        return viewPagerFixed;
    }

    private void createNaviView(int naviViewType,int initPosition, int count){
        // Dot mode: one 5 dp dot with 2 dp margins per image, each tagged with its index; a single
        // image leaves the row empty.
        if(naviViewType == 0){  //点模式
            dotView.removeAllViews();
            if(count == 1)
                return;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenManager.toDipValue(5), ScreenManager.toDipValue(5));
            params.setMargins(ScreenManager.toDipValue(2), ScreenManager.toDipValue(2), ScreenManager.toDipValue(2), ScreenManager.toDipValue(2));
            params.gravity = Gravity.CENTER_VERTICAL;
            for (int i = 0; i < count; i++) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(params);
                imageView.setTag(i);
                if(i == initPosition)
                    imageView.setImageBitmap(selectedBitmap);
                else
                    imageView.setImageBitmap(unSelectedBitmap);
                dotView.addView(imageView);
            }
        }else{  // 数字模式
            // Number mode clears the row and adds a "position/count" TextView, and naviTo
            // and updateNaviView expect it as child 0. The text size is set in px from
            // toDipValue(10).
            dotView.removeAllViews();
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,ScreenManager.toDipValue(10));
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setText((initPosition + 1) + "/" + count);
            dotView.addView(textView);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            layoutParams.height = LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            textView.setLayoutParams(layoutParams);
        }
    }
    
    public void updateNaviView(int naviViewType, int initPosition, int count) {
        // The index is clamped into 0..count-1; with count 0 it becomes -1 and then 0.
        if (initPosition >= count)
            initPosition = count -1;
        if (initPosition < 0)
            initPosition = 0;
        if (naviViewType == 0) {
            // In dot mode the dot at that index is removed, the row hides once one or no dots
            // remain, and otherwise the dot now at that index is selected.
            if (dotView.getChildCount() > 0) {
                dotView.removeViewAt(initPosition);
            }
            if (dotView.getChildCount() <= 1) {
                dotView.setVisibility(View.GONE);
            } else {
                ImageView imageView = (ImageView) dotView.getChildAt(initPosition);
                if (imageView != null) {
                    imageView.setImageBitmap(selectedBitmap);
                }
            }
        } else {
            // Number mode relies on the TextView built by createNaviView being child 0.
            TextView textView = (TextView) dotView.getChildAt(0);
            textView.setText((initPosition + 1) + "/" + count);
        }


    }

    public void naviTo(int newPosition, int currentPage, int count) {
        if(naviViewType == 0){
            //点模式导航转换
            ImageView lastimage = (ImageView) dotView.getChildAt(currentPage);
            ImageView nowimage = (ImageView) dotView.getChildAt(newPosition);
            if (lastimage != null) {
                lastimage.setImageBitmap(unSelectedBitmap);
            }
            if (nowimage != null) {
                nowimage.setImageBitmap(selectedBitmap);
            }
        }else{
            //数字模式导航转换
            TextView textView = (TextView) dotView.getChildAt(0);
            textView.setText((newPosition + 1) + "/" + count);
        }
    }

    /**
     * The mode is stored first because naviTo and updateNaviView read this field rather than take
     * it as a parameter.
     */
    public void initNaviView(int naviViewType, int initPosition, int count){
        this.naviViewType = naviViewType;
        initNaviView();
        createNaviView(naviViewType,initPosition, count);
    }

    public void initOtherView(boolean isShowTitle, boolean isShowDownloadBtn){

    }


    /**
     * 设置进度条的可见性
     * @param visibility
     */
    public void setProgressBarVisibility(int visibility) {
        // Does nothing when the progress bar was never created, as on the direct path.
        if (progressBar != null)
            progressBar.setVisibility(visibility);
    }
}

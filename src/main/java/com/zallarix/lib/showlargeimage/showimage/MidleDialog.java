/*
 * Shows a white popup list of text rows and reports taps on them to an
 * AdapterView.OnItemClickListener. The constructor drops the title and runs init, which sizes and
 * places the window and sets an empty vertical LinearLayout as the content view. initDatas, given
 * an array or a list, compares the strings with the ones last applied. Only when they differ does
 * it copy them into data and rebuild the rows, reusing cached row views by index. Each row's
 * TextView carries its index as a tag, which onClick reads back to call the listener.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 中间Dialog
 */
public class MidleDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Row views cached by position across rebuilds; the list only grows, so rows beyond the
     * current data stay cached but are not attached.
     */
    private List<ViewGroup> views;
    /**
     * Background resource applied to a row's TextView only when that row is first created.
     */
    private int itemViewBgResId;
    /**
     * Holds the shrinking, fading animation built by setDialogAnimation, while outAnimationSet
     * holds the growing, appearing one.
     */
    private AnimationSet inAnimationSet;
    private AnimationSet outAnimationSet;
    /**
     * Root content view; initContentView removes and re-adds every row here.
     */
    private LinearLayout linearLayout;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Strings last applied, used by initDataViews to skip a rebuild when the same items arrive
     * again; null until the first non-null initDatas call.
     */
    private List<String> data;

    public MidleDialog(Context context) {
        super(context);
        this.context = context;
        // Must come before setContentView, which init calls, because window features have to be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    /**
     * 初始化
     */

    private void init() {


        // fillScreen applies full width and bottom gravity; setGravity right after replaces that
        // gravity on the same attributes object.
        fillScreen();                                                                               //屏幕
        setCanceledOnTouchOutside(true);                                                        //设置点击外部触发事件

        setGravity(Gravity.CENTER);                                                                 //设置居中显示
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

        //初始化contentView
        linearLayout = createContentView();
        setContentView(linearLayout);

        WindowManager.LayoutParams params = getWindow().getAttributes();                              //获取显示窗口的属性 为了能够修改Dialog的大小

        // Integer arithmetic on the screen width, e.g. 1080 px gives 1080 * 13 / 18 = 780 px; the
        // value is written into the attributes object in place.
        params.width = metrics.widthPixels * 13 / 18;                                               //设置宽度
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);                  //将Dialog背景变成透明
    }

    /**
     * 设置弹出Dialog的动画效果<br></br>
     * 子类如需设置动画效果重写此方法即可<br></br>
     */
    protected void setDialogAnimation() {
        //弹出动画
        Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Both scale animations pivot on the view's own centre (0.5 of its size), and every part
        // lasts 200 ms, so scale and fade run in step.
        scaleAnimation.setDuration(200);
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        // false lets each child keep its own interpolator; despite its name, this set holds the
        // appearing animation, scale 0 to 1 and alpha 0 to 1.
        outAnimationSet = new AnimationSet(false);                                              //组合动画效果
        outAnimationSet.addAnimation(scaleAnimation);
        outAnimationSet.addAnimation(alphaAnimation);

        //消失动画
        Animation scaleAnimationIn = new ScaleAnimation(1f, 0f, 1f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationIn.setDuration(200);
        Animation alphaAnimationIn = new AlphaAnimation(1f, 0f);
        alphaAnimationIn.setDuration(200);
        inAnimationSet = new AnimationSet(false);
        inAnimationSet.addAnimation(scaleAnimationIn);
        inAnimationSet.addAnimation(alphaAnimationIn);
    }

    /**
     * 初始化contentView
     */

    private LinearLayout createContentView() {

        LinearLayout contentLinearLayout = new LinearLayout(getContext());                      //白色背景

        // Match-parent width and wrap-content height make the list as tall as its rows.
        contentLinearLayout.setLayoutParams(
                new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLinearLayout.setOrientation(LinearLayout.VERTICAL);                               //设置为纵向
        contentLinearLayout.setBackgroundResource(android.R.color.white);                      //设置成白色背景
        return contentLinearLayout;
    }

    /**
     * 铺满屏幕宽度,底部对齐
     */

    protected void fillScreen() {
        // Protected so subclasses can change placement; it runs from init inside the constructor,
        // so an override executes before subclass fields are initialised.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();            //获取当前显示区域的尺寸
        WindowManager.LayoutParams params = getWindow().getAttributes();                          //获取显示窗口的属性 为了能够修改Dialog的大小

        params.width = metrics.widthPixels; // 设置宽度

        params.gravity = Gravity.BOTTOM;
        // Unlike setGravity, this pushes the changed attributes back to the window.
        getWindow().setAttributes(params);
    }

    /**
     * 设置Dialog对齐方式
     */

    public void setGravity(int gravity) {
        // Changes the gravity field of the window's current attributes object directly, without
        // calling setAttributes.
        getWindow().getAttributes().gravity = gravity;
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * 设置数据源
     * 数据与当前数据相同时不重建View
     */

    public void initDatas(String[] datas) {
        initDataViews(datas);
    }

    public void initDatas(List<String> datas) {
        // Copies the list into an array so both overloads share initDataViews; the list must be
        // non-null because its size is read first.
        String[] temp = new String[datas.size()];
        for (int i = 0; i < datas.size(); ++i) {
            temp[i] = datas.get(i);
        }
        initDataViews(temp);
    }

    private void initDataViews(String[] datas) {

        // A null array leaves the current rows and data untouched.
        if (datas == null)
            return;
        boolean changed = false;                                                                    //默认设置为没有变化
        // No stored data or a different length means a rebuild; otherwise items are compared in
        // order with equals. E.g. [A, B] against stored [A, C] sets changed at index 1, while [A,
        // B] again keeps the rows as they are.
        if (this.data == null || datas.length != data.size()) {
            changed = true;
        } else {
            for (int i = 0; i < datas.length; ++i) {
                if (!changed) {
                    if (!datas[i].equals(data.get(i))) {
                        changed = true;                                                         //有变化
                    }
                } else {
                    break;
                }
            }
        }

        if (changed) {
            // data becomes a fresh ArrayList, so later changes to the caller's array do not reach
            // it.
            convertStringArrayToList(datas);                                                        //将String改为List
            initContentView();                                                                      //初始化View
        }
    }

    private void convertStringArrayToList(String[] datas) {
        data = new ArrayList<>();
        for (String item : datas) {
            data.add(item);
        }
    }

    private void initContentView() {
        // An empty list clears any rows already shown and returns.
        if (data == null || data.size() == 0) {
            linearLayout.removeAllViews();
            return;
        }
        if (views == null)
            views = new ArrayList<>();
        // Detaching everything first lets cached rows be re-added in order, since a view that
        // still has a parent cannot be added again.
        linearLayout.removeAllViews();
        for (int i = 0; i < data.size(); ++i) {
            ViewGroup viewGroup = null;
            // E.g. with 3 cached rows and 2 new items, rows 0 and 1 are rebound and re-added, and
            // row 2 stays in the cache unattached.
            if (views.size() > i) {
                viewGroup = views.get(i);
                initViewType(i, viewGroup);
            } else {
                viewGroup = createItemView(i);
                views.add(viewGroup);
            }
            linearLayout.addView(viewGroup);
        }
    }

    private ViewGroup createItemView(int position) {
        // A row is a vertical LinearLayout whose child 0 is the TextView and child 1 the divider;
        // initViewType depends on this order.
        LinearLayout linearLayout = new LinearLayout(getContext());                             //创建线性布局
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textView = new TextView(getContext());                                         //创建TextView
        // Height, padding and text size come from ScreenManager.toDipValue; the text size is set
        // in the pixel unit, taking that result as pixels.
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenManager.toDipValue(44)));//设置为铺满屏幕的 并且高度为44dp
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(ScreenManager.toDipValue(20), 0, ScreenManager.toDipValue(20), 0);
        textView.setTextColor(getContext().getResources().getColor(android.R.color.black));        //设置字体颜色
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenManager.toDipValue(14));
        // Read only at creation, so setItemViewBgResId must be called before rows are first built
        // for it to apply.
        textView.setBackgroundResource(itemViewBgResId);
        textView.setOnClickListener(this);

        linearLayout.addView(textView);

        View line = new View(getContext());
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenManager.toDipValue(0.5f));
        lineLayoutParams.leftMargin = ScreenManager.toDipValue(10);
        lineLayoutParams.rightMargin = ScreenManager.toDipValue(10);

        line.setLayoutParams(lineLayoutParams);
        line.setBackgroundColor(Color.rgb(208, 208, 208));                                   //分割线的颜色

        linearLayout.addView(line);

        initViewType(position, linearLayout);
        return linearLayout;
    }

    private void initViewType(int position, ViewGroup viewGroup) {

        TextView textView = (TextView) viewGroup.getChildAt(0);
        View view = viewGroup.getChildAt(1);                                                    //分割线
        // Only the last row hides its divider, e.g. with 3 items rows 0 and 1 show it and row 2
        // does not; reused rows need this reset because their index may have changed.
        if (position == data.size() - 1) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        textView.setText(data.get(position));
        textView.setTag(Integer.valueOf(position));
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position set by initViewType.
        int position = (Integer) v.getTag();
        // The listener is called only while the tagged position is below data's size; it gets a
        // null AdapterView, the tapped TextView, and the position as both position and id.
        for (int i = 0; i < data.size(); ++i) {
            if (i == position) {
                onItemClickListener.onItemClick(null, v, position, position);                        //点击
                break;
            }
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    /**
     * Applies only to rows created afterwards; cached rows keep the background they were built
     * with.
     */
    public void setItemViewBgResId(int itemViewBgResId) {
        this.itemViewBgResId = itemViewBgResId;
    }
}

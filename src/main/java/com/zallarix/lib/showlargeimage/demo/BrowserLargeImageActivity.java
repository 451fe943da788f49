/*
 * Screen for browsing large images, built on ShowImageWindowActivity. It picks the bitmap for the
 * moving view from the memory cache, falling back to a default image read once from assets. It
 * also offers a two-item dialog whose save choice stores the image and reports the result in a
 * toast.
 */
package com.zallarix.lib.showlargeimage.demo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.showlargeimage.showimage.OnImageInfo;
import com.zallarix.lib.showlargeimage.showimage.RoundProgressBar;
import com.zallarix.lib.showlargeimage.showimage.ScreenManager;
import com.zallarix.lib.showlargeimage.showimage.ShowImageWindowActivity;
import com.zallarix.lib.showlargeimage.showimage.ViewInterface;
import com.zallarix.lib.showlargeimage.utils.Utils;
import com.zallarix.lib.utils.ZallarixToast;
import com.zallarix.lib.utils.ImageUtil;

public class BrowserLargeImageActivity extends ShowImageWindowActivity {
    private Bitmap defaultBitmap;

    /**
     * The click handler matches rows against these labels, so they must equal the strings
     * getMidleDialogData returns.
     */
    private String[] midleDialogData = new String[]{"保存到手机", "举报"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public BrowserLargeImageActivity() {

    }

    @Override
    protected void loadImage(OnImageInfo imageInfo, ViewInterface viewInfo,
                             final RoundProgressBar progressBar) {


    }

    @Override
    protected void setMoveViewImage(OnImageInfo imageInfo) {
        if (imageInfo == null) {
            moveView.setImageBitmap(getDefaultBitmap());
            return;
        }

        // First looks up the memory-cache entry keyed by the processed original URL at full screen
        // size. It then tries the image's own cache key, and shows the default bitmap when both
        // are missing or recycled.
        String url = Utils.handleUrl(imageInfo.getOriginalImageUrl(), 1);
        Bitmap bitmap = BaseApplication.getInstance().getBitmap(Utils.getCacheImageKey(url,
                true, ScreenManager.getScreenWidth(), ScreenManager.getScreenHeight()));
        if (bitmap == null || bitmap.isRecycled()) {
            if (imageInfo.getCacheUrlKey() != null) {
                bitmap = BaseApplication.getInstance().getBitmap(imageInfo
                        .getCacheUrlKey());
            }
        }
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = getDefaultBitmap();
        }
        moveView.setImageBitmap(bitmap);
    }

    /**
     * 当加载图片的时候，如果获取不到图片，默认显示的图片
     */
    @Override
    protected Bitmap getDefaultBitmap() {
        // Read from the asset once and reused; onDestroy recycles it.
        if (defaultBitmap == null) {
            defaultBitmap = ImageUtil.getBitmapFromAsset(this,
                    "showlargeimg_resource_cannotdelete/default_img.png");
        }
        return defaultBitmap;
    }

    @Override
    protected String[] getMidleDialogData(OnImageInfo imageInfo) {
        return new String[]{"保存到手机", "举报"};
    }

    @Override
    protected void onMidleDialogItemClicked(OnImageInfo imageInfo,
                                            AdapterView<?> parent, View view, int position, long id) {
        // Picks the action by the row's text, not its position.
        TextView tv = (TextView) view;
        String equalStr = tv.getText().toString();
        if (equalStr.equals(midleDialogData[0])) {
            String filePath = ImageUtil.savePhotoToPhone(
                    BrowserLargeImageActivity.this, imageInfo);
            // An empty or null path from the save means failure; otherwise the toast shows where
            // the file was stored.
            if (TextUtils.isEmpty(filePath)) {
                ZallarixToast.show("保存失败");
            } else {
                ZallarixToast.show("已成功保存到" + filePath);
            }
        } else if (equalStr.equals(midleDialogData[1])) {
            tip(imageInfo);
        }
    }

    @Override
    protected void onDestroy() {
        // Recycled before super.onDestroy so the asset bitmap's memory is freed with the screen.
        if (defaultBitmap != null) {
            defaultBitmap.recycle();
        }
        super.onDestroy();
    }

    /**
     * 消息举报
     */
    private void tip(OnImageInfo imageInfo) {

    }

    /**
     * 是否用普通方式加载图片
     */
    @Override
    protected boolean isLoadImageByDefaultMethod() {
        return true;

    }
}

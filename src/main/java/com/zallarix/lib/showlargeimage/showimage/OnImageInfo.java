/*
 * Declares what an image item in the large-image viewer supplies: thumbnail, original, compressed
 * and cache-key URLs, real and display sizes, modification time, file size, id and display flags.
 * It also holds mutable download progress, show-original state and real size. Extending
 * Serializable means implementations must support Java serialization.
 */
package com.zallarix.lib.showlargeimage.showimage;

import java.io.Serializable;

/**
 * <p> 大图层图片item 取值接口 <p/>
 */

public interface OnImageInfo extends Serializable
{
    //缩略图url
    String getThumUrl();

    //原始图片url
    String getOriginalImageUrl();
    //压缩图url
    String getCompressImageUrl();
    //图片URL作为缓存的key
    String getCacheUrlKey();

    //图片的真实宽度
    int getRealWidth();

    int getRealHeight();

    //图片的修改时间
    long getDateModified();

    //大图的时候是否使用普通模式显示
    boolean isUseNormalImageView();

    //缩放时 是否相对于屏幕的左上角进行缩放
    boolean isScaleToTopLeft();

    //图片下载进度
    int getPercent();

    void setPercent(int percent);

    //图片下载进度的字符串表示
    String getPercentStr();

    void setPercentStr(String percent);

    //图片的宽度
    int getWidth();

    //图片的高度
    int getHeight();

    //是否显示原始view
    boolean isShowOriginalView();

    void setIsShowOriginalView(boolean isShowOriginalView);

    //图片文件大小
    long getFileSize();

    int getId();

    void setRealWidth(int realWidth);

    void setRealHeight(int realHeight);
}

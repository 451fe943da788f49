/*
 * Declares the three view operations that image display code calls on a view: setting a tag, a
 * long-click listener and a bitmap.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.graphics.Bitmap;
import android.view.View;

public interface ViewInterface {
    public void setTag(Object object);
    public void setOnLongClickListener(View.OnLongClickListener listener);
    public void setImageBitmap(Bitmap bitmap);
}

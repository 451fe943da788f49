/*
 * A checkbox subclass with the three standard view constructors. Its initResource override only
 * calls the base version, so it shows the same default selected and unselected photo icons as
 * BaseImageCheckBox.
 */
package com.renletra.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoSelectImageCheckBox extends BaseImageCheckBox {
    public PhotoSelectImageCheckBox(Context context) {
        super(context);
    }

    public PhotoSelectImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoSelectImageCheckBox(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initResource() {
        super.initResource();
    }
}

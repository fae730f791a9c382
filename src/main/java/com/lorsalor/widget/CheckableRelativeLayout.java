/*
 * Relative layout that reports a checked state and shows it by swapping its background.
 */
package com.lorsalor.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    /**
     * Each layout has its own drawable, as a drawable keeps the bounds and callback of one view.
     */
    private final Drawable checkedBackground = new ColorDrawable(0xFF005F5F);
    private boolean checked;

    public CheckableRelativeLayout(Context context) {
        super(context);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // Unchecking sets the background to null, so any background set elsewhere is gone after
        // the first toggle.
        setBackgroundDrawable(checked ? checkedBackground : null);
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}

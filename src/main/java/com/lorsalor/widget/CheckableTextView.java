/*
 * Text view that shows its checked state by placing a check colour behind whatever background it
 * was given. The overridden setBackgroundDrawable records the caller's background. setChecked goes
 * through super instead, so the recorded background survives toggling. Every constructor applies
 * the shared text style.
 */
package com.lorsalor.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.quabetra.DrawableRes;
import com.lorsalor.usb.TextViewStyler;

public class CheckableTextView extends TextView implements Checkable {
    private boolean checked;
    private Drawable background;

    public CheckableTextView(Context context) {
        super(context);
        TextViewStyler.applyStyle(this);
    }

    public CheckableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewStyler.applyStyle(this);
    }

    public CheckableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TextViewStyler.applyStyle(this);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        super.setBackgroundDrawable(d);
        this.background = d;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // When unchecking, this recorded background is what gets restored.
        Drawable background = this.background;
        if (checked) {
            final Resources resources = getContext().getResources();
            // LayerDrawable draws its first layer lowest, so the check colour sits beneath the
            // recorded background. With no background recorded, the colour alone is used.
            background = resources.getDrawable(DrawableRes.checkColor);
            if (this.background != null) {
                background = new LayerDrawable(new Drawable[]{background, this.background});
            }
        }
        // Setting a background can replace padding with the drawable's own, so padding is saved
        // here and restored afterwards.
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        super.setBackgroundDrawable(background);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        invalidate();
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}

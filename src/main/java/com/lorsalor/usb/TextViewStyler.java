/*
 * Gives a text view a fixed two-line height and a shared text appearance; CheckableTextView calls
 * it from every constructor.
 */
package com.lorsalor.usb;

import android.widget.TextView;

import com.quabetra.StyleRes;

/**
 * Applies the common text style to a TextView.
 */
public class TextViewStyler {

    private static int DEFAULT_VALUE = Integer.MIN_VALUE;

    public static void applyStyle(final TextView view) {
        view.setLines(2);
        view.setTextAppearance(view.getContext(), StyleRes.NormalText);
    }
}

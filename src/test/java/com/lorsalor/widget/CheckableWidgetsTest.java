/*
 * Checks the two checkable widgets. CheckableTextView stacks the check colour beneath its own
 * background while checked and restores that background afterwards, keeping the padding set on the
 * view. CheckableRelativeLayout shows a fixed colour when checked and no background otherwise.
 */
package com.lorsalor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.quabetra.DrawableRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckableWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private int checkColor() {
        return ((ColorDrawable) context.getResources().getDrawable(DrawableRes.checkColor)).getColor();
    }

    @Test
    public void checkableTextViewLaysTheCheckColourBeneathItsBackground() {
        CheckableTextView view = new CheckableTextView(context);
        assertEquals(2, view.getMaxLines());
        // Text size 16 is in sp, so in pixels it is 16 times scaledDensity.
        assertEquals(16 * context.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01f);
        ShapeDrawable background = new ShapeDrawable();
        // The background has padding 9 of its own, so the later checks show that the view keeps 1,
        // 2, 3 and 4 instead.
        background.setPadding(9, 9, 9, 9);
        view.setBackgroundDrawable(background);
        view.setPadding(1, 2, 3, 4);

        view.setChecked(true);
        LayerDrawable layers = (LayerDrawable) view.getBackground();
        assertEquals(checkColor(), ((ColorDrawable) layers.getDrawable(0)).getColor());
        // Layer 0 is the check colour and layer 1 the original background, so the colour lies
        // beneath it.
        assertSame(background, layers.getDrawable(1));
        assertEquals(1, view.getPaddingLeft());
        assertEquals(2, view.getPaddingTop());
        assertEquals(3, view.getPaddingRight());
        assertEquals(4, view.getPaddingBottom());

        view.toggle();
        assertFalse(view.isChecked());
        assertSame(background, view.getBackground());
        // Unchecking gives back the very same background, and the padding still holds.
        assertEquals(4, view.getPaddingBottom());

        CheckableTextView bare = new CheckableTextView(context);
        bare.toggle();
        assertTrue(bare.isChecked());
        // With no background of its own, a checked view shows the check colour alone and not a
        // layer stack.
        assertEquals(checkColor(), ((ColorDrawable) bare.getBackground()).getColor());
    }

    @Test
    public void checkableRelativeLayoutSwapsItsBackground() {
        CheckableRelativeLayout layout = new CheckableRelativeLayout(context);
        layout.toggle();
        assertTrue(layout.isChecked());
        assertEquals(0xFF005F5F, ((ColorDrawable) layout.getBackground()).getColor());
        layout.setChecked(false);
        // Unchecking removes the background entirely rather than falling back to another one.
        assertNull(layout.getBackground());

        // Another checked row keeps its own background, still tied to it when this one unchecks.
        CheckableRelativeLayout other = new CheckableRelativeLayout(context);
        layout.setChecked(true);
        other.setChecked(true);
        layout.setChecked(false);
        assertSame(other, other.getBackground().getCallback());
    }
}

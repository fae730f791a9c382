package com.lorsalor.otgtroubleshooter;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test: runs the launcher activity as a phone with USB host support would,
 * presses the alert's OK and prints the texts on the screen. Run it with -Dtest=ShowScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen {
    @Rule
    public final Phone phone = new Phone();

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void show() {
        Phone.usbHost();
        OTGTroubleshooterActivity activity = phone.launch();
        System.out.println("Alert: " + shadowOf(Phone.alert()).getMessage());
        Phone.pressOk();
        print(activity.findViewById(android.R.id.content));
    }
}

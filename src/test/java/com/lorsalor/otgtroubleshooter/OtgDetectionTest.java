/*
 * Checks the texts, colours, icons and help pages the screen shows as hubs and devices appear in
 * the sysfs tree and in UsbManager's list after the alert's OK. Every test turns on USB host
 * support first. The spanAt and helpPage helpers read the styling and the linked page of the
 * current case. waitFor polls the views because the scanner posts its results from its own thread.
 */
package com.lorsalor.otgtroubleshooter;

import static com.lorsalor.otgtroubleshooter.Phone.image;
import static com.lorsalor.otgtroubleshooter.Phone.list;
import static com.lorsalor.otgtroubleshooter.Phone.plug;
import static com.lorsalor.otgtroubleshooter.Phone.pressOk;
import static com.lorsalor.otgtroubleshooter.Phone.text;
import static com.lorsalor.otgtroubleshooter.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.lorsalor.otgtroubshooter.R;
import com.quabetra.StringRes;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/**
 * What the screen says as the scanner sees hubs and devices come and go, after the alert's OK.
 */
@RunWith(RobolectricTestRunner.class)
public class OtgDetectionTest {
    @Rule
    public final Phone phone = new Phone();

    @Before
    public void usbHost() {
        Phone.usbHost();
    }

    /**
     * Finds the one span of the given kind over the first occurrence of part in the text area; it
     * fails if the part is absent or if zero or several spans cover it.
     */
    private static <T> T spanAt(Activity activity, String part, Class<T> kind) {
        Spanned info = (Spanned) ((TextView) activity.findViewById(R.id.otgTextArea)).getText();
        int start = info.toString().indexOf(part);
        assertTrue(part, start >= 0);
        T[] spans = info.getSpans(start, start + part.length(), kind);
        assertEquals(1, spans.length);
        return spans[0];
    }

    private static String helpPage(Activity activity) {
        activity.findViewById(R.id.otgMoreHelp).performClick();
        // Clicks help and returns only the path of the started view intent, so the help site's
        // host is left out of every check.
        return shadowOf(activity).getNextStartedActivity().getData().getPath();
    }

    @Test
    public void aHubThatTheBaselineLackedMeansOtgDetected() throws Exception {
        OTGTroubleshooterActivity activity = phone.launch();
        pressOk();
        // No hubs at the baseline and none now give OTG not detected, shown with the delete icon.
        assertTrue(text(activity, R.id.otgTextArea).endsWith("USB Hubs: 0"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otgDetectedText).getVisibility());
        assertEquals(android.R.drawable.ic_delete, image(activity, R.id.otgDetectedImage));
        assertEquals("/2013/08/no-otg-detected.html", helpPage(activity));

        // Only interface folders count: not the bus's own usb1, nor a device folder.
        plug("usb1", "bInterfaceClass", "09");
        plug("1-1", "bInterfaceClass", "09");
        plug("1-0:1.0", "bInterfaceClass", "09");
        plug("1-1.2:1.0", "bInterfaceClass", "09");
        waitFor(activity, R.id.otgTextArea, "USB Hubs: 2");
        assertEquals(R.drawable.btn_check_on_holo_dark, image(activity, R.id.otgDetectedImage));
        // Once OTG is seen, the help case moves on to no device detected in Linux.
        assertEquals("/2013/08/no-device-detected-in-linux.html", helpPage(activity));
    }

    @Test
    public void unchangedHubsOnADeviceOfKnownHubCountWarnWhenTheBaselineDiffers() throws Exception {
        // Setting the hardware code to grouper makes the hub count known, so two hubs already
        // present at OK give a yellow mismatch warning formatted with 1 and 2; OTG still reads not
        // detected.
        ShadowBuild.setHardware("grouper");
        plug("1-0:1.0", "bInterfaceClass", "09");
        plug("2-0:1.0", "bInterfaceClass", "09");
        OTGTroubleshooterActivity activity = phone.launch();
        pressOk();
        String warning = activity.getString(StringRes.otgInitialHubMismatch, 1, 2);
        assertTrue(text(activity, R.id.otgTextArea).endsWith("USB Hubs: 2\n" + warning));
        assertEquals(Color.YELLOW, spanAt(activity, warning, ForegroundColorSpan.class).getForegroundColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otgDetectedText).getVisibility());
        assertEquals(android.R.drawable.ic_delete, image(activity, R.id.otgDetectedImage));
    }

    @Test
    public void unknownHubCountHidesTheRowAndFewerHubsSaySo() throws Exception {
        plug("1-0:1.0", "bInterfaceClass", "09");
        plug("2-0:1.0", "bInterfaceClass", "09");
        OTGTroubleshooterActivity activity = phone.launch();
        pressOk();
        // With no known hub count, unchanged hubs say nothing about OTG, so the detected text and
        // icon are gone rather than showing a cross.
        assertTrue(text(activity, R.id.otgTextArea).endsWith("USB Hubs: 2"));
        assertEquals(View.GONE, activity.findViewById(R.id.otgDetectedText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.otgDetectedImage).getVisibility());

        Phone.unplug("2-0:1.0");
        String info = waitFor(activity, R.id.otgTextArea, "USB Hubs: 1");
        // Losing one of the two baseline hubs appends the fewer hubs message, and the row stays
        // hidden.
        assertTrue(info.endsWith(activity.getString(StringRes.otgFewerHubsDetected)));
        assertEquals(View.GONE, activity.findViewById(R.id.otgDetectedText).getVisibility());
    }

    @Test
    public void aMassStorageDeviceSeenByLinuxAndAndroidIsAllOk() throws Exception {
        // The device is listed in UsbManager before launch and its sysfs folders are plugged after
        // OK, so both rows can name mass storage.
        list(0x0781, 0x5567, UsbConstants.USB_CLASS_MASS_STORAGE);
        OTGTroubleshooterActivity activity = phone.launch();
        pressOk();
        plug("1-0:1.0", "bInterfaceClass", "09");
        plug("1-1", "idVendor", "0781", "idProduct", "5567", "manufacturer", "Acme", "product", "Flash Stick");
        plug("1-1:1.0", "bInterfaceClass", "08");
        String allOk = activity.getString(StringRes.otgAllOk);
        String info = waitFor(activity, R.id.otgTextArea, allOk);
        assertEquals("Linux device: mass storage", text(activity, R.id.otgLinuxDeviceText));
        assertEquals("Android device: mass storage", text(activity, R.id.otgAndroidDeviceText));
        assertEquals(R.drawable.btn_check_on_holo_dark, image(activity, R.id.otgAndroidDeviceImage));
        // The lines run as hub count, the device's manufacturer and product, the green all-ok
        // line, then a bold Compatible heading.
        assertTrue(info.contains("USB Hubs: 1\nAcme Flash Stick\n" + allOk + "\nCompatible: "));
        assertEquals(Color.GREEN, spanAt(activity, allOk, ForegroundColorSpan.class).getForegroundColor());
        assertEquals(Typeface.BOLD, spanAt(activity, "Compatible:", StyleSpan.class).getStyle());

        activity.findViewById(R.id.otgMoreHelp).performClick();
        // With everything working there is no help page, so the click starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStillImageDeviceMissingFromAndroidGetsTheDeviceMessageUntilListed() throws Exception {
        OTGTroubleshooterActivity activity = phone.launch();
        pressOk();
        plug("1-0:1.0", "bInterfaceClass", "09");
        // Without manufacturer or product files the device is named by its hex ids without leading
        // zeros, so 04a9 and 3218 show as 4a9.3218.
        plug("1-1", "idVendor", "04a9", "idProduct", "3218");
        plug("1-1:1.0", "bInterfaceClass", "06");
        String message = activity.getString(StringRes.otgAndroidCddUsbHostCompliance);
        // Seen by Linux but absent from UsbManager, a still image device gets the red compliance
        // message and its help page.
        String info = waitFor(activity, R.id.otgTextArea, message);
        assertTrue(info.endsWith("USB Hubs: 1\n4a9.3218\n" + message));
        assertEquals(Color.RED, spanAt(activity, message, ForegroundColorSpan.class).getForegroundColor());
        assertEquals("Linux device: still image", text(activity, R.id.otgLinuxDeviceText));
        assertEquals("Android device: no", text(activity, R.id.otgAndroidDeviceText));
        assertEquals("/2013/08/possible-android-cdd-compliance-issue.html", helpPage(activity));

        // Listing the device while the screen runs is picked up by a later scan, which replaces
        // the message with all ok and the gallery line.
        list(0x04a9, 0x3218, UsbConstants.USB_CLASS_STILL_IMAGE);
        String gallery = activity.getString(R.string.galleryCompatible);
        info = waitFor(activity, R.id.otgTextArea, gallery);
        assertTrue(info.endsWith("4a9.3218\n" + activity.getString(StringRes.otgAllOk) + "\n" + gallery));
        assertEquals("Android device: still image", text(activity, R.id.otgAndroidDeviceText));
    }

    @Test
    public void withNoNewInterfaceAListedDeviceOfKnownClassFillsTheAndroidRowAlone() throws Exception {
        list(0x0781, 0x5567, UsbConstants.USB_CLASS_MASS_STORAGE);
        OTGTroubleshooterActivity activity = phone.launch();
        pressOk();
        plug("1-0:1.0", "bInterfaceClass", "09");
        // A hub alone gives no Linux device, yet the listed mass storage device still fills the
        // Android row, without the all-ok line.
        waitFor(activity, R.id.otgAndroidDeviceText, "Android device: mass storage");
        assertEquals("Linux device: no", text(activity, R.id.otgLinuxDeviceText));
        assertFalse(text(activity, R.id.otgTextArea).contains(activity.getString(StringRes.otgAllOk)));
    }
}

/*
 * Drives the launcher activity through the Phone rule. It covers what the screen shows at once
 * without USB host support, the alert that must be confirmed before monitoring, the help button's
 * click and long press, and how reset, pause, resume and destroy act on the single SystemScanner
 * thread. Tests that need monitoring call Phone.usbHost before launch and pressOk after it, since
 * the hub count and the scanner appear only after the alert's OK.
 */
package com.lorsalor.otgtroubleshooter;

import static com.lorsalor.otgtroubleshooter.Phone.alert;
import static com.lorsalor.otgtroubleshooter.Phone.image;
import static com.lorsalor.otgtroubleshooter.Phone.plug;
import static com.lorsalor.otgtroubleshooter.Phone.pressOk;
import static com.lorsalor.otgtroubleshooter.Phone.scanners;
import static com.lorsalor.otgtroubleshooter.Phone.text;
import static com.lorsalor.otgtroubleshooter.Phone.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.lorsalor.otgtroubshooter.R;
import com.quabetra.StringRes;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class OTGTroubleshooterActivityTest {
    @Rule
    public final Phone phone = new Phone();

    @Test
    public void withoutUsbHostTheScreenSaysNoDeviceAtOnce() {
        OTGTroubleshooterActivity activity = phone.launch();
        assertNull(alert());
        // Without the feature no alert appears, both rows read no and no scanner thread exists;
        // the text area holds only the Build device and hardware codes.
        assertEquals("Device code: " + Build.DEVICE + " Hardware: " + Build.HARDWARE, text(activity, R.id.otgTextArea));
        assertEquals("Linux device: no", text(activity, R.id.otgLinuxDeviceText));
        assertEquals("Android device: no", text(activity, R.id.otgAndroidDeviceText));
        assertEquals(0, scanners().length);
    }

    @Test
    public void withUsbHostTheAlertStartsMonitoring() {
        Phone.usbHost();
        OTGTroubleshooterActivity activity = phone.launch();
        assertEquals(R.drawable.btn_check_on_holo_dark, image(activity, R.id.otgUsbHostImage));
        assertTrue(alert().isShowing());
        // The alert cannot be cancelled, so OK is the only way on; until then the connect prompt
        // stays invisible.
        assertFalse(shadowOf(alert()).isCancelable());
        assertEquals(activity.getString(StringRes.otgPleaseDisconnectOtg), shadowOf(alert()).getMessage().toString());
        View connectText = activity.findViewById(R.id.otgConnectOtg);
        assertEquals(View.INVISIBLE, connectText.getVisibility());

        pressOk();
        // OK reveals the prompt with an animation, appends the hub count of the empty bus and
        // starts exactly one scanner.
        assertEquals(View.VISIBLE, connectText.getVisibility());
        assertNotNull(connectText.getAnimation());
        assertTrue(text(activity, R.id.otgTextArea).endsWith("\nUSB Hubs: 0"));
        assertEquals(1, scanners().length);
    }

    @Test
    public void moreHelpOpensTheCurrentCaseOrToastsWithoutBrowser() {
        OTGTroubleshooterActivity activity = phone.launch();
        activity.findViewById(R.id.otgMoreHelp).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Before any OK the case is no USB host support, so the view intent carries that page.
        assertEquals(Uri.parse("http://help.example/2013/08/no-usb-host-support.html"), intent.getData());

        // With checkActivities on, intents only start activities that resolve, so with no browser
        // nothing starts and the noBrowser toast shows instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.otgMoreHelp).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(StringRes.noBrowser), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnMoreHelpMailsAScreenshot() throws Exception {
        OTGTroubleshooterActivity activity = phone.launch();
        // A true result means the long press was consumed; the screenshot is written as
        // screenshot.png in the external cache dir and sent as EXTRA_STREAM.
        assertTrue(activity.findViewById(R.id.otgMoreHelp).performLongClick());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        File file = new File(activity.getExternalCacheDir(), "screenshot.png");
        assertEquals(Uri.fromFile(file), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        byte[] signature = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(signature);
        }
        // The first four bytes must be the PNG signature, so a real image was written and not an
        // empty file.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, signature);
    }

    @Test
    public void resetShowsTheAlertAndStartsAfreshWithANewBaseline() throws Exception {
        Phone.usbHost();
        OTGTroubleshooterActivity activity = phone.launch();
        pressOk();
        plug("1-0:1.0", "bInterfaceClass", "09");
        waitFor(activity, R.id.otgTextArea, "USB Hubs: 1");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otgDetectedText).getVisibility());

        // Reset is reached as the second child of the help button's parent, so reordering that row
        // breaks this check.
        View reset = ((ViewGroup) activity.findViewById(R.id.otgMoreHelp).getParent()).getChildAt(1);
        reset.performClick();
        // Reset hides the prompt and shows the alert again, as launch did, so the next OK takes a
        // fresh baseline.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.otgConnectOtg).getVisibility());
        assertTrue(alert().isShowing());

        pressOk();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.otgConnectOtg).getVisibility());
        // The hub is now in the baseline, so on this device of unknown hub count OTG is unknown.
        assertEquals(View.GONE, activity.findViewById(R.id.otgDetectedText).getVisibility());
        Phone.unplug("1-0:1.0");
        // The count still follows the bus, so the scanner kept running across the reset.
        waitFor(activity, R.id.otgTextArea, "USB Hubs: 0");
    }

    @Test
    public void monitoringGoesOnAfterPauseAndResumeAndEndsOnDestroy() throws Exception {
        Phone.usbHost();
        OTGTroubleshooterActivity activity = phone.launch();
        pressOk();
        // Pausing and resuming must keep the one scanner working, since the later plug is still
        // seen.
        phone.controller.pause().resume();
        // Gives the scanner time for the pass that resume asks for, before the hub comes.
        Thread.sleep(200);
        plug("1-0:1.0", "bInterfaceClass", "09");
        waitFor(activity, R.id.otgTextArea, "USB Hubs: 1");
        assertEquals(R.drawable.btn_check_on_holo_dark, image(activity, R.id.otgDetectedImage));

        Thread scanner = scanners()[0];
        // Destroy must end the scanner; controller is cleared so Phone.after does not destroy the
        // activity a second time.
        phone.controller.pause().stop().destroy();
        phone.controller = null;
        scanner.join(2000);
        assertFalse(scanner.isAlive());
    }
}

/*
 * Works as a JUnit rule. before empties the bus folder, and after destroys any launched activity
 * and waits for the SystemScanner threads. The static helpers write or remove sysfs folders, add
 * devices through UsbManager's shadow and read views. waitFor drains the main looper while the
 * scanner thread works.
 */
package com.lorsalor.otgtroubleshooter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalor.otgtroubshooter.R;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The phone's side for the screen tests: the activity, USB host support, the alert, the screen's
 * texts, and the USB bus at the fixed sysfs path that stubs/usb-sysfs makes writable. Each test
 * starts with an empty bus and ends with its activity destroyed, so that its scanner thread ends.
 */
final class Phone extends ExternalResource {
    /**
     * This is the real sysfs path the app reads, so before fails at once when it is not writable.
     */
    static final File DEVICES = new File("/sys/bus/usb/devices");
    /**
     * Set by launch; a test that destroys the activity itself clears it, so after acts only on an
     * activity still alive.
     */
    ActivityController<OTGTroubleshooterActivity> controller;

    @Override
    protected void before() {
        if (!DEVICES.canWrite()) fail("run under stubs/usb-sysfs, which makes " + DEVICES + " writable");
        for (File dir : DEVICES.listFiles()) {
            // Folders left by an earlier test are removed, so each baseline starts empty.
            unplug(dir.getName());
        }
    }

    @Override
    protected void after() {
        if (controller != null) controller.pause().stop().destroy();
        for (Thread scanner : scanners()) {
            try {
                // Waits up to two seconds for each thread and goes on even if one is still
                // running.
                scanner.join(2000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Thread[] scanners() {
        // Finds scanners by thread name across the whole JVM, so a thread left over from an
        // earlier test is counted too.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("SystemScanner")).toArray(Thread[]::new);
    }

    OTGTroubleshooterActivity launch() {
        // setup runs create, start and resume, so with USB host the alert is already showing when
        // this returns.
        controller = Robolectric.buildActivity(OTGTroubleshooterActivity.class).setup();
        return controller.get();
    }

    static void usbHost() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
    }

    /** Writes a sysfs folder beside the bus and moves it in whole, as the kernel shows it. */
    static void plug(String name, String... attributeValues) throws IOException {
        // The folder is built beside devices and then renamed into it, so a scan never sees it
        // half written.
        File dir = new File(DEVICES.getParentFile(), name);
        dir.mkdir();
        for (int i = 0; i < attributeValues.length; i += 2) {
            try (FileWriter out = new FileWriter(new File(dir, attributeValues[i]))) {
                // Names and values alternate in the arguments, and each value gets a trailing
                // newline.
                out.write(attributeValues[i + 1] + "\n");
            }
        }
        if (!dir.renameTo(new File(DEVICES, name))) fail("cannot plug " + name);
    }

    static void unplug(String name) {
        File dir = new File(DEVICES, name);
        // Only files directly inside are deleted, which suffices for the flat folders plug writes.
        for (File file : dir.listFiles()) file.delete();
        dir.delete();
    }

    /** Lists a device with one interface of the given class in UsbManager's device list. */
    static void list(int vendorId, int productId, int interfaceClass) {
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new UsbInterface[]{new UsbInterface(0, 0, "iface", interfaceClass, 0, 0)});
        // Builds the device with one configuration holding one interface of the given class; its
        // serial reader returns null.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0,
                null, null, "1.0", new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return null;
                    }
                });
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Passing true also grants permission for the device.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
    }

    static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pressOk() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the click posted before the test reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static int image(Activity activity, int id) {
        // Compares icons by the resource id each drawable was created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Runs the scanner's posts until the view's text holds the part, for five seconds at most. */
    static String waitFor(Activity activity, int id, String part) throws InterruptedException {
        // 100 rounds with 50 ms sleeps give the five seconds; each round first runs posted
        // main-thread work, since the scanner's updates reach the views only there.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String shown = text(activity, id);
            if (shown.contains(part)) return shown;
            Thread.sleep(50);
        }
        throw new AssertionError("no \"" + part + "\" in: " + text(activity, id));
    }
}

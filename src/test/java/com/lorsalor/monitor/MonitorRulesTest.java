/*
 * Checks two rules of the monitor package: reading a sysfs class code into a UsbDeviceClass, and
 * choosing a device message together with the help page it links to.
 */
package com.lorsalor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quabetra.StringRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class MonitorRulesTest {
    @Test
    public void classBytesGiveTheirClassOrNone() {
        assertEquals(UsbDeviceClass.HUB, UsbDeviceClass.fromClassBytes("09".getBytes()));
        assertEquals(UsbDeviceClass.MASS_STORAGE, UsbDeviceClass.fromClassBytes("08".getBytes()));
        assertEquals(UsbDeviceClass.STILL_IMAGE, UsbDeviceClass.fromClassBytes("06".getBytes()));
        // Class 03 belongs to none of the constants, so the lookup gives null rather than UNKNOWN,
        // whose code is Integer.MIN_VALUE.
        assertNull(UsbDeviceClass.fromClassBytes("03".getBytes()));
    }

    @Test
    public void theDeviceMessageAndItsHelpPageFollowTheDeviceAndBrand() {
        Context context = RuntimeEnvironment.getApplication();
        TroubleshooterLink link = new TroubleshooterLink();
        ShadowBuild.setBrand("google");
        ShadowBuild.setDevice("tilapia");
        // Choosing the message also records the case in the link, so buildUrl is checked right
        // after each call.
        assertEquals(context.getString(StringRes.otgNexus7MobileRestricted), OtgStatusView.getDeviceMessage(link, context));
        assertEquals("http://help.example/2013/08/nexus-7-mobile-3g-restricted-device.html", link.buildUrl());

        // The brand stays google and only the device code changes, which is enough to switch both
        // the message and the page.
        ShadowBuild.setDevice("grouper");
        assertEquals(context.getString(StringRes.otgAndroid43Issue58277), OtgStatusView.getDeviceMessage(link, context));
        assertEquals("http://help.example/2013/08/android-43-issue-58277.html", link.buildUrl());
    }
}

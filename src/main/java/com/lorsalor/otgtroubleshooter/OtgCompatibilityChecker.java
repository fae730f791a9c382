/*
 * Adds app-specific compatibility notes to the base status list. After the inherited OK statuses,
 * mass-storage devices get an HTML-formatted note and still-image devices get a plain one. Other
 * classes add nothing.
 */
package com.lorsalor.otgtroubleshooter;

import android.content.Context;
import android.text.Html;

import com.lorsalor.monitor.TroubleshooterLink;
import com.lorsalor.monitor.UsbDeviceClass;
import com.lorsalor.otgtroubshooter.R;

import java.util.List;

public class OtgCompatibilityChecker extends TroubleshooterLink {

    @Override
    protected void addOkStatus(final Context context, final List statusList, final UsbDeviceClass usbClass) {
        super.addOkStatus(context, statusList, usbClass);
        if (usbClass == UsbDeviceClass.MASS_STORAGE) {
            // Html.fromHtml returns styled text, so the list holds a mix of Spanned and String
            // entries.
            statusList.add(Html.fromHtml(context.getString(R.string.lorsalorUsbCompatible)));
        } else if (usbClass == UsbDeviceClass.STILL_IMAGE) {
            statusList.add(context.getString(R.string.galleryCompatible));
        }
    }
}

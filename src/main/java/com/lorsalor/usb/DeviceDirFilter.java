/*
 * Accepts only directories whose names hold no ':', the USB device entries; interface entries are
 * named device:config.interface.
 */
package com.lorsalor.usb;

import java.io.File;
import java.io.FileFilter;

final class DeviceDirFilter implements FileFilter {
    @Override
    public boolean accept(final File pathname) {
        return pathname.isDirectory() && pathname.getName().indexOf(':') < 0;
    }
}

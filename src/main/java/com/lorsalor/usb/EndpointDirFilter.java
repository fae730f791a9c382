/*
 * Accepts only directories whose names start with ep_, the prefix sysfs gives endpoint entries.
 */
package com.lorsalor.usb;

import java.io.File;
import java.io.FileFilter;

final class EndpointDirFilter implements FileFilter {
    @Override
    public boolean accept(final File pathname) {
        return pathname.isDirectory() && pathname.getName().startsWith("ep_");
    }
}

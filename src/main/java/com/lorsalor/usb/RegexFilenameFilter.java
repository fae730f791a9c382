/*
 * Filename filter that accepts any name containing a match for the compiled pattern.
 */
package com.lorsalor.usb;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public class RegexFilenameFilter implements FilenameFilter {
    private final Pattern pattern;

    public RegexFilenameFilter(final String regex) {
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public boolean accept(final File dir, final String filename) {
        // find() matches anywhere in the name, so "usb" accepts "usb1"; use ^ and $ to require
        // whole names.
        return pattern.matcher(filename).find();
    }
}

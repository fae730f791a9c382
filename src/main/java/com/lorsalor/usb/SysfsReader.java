/*
 * Reads small attribute files from one sysfs directory and returns them as text or integers. Every
 * call on an instance reuses the same 32-byte buffer, so content longer than that is cut off.
 */
package com.lorsalor.usb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SysfsReader {
    private final File dir;
    private final byte[] buffer;

    public SysfsReader(final File dir) {
        this.buffer = new byte[32];
        this.dir = dir;
    }

    public int readInt(final String file, final int base) throws IOException {
        final String value = readString(file);
        // Integer.MIN_VALUE marks a missing, empty or unparsable value. For example, base 16 turns
        // "1a" into 26, while "zz" gives MIN_VALUE.
        int number = Integer.MIN_VALUE;
        try {
            number = Integer.parseInt(value, base);
        } catch (NumberFormatException e) {
        }
        return number;
    }

    public String readString(final String file) throws IOException {
        final File filePath = new File(dir, file);
        FileInputStream input;
        try {
            input = new FileInputStream(filePath);
            final int len;
            try {
                len = input.read(buffer);
            } finally {
                input.close();
            }
            if (len > 0) {
                // Only FileNotFoundException is swallowed and yields null; other I/O errors reach
                // the caller. An empty file, where read returns -1, also yields null.
                final int newLen = buffer[len - 1] == '\n' ? len - 1 : len;
                return new String(buffer, 0, newLen).trim();
            }
        } catch (FileNotFoundException fnfe) {
        }
        return null;
    }

    public int readDecimal(final String file) throws IOException {
        return readInt(file, 10);
    }

    public int readHex(final String file) throws IOException {
        return readInt(file, 16);
    }
}

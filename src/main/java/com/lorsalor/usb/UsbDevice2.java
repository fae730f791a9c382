/*
 * Snapshot of one USB device taken from its sysfs directory. The constructor reads the descriptor
 * attributes once, through SysfsReader, into final fields. getDescription and toString turn those
 * fields into a display name. Numeric fields hold Integer.MIN_VALUE when an attribute is absent or
 * unreadable, and string fields hold null.
 */
package com.lorsalor.usb;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class UsbDevice2 {
    private static final FileFilter DEVICE_FILTER;
    private static final File DEVICES_DIR;
    public final File directory;
    public final String manufacturer;
    public final String product;
    public final int deviceClass;
    public final int deviceSubClass;
    public final int deviceProtocol;
    public final int vendorId;
    public final int productId;
    public final UsbInterface2[] interfaces;

    static {
        DEVICES_DIR = new File("/sys/bus/usb/devices");
        DEVICE_FILTER = new DeviceDirFilter();
    }

    protected UsbDevice2(final File dir) throws IOException {
        this.directory = dir;
        final SysfsReader reader = new SysfsReader(dir);
        this.manufacturer = reader.readString("manufacturer");
        this.product = reader.readString("product");
        this.deviceClass = reader.readHex("bDeviceClass");
        this.deviceSubClass = reader.readHex("bDeviceSubClass");
        this.deviceProtocol = reader.readHex("bDeviceProtocol");
        this.vendorId = reader.readHex("idVendor");
        this.productId = reader.readHex("idProduct");
        final int numInterfaces = reader.readDecimal("bNumInterfaces");
        // A failed bNumInterfaces read gives MIN_VALUE, which is clamped here to an empty array.
        // The array is only allocated and its slots stay null.
        this.interfaces = new UsbInterface2[(numInterfaces < 0) ? 0 : numInterfaces];
    }

    public String getDescription() {
        final StringBuilder description = new StringBuilder();
        if (manufacturer != null) {
            description.append(manufacturer);
            description.append(' ');
        }
        if (product != null) {
            description.append(product);
        }
        // When neither name is present the method returns null rather than an empty string, which
        // lets toString fall back.
        if (description.length() == 0) {
            return null;
        }
        return description.toString();
    }

    @Override
    public String toString() {
        final String description = getDescription();
        if (description == null) {
            // Fallback form is vendor.product in lowercase hex: vendorId 0x1234 and productId 0xab
            // give "1234.ab".
            return Integer.toHexString(vendorId) + '.' + Integer.toHexString(productId);
        }
        return description;
    }
}

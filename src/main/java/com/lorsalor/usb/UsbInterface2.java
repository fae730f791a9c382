/*
 * Reads one USB interface's descriptor attributes from its sysfs directory and can build the
 * UsbDevice2 it belongs to.
 */
package com.lorsalor.usb;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class UsbInterface2 {
    private final static FileFilter FILTER = new EndpointDirFilter();
    private final File directory;
    public final int interfaceClass;
    public final int interfaceSubClass;
    public final int interfaceProtocol;
    public final int interfaceNumber;
    public final UsbEndpoint[] endpoints;

    public UsbInterface2(final File dir) throws IOException {
        this.directory = dir;
        final SysfsReader reader = new SysfsReader(dir);
        this.interfaceClass = reader.readHex("bInterfaceClass");
        this.interfaceSubClass = reader.readHex("bInterfaceSubClass");
        this.interfaceProtocol = reader.readHex("bInterfaceProtocol");
        this.interfaceNumber = reader.readHex("bInterfaceNumber");
        final int numEndpoints = reader.readHex("bNumEndpoints");
        // Only the MIN_VALUE failure marker maps to zero endpoints; the array slots are left null.
        this.endpoints = new UsbEndpoint[numEndpoints == Integer.MIN_VALUE ? 0 : numEndpoints];
    }

    public UsbDevice2 getParentDevice() throws IOException {
        final String interfaceName = directory.getName();
        // Interface directories are named device:config.interface, so the text before the first
        // colon names the sibling device directory. For example, "1-1:1.0" gives "1-1". With no
        // colon, or a colon at index 0, the method returns null.
        final int colon = interfaceName.indexOf(':');
        if (colon > 0) {
            final File devDir = new File(directory.getParentFile(),
                    interfaceName.substring(0, colon));
            return new UsbDevice2(devDir);
        }
        return null;
    }
}

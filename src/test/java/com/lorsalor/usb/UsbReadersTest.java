/*
 * Checks the sysfs readers on a temporary folder. SysfsReader must parse text, hex and decimal
 * values and mark missing ones. UsbInterface2 must find its device folder, which names itself or
 * falls back to its ids.
 */
package com.lorsalor.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class UsbReadersTest {
    @Rule
    public final TemporaryFolder devices = new TemporaryFolder();

    /**
     * Values are written exactly as given, so each case chooses its own trailing newline or
     * spaces.
     */
    private File folder(String name, String... attributeValues) throws IOException {
        File dir = devices.newFolder(name);
        for (int i = 0; i < attributeValues.length; i += 2) {
            try (FileWriter out = new FileWriter(new File(dir, attributeValues[i]))) {
                out.write(attributeValues[i + 1]);
            }
        }
        return dir;
    }

    @Test
    public void sysfsReaderReadsTextHexAndDecimalAndMarksMissingValues() throws IOException {
        SysfsReader reader = new SysfsReader(folder("1-1", "product", "Flash Stick\n", "idVendor", "0781\n",
                "bNumInterfaces", " 2\n", "serial", "", "idProduct", "zz\n"));
        assertEquals("Flash Stick", reader.readString("product"));
        assertEquals(0x781, reader.readHex("idVendor"));
        assertEquals(2, reader.readDecimal("bNumInterfaces"));
        // An empty file reads as null like a missing one; the number reads give Integer.MIN_VALUE
        // for a missing file and for text that is not hex.
        assertNull(reader.readString("serial"));
        assertNull(reader.readString("missing"));
        assertEquals(Integer.MIN_VALUE, reader.readHex("missing"));
        assertEquals(Integer.MIN_VALUE, reader.readHex("idProduct"));
    }

    @Test
    public void anInterfaceFindsItsDeviceWhichNamesItselfOrFallsBackToItsIds() throws IOException {
        folder("1-1", "idVendor", "1234\n", "idProduct", "00ab\n", "product", "Stick\n");
        UsbInterface2 iface = new UsbInterface2(folder("1-1:1.0", "bInterfaceClass", "08\n"));
        assertEquals(8, iface.interfaceClass);
        UsbDevice2 device = iface.getParentDevice();
        // The device folder is the interface name up to ':', here 1-1 from 1-1:1.0, in the same
        // parent folder.
        assertEquals(new File(devices.getRoot(), "1-1"), device.directory);
        assertEquals("Stick", device.toString());

        folder("1-2", "idVendor", "1234\n", "idProduct", "00ab\n");
        assertEquals("1234.ab", new UsbInterface2(folder("1-2:1.0")).getParentDevice().toString());
        // A folder named with no ':', such as usb1, gives no parent device.
        assertNull(new UsbInterface2(folder("usb1")).getParentDevice());
    }
}

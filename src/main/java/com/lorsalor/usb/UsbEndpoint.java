/*
 * Carries no fields or behaviour; UsbInterface2 only allocates arrays of it.
 */
package com.lorsalor.usb;

public class UsbEndpoint {
}

package com.lorsalor.monitor;

import android.hardware.usb.UsbConstants;

import com.quabetra.StringRes;

/**
 * USB device classes that the troubleshooter tells apart, by their USB class code
 */
public enum UsbDeviceClass {
  // Integer.MIN_VALUE, as SysfsReader marks a missing value, matches no class code.
  UNKNOWN(Integer.MIN_VALUE, StringRes.no),
  HUB(UsbConstants.USB_CLASS_HUB, StringRes.hub),
  MASS_STORAGE(UsbConstants.USB_CLASS_MASS_STORAGE, StringRes.massStorage),
  STILL_IMAGE(UsbConstants.USB_CLASS_STILL_IMAGE, StringRes.stillImage);

  final int classCode;
  private final int nameRes;

  UsbDeviceClass(int classCode, int nameRes) {
    this.classCode = classCode;
    this.nameRes = nameRes;
  }

  public int getNameRes() {
    return nameRes;
  }

  /**
   * @param classBytes the two hex digits of a sysfs bInterfaceClass file, such as "08"
   * @return the class with that code, or null where none has it
   */
  public static UsbDeviceClass fromClassBytes(byte[] classBytes) {
    int classCode;
    try {
      classCode = Integer.parseInt(new String(classBytes), 16);
    } catch (NumberFormatException e) {
      return null;
    }
    for (UsbDeviceClass deviceClass : values()) {
      if (deviceClass.classCode == classCode) {
        return deviceClass;
      }
    }
    return null;
  }
}

/*
 * Drives a USB OTG diagnostic screen by comparing snapshots of Linux USB interface directories
 * under /sys/bus/usb/devices. start() records a baseline snapshot, launches a DeviceScanner and
 * pulses the connect hint. Each refresh() rescans and derives a DetectionState from the hub
 * interfaces. It then looks for newly appeared mass-storage or still-image interfaces, checks them
 * against UsbManager's device list, and writes labels, icons and a joined message list into the
 * views. The TroubleshooterLink path is updated along the way to match the latest finding, and
 * stop() drops the baseline, after which refresh() skips detection.
 */
package com.lorsalor.monitor;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsalor.usb.RegexFilenameFilter;
import com.lorsalor.usb.UsbDevice2;
import com.lorsalor.usb.UsbInterface2;
import com.quabetra.DrawableRes;
import com.quabetra.StringRes;
import com.quabetra.ViewRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtgStatusView {
  private static final byte[] keyBytes = new byte[]{
      26, -2, 18, -118, 1, -40, 58, -33, 55, -58, 48, -39, 61, -59, 58, -34, 48, -40
  };
  /**
   * Expected hub interface count with no OTG device attached, keyed by Build.DEVICE; it is looked
   * up before hardwareHubCounts (keyed by Build.HARDWARE), so a device entry overrides a hardware
   * one.
   */
  private static final Map<String, Integer> deviceHubCounts = new HashMap<String, Integer>();
  private static final Map<String, Integer> hardwareHubCounts = new HashMap<String, Integer>();
  /**
   * refresh() searches these in order, so a new mass-storage interface is reported ahead of a
   * still-image one.
   */
  private static final UsbDeviceClass[] interfaceTypes = {UsbDeviceClass.MASS_STORAGE, UsbDeviceClass.STILL_IMAGE};

  static {
    deviceHubCounts.put("flounder_lte", 3);
    hardwareHubCounts.put("flo", 0);
    hardwareHubCounts.put("grouper", 1);
    hardwareHubCounts.put("hammerhead", 0);
    hardwareHubCounts.put("manta", 0);
    hardwareHubCounts.put("flounder", 2);
    hardwareHubCounts.put("stingray", 2);
  }

  private final Context context;
  private final TroubleshooterLink troubleshooter;
  final boolean usbHostSupported;
  /**
   * Accepts interface directory names such as "1-1:1.0" or "2-1.3:1.0": one port digit, at most
   * one further hub-port level, and a single-digit config and interface; names like "usb1", "1-1"
   * or "1-1.2.3:1.0" fail and are not scanned.
   */
  final RegexFilenameFilter busDirFilter = new RegexFilenameFilter("^[0-9]+-[0-9](\\.[0-9])?:[0-9]\\.[0-9]$");
  /**
   * Set by refresh() and read at its end to decide on the all-OK message; both flags are reset
   * only when a baseline exists.
   */
  private boolean linuxDeviceFound;
  private boolean androidDeviceFound;
  UsbManager usbManager;
  private DeviceScanner poller;
  /**
   * Changed only by refresh() while a baseline exists, so it stays UNKNOWN until the first such
   * call.
   */
  private DetectionState state = DetectionState.UNKNOWN;
  /**
   * Interface-class snapshot taken by start(); it is null before start() and after stop(), which
   * makes refresh() skip detection.
   */
  private Map<UsbDeviceClass, List<File>> baselineDevices;
  // Display Components
  private ImageView detectedImage;
  private TextView detectedText;
  /**
   * Package-visible so ClearAnimationTask can clear its animation.
   */
  TextView connectText;
  private ImageView linuxImage;
  private TextView linuxText;
  private ImageView androidImage;
  private TextView androidText;
  private TextView infoText;

  /**
   * Every otg view ID must exist in viewGroup; usbManager is set only when the USB host feature is
   * reported, and refresh() uses it only on that branch.
   */
  public OtgStatusView(Context context, ViewGroup viewGroup, TroubleshooterLink troubleshooter) {
    this.context = context;
    this.troubleshooter = troubleshooter;
    PackageManager pm = context.getPackageManager();
    usbHostSupported = pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    if (usbHostSupported) {
      ImageView usbHostImage = viewGroup.findViewById(ViewRes.otgUsbHostImage);
      usbHostImage.setImageResource(DrawableRes.btn_check_on_holo_dark);
      usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    detectedImage = viewGroup.findViewById(ViewRes.otgDetectedImage);
    detectedText = viewGroup.findViewById(ViewRes.otgDetectedText);
    connectText = viewGroup.findViewById(ViewRes.otgConnectOtg);
    linuxImage = viewGroup.findViewById(ViewRes.otgLinuxDeviceImage);
    linuxText = viewGroup.findViewById(ViewRes.otgLinuxDeviceText);
    androidImage = viewGroup.findViewById(ViewRes.otgAndroidDeviceImage);
    androidText = viewGroup.findViewById(ViewRes.otgAndroidDeviceText);
    infoText = viewGroup.findViewById(ViewRes.otgTextArea);
    // Makes links in the info text clickable.
    infoText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Colors the whole string; SPAN_EXCLUSIVE_EXCLUSIVE leaves text later inserted at either edge
   * uncolored.
   */
  protected static SpannableString makeColoredText(String text, int color) {
    SpannableString spanString = new SpannableString(text);
    spanString.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spanString;
  }

  public static String getDisconnectHint(Context context) {
    return context.getResources().getString(StringRes.otgPleaseDisconnectOtg);
  }

  /**
   * Returns the explanation for an Android-side miss and, as a side effect, points the
   * troubleshooter at the matching page; the "tilapia" check comes first, so that device gets its
   * own message even on a 4.3+ Google build.
   */
  public static String getDeviceMessage(TroubleshooterLink troubleshooter, Context context) {
    String deviceMessage;
    if (Build.DEVICE.equals("tilapia")) {
      troubleshooter.setPath("2013/08/nexus-7-mobile-3g-restricted-device.html");
      deviceMessage = context.getString(StringRes.otgNexus7MobileRestricted);
    } else if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && Build.BRAND.equals("google")) {
      troubleshooter.setPath("2013/08/android-43-issue-58277.html");
      deviceMessage = context.getString(StringRes.otgAndroid43Issue58277);
    } else {
      troubleshooter.setPath("2013/08/possible-android-cdd-compliance-issue.html");
      deviceMessage = context.getString(StringRes.otgAndroidCddUsbHostCompliance);
    }
    return deviceMessage;
  }

  /**
   * Groups interface directories by class read from their bInterfaceClass files; unknown classes
   * (fromClassBytes returns null) and unreadable files are dropped, and a missing sysfs directory
   * makes listFiles return null, giving an empty map.
   */
  private Map<UsbDeviceClass, List<File>> scanUsbInterfaces() {
    Map<UsbDeviceClass, List<File>> devices = new HashMap<UsbDeviceClass, List<File>>();
    File[] deviceList = new File("/sys/bus/usb/devices").listFiles(busDirFilter);
    if (deviceList != null) for (File file : deviceList) {
      // bInterfaceClass
      File interfaceClassFile = new File(file, "bInterfaceClass");
      if (interfaceClassFile.exists()) {
        FileInputStream interfaceClassStream = null;
        try {
          interfaceClassStream = new FileInputStream(interfaceClassFile);
          byte[] buffer = new byte[2];
          int read;
          try {
            // Only one read is attempted, so a short read of fewer than 2 bytes skips the file;
            // closing in finally releases the stream even if read throws.
            read = interfaceClassStream.read(buffer);
          } finally {
            interfaceClassStream.close();
          }
          if (read == 2) {
            UsbDeviceClass deviceClass = UsbDeviceClass.fromClassBytes(buffer);
            if (deviceClass != null) {
              List<File> deviceDirs = devices.get(deviceClass);
              if (deviceDirs == null) {
                deviceDirs = new ArrayList<File>(3);
                devices.put(deviceClass, deviceDirs);
              }
              deviceDirs.add(file);
            }
          }
        } catch (IOException e) {
          // Caught per file, so one bad file does not end the scan.
          e.printStackTrace();
        }
      }
    }
    return devices;
  }

  /**
   * TargetApi covers the UsbManager calls, which need API 12 (HONEYCOMB_MR1).
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
  final void refresh() {
    List<CharSequence> extraMessages = new ArrayList<CharSequence>(3);
    // The first message is always the device code and hardware name.
    extraMessages.add(context.getString(StringRes.deviceCodeLabel) + " " + Build.DEVICE + " " + context.getString(StringRes.hardwareLabel) + Build.HARDWARE);
    UsbDeviceClass linuxDeviceType = UsbDeviceClass.UNKNOWN;
    UsbDeviceClass androidDeviceType = UsbDeviceClass.UNKNOWN;
    if (usbHostSupported) {
      // Default page, replaced below as detection proceeds.
      troubleshooter.setPath("2013/08/no-otg-detected.html");
      if (baselineDevices != null) {
        // Reset so findings from an earlier call do not carry over.
        androidDeviceFound = linuxDeviceFound = false;
        Map<UsbDeviceClass, List<File>> devices = scanUsbInterfaces();
        List<File> originalHubStates = baselineDevices.get(UsbDeviceClass.HUB);
        List<File> newHubStates = devices.get(UsbDeviceClass.HUB);
        int newHubCount = newHubStates == null ? 0 : newHubStates.size();
        extraMessages.add("USB Hubs: " + newHubCount);
        DetectionState newState;
        // No hub interfaces now gives NOT_DETECTED, and hubs now with none at baseline gives
        // DETECTED. An unchanged list is judged through the known hub counts, and fewer hubs gives
        // UNKNOWN. A longer list, or a different one of equal length, gives DETECTED: for example,
        // 1 hub directory at baseline and 2 now.
        if (newHubStates == null) {
          newState = DetectionState.NOT_DETECTED;
        } else if (originalHubStates == null) {
          newState = DetectionState.DETECTED;
        } else if (newHubStates.equals(originalHubStates)) {
          // Unchanged hubs on a listed device mean no OTG hub appeared; on an unlisted device the
          // count cannot be judged, so the state is UNKNOWN.
          Integer hubCount = deviceHubCounts.get(Build.DEVICE);
          if (hubCount == null) {
            hubCount = hardwareHubCounts.get(Build.HARDWARE);
          }
          if (hubCount != null) {
            newState = DetectionState.NOT_DETECTED;
            int baseHubCount = originalHubStates == null ? 0 : originalHubStates.size();
            // Warns when the baseline disagrees with the table; for example, grouper expects 1,
            // and if 2 were seen at start a yellow message carries 1 and 2.
            if (baseHubCount != hubCount.intValue()) {
              String msg = context.getString(StringRes.otgInitialHubMismatch, hubCount, baseHubCount);
              extraMessages.add(makeColoredText(msg, Color.YELLOW));
            }
          } else {
            newState = DetectionState.UNKNOWN;
          }
        } else if (newHubCount < originalHubStates.size()) {
          newState = DetectionState.UNKNOWN;
          extraMessages.add(context.getString(StringRes.otgFewerHubsDetected));
        } else {
          newState = DetectionState.DETECTED;
        }
        // The detected row is hidden for UNKNOWN, and its visibility is only set when it changes.
        int visibility = newState == DetectionState.UNKNOWN ? View.GONE : View.VISIBLE;
        if (detectedText.getVisibility() != visibility) {
          detectedText.setVisibility(visibility);
          detectedImage.setVisibility(visibility);
        }
        state = newState;


        if (state == DetectionState.DETECTED) {
          troubleshooter.setPath("2013/08/no-device-detected-in-linux.html");
        }

        // The device search runs for both DETECTED and UNKNOWN.
        if (state != DetectionState.NOT_DETECTED) {
          try {
            UsbInterface2 iface = null;
            for (UsbDeviceClass type : interfaceTypes) {
              List<File> interfaces = devices.get(type);
              if (interfaces != null) {
                List<File> beforeOtgInterfaces = baselineDevices.get(type);
                if (beforeOtgInterfaces != null) {
                  // Drops interfaces already present at start, so only newly attached ones count;
                  // this edits the fresh scan's list, not the baseline.
                  interfaces.removeAll(beforeOtgInterfaces);
                }
                if (!interfaces.isEmpty()) {
                  // Takes the first remaining interface in listFiles order; the loop stops at the
                  // first class that has one.
                  iface = new UsbInterface2(interfaces.get(0));
                  linuxDeviceType = type;
                  break;
                }
              }
            }

            UsbDevice2 otgDevice = null;
            {
              Map<String, UsbDevice> bus = usbManager.getDeviceList();
              if (iface != null) {
                linuxDeviceFound = true;
                String deviceDesc = iface.getParentDevice().toString();
                // Empty descriptions are left out of the messages.
                if (deviceDesc.length() > 0) extraMessages.add(deviceDesc);
                otgDevice = iface.getParentDevice();
                for (UsbDevice usbDevice : bus.values()) {
                  // A vendor and product ID match means Android also sees the device, and the
                  // Android type then mirrors the Linux one.
                  if (usbDevice.getProductId() == otgDevice.productId &&
                      usbDevice.getVendorId() == otgDevice.vendorId) {
                    androidDeviceFound = true;
                    androidDeviceType = linuxDeviceType;
                  }
                }
                if (androidDeviceFound) {
                  // A null path makes openTroubleshooter return false.
                  troubleshooter.setPath(null);
                } else {
                  String msg = getDeviceMessage(troubleshooter, context);
                  extraMessages.add(makeColoredText(msg, Color.RED));
                }
              } else {
                // Check for Android devices with a known interface class
                for (UsbDevice usbDevice : bus.values()) {
                  // The break leaves only the class loop, so later interfaces and devices keep
                  // scanning and the last match sets androidDeviceType; linuxDeviceFound stays
                  // false here, so no all-OK message follows.
                  int interfaceCount = usbDevice.getInterfaceCount();
                  for (int i = 0; i < interfaceCount; i++) {
                    UsbInterface interfaze = usbDevice.getInterface(i);
                    for (UsbDeviceClass connectedType : UsbDeviceClass.values()) {
                      if (connectedType.classCode == interfaze.getInterfaceClass()) {
                        androidDeviceFound = true;
                        androidDeviceType = connectedType;
                        break;
                      }
                    }
                  }
                }
              }
            }
          } catch (IOException e) {
            // Any IOException in this block is shown as a message instead of ending the refresh.
            extraMessages.add(e.toString());
          }
        }
        // The icon follows the new state.
        detectedImage.setImageResource(state.getIconRes());
      }
    } else {
      troubleshooter.setPath("2013/08/no-usb-host-support.html");
    }
    // Labels and icons are rewritten on every call; without host support or a baseline, both read
    // as UNKNOWN.
    linuxText.setText(context.getString(StringRes.otgLinuxDevice, context.getString(linuxDeviceType.getNameRes())));
    linuxImage.setImageResource(linuxDeviceType == UsbDeviceClass.UNKNOWN ? android.R.drawable.ic_delete : DrawableRes.btn_check_on_holo_dark);
    androidText.setText(context.getString(StringRes.otgAndroidDevice, context.getString(androidDeviceType.getNameRes())));
    androidImage.setImageResource(androidDeviceType == UsbDeviceClass.UNKNOWN ? android.R.drawable.ic_delete : DrawableRes.btn_check_on_holo_dark);
    // The all-OK message needs host support, a state other than NOT_DETECTED, and both sides
    // found.
    if (usbHostSupported && state != DetectionState.NOT_DETECTED && linuxDeviceFound && androidDeviceFound) {
      troubleshooter.addOkStatus(context, extraMessages, androidDeviceType);
    }

    // Joins messages with newlines and no trailing one; the builder keeps the color spans.
    final SpannableStringBuilder builder = new SpannableStringBuilder();
    String delim = "";
    for (CharSequence msg : extraMessages) {
      builder.append(delim);
      builder.append(msg);
      delim = "\n";
    }
    infoText.setText(builder);
  }

  public boolean isUsbHostSupported() {
    return usbHostSupported;
  }

  public boolean openTroubleshooter(Activity activity) {
    return troubleshooter.openInBrowser(activity);
  }

  public void start() {
    if (usbHostSupported) {
      // The baseline is captured before polling and the first refresh, so both compare against the
      // moment start() ran.
      baselineDevices = scanUsbInterfaces();
      poller = new DeviceScanner(this);
      poller.start();
      connectText.setVisibility(View.VISIBLE);
      refresh();
      // Fades the hint between full and 30% opacity over 2 seconds, reversing forever.
      final Animation connectAni = new AlphaAnimation(1.0f, 0.3f);
      connectAni.setDuration(2000); // duration - two seconds
      connectAni.setRepeatMode(Animation.REVERSE);
      connectAni.setRepeatCount(Animation.INFINITE); // animation repeat count
      connectText.setAnimation(connectAni);
    } else {
      refresh();
    }
  }

  public void stop() {
    // Without a baseline, later refreshes skip detection; the old poller reference is kept, and
    // start() creates a new one.
    baselineDevices = null;
    connectText.setVisibility(View.INVISIBLE);
    if (poller != null) poller.shutdown();
  }

  public void resume() {
    // This and pause() do nothing until start() has created a poller.
    if (poller != null) poller.setFastPolling(true);
  }

  public void pause() {
    if (poller != null) poller.setFastPolling(false);
  }

  /**
   * Built once per view; each holds this view and forwards to it.
   */
  final Runnable clearAnimationTask = new ClearAnimationTask(this);
  final Runnable refreshTask = new RefreshTask(this);
}

/*
 * Background thread that polls the USB sysfs device directory and the platform USB device list,
 * and asks the OtgStatusView to refresh whenever either changes. Each pass compares the filtered
 * listing and the device count with the previous pass. UI work is posted to the view's thread
 * rather than run here. shutdown and setFastPolling take the thread's lock and interrupt it, so a
 * pending wait ends at once.
 */
package com.lorsalor.monitor;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;
import java.util.Arrays;

class DeviceScanner extends Thread {
    private final File devicesDir;
    private boolean running;
    private boolean fastPolling;
    private File[] lastFiles;
    private int lastCount;
    final OtgStatusView monitor;

    public DeviceScanner(final OtgStatusView monitor) {
        super("SystemScanner");
        this.monitor = monitor;
        devicesDir = new File("/sys/bus/usb/devices");
        this.running = true;
        this.fastPolling = false;
    }

    final synchronized void shutdown() {
        running = false;
        interrupt();
    }

    final synchronized void setFastPolling(final boolean fastPolling) {
        this.fastPolling = fastPolling;
        interrupt();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void run() {
        while (running) {
            final File[] files = devicesDir.listFiles(monitor.busDirFilter);
            final int deviceCount;
            if (monitor.usbHostSupported) {
                deviceCount = monitor.usbManager.getDeviceList().size();
            } else {
                deviceCount = 0;
            }
            // On the first pass lastFiles is null, so any non-null listing counts as a change.
            // Arrays.equals treats two null listings as equal.
            if (!Arrays.equals(lastFiles, files) || deviceCount != lastCount) {
                if (lastFiles != null) {
                    // The animation is cleared only on later changes, never before the first
                    // refresh.
                    monitor.connectText.post(monitor.clearAnimationTask);
                }
                monitor.connectText.post(monitor.refreshTask);
                lastFiles = files;
                lastCount = deviceCount;
            }
            // Wait 500 ms between scans; with fastPolling set, 100 ms.
            synchronized (this) {
                try {
                    wait(fastPolling ? 100 : 500);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}

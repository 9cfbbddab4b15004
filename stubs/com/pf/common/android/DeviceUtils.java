// Stand-in for the outside library com.pf.common: device facts (CPU frequency, tablet, MAC address).
package com.pf.common.android;

import android.content.res.Configuration;

import com.pf.common.AppContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    // The highest frequency of CPU 0 in kHz, or null when it cannot be read.
    public static Integer getCpuFrequency() {
        try (BufferedReader r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String line = r.readLine();
            return line == null ? null : Integer.valueOf(line.trim());
        } catch (IOException | NumberFormatException e) {
            return null;
        }
    }

    public static boolean isTablet() {
        Configuration c = AppContext.get().getResources().getConfiguration();
        return c.smallestScreenWidthDp >= 600;
    }

    // The Wi-Fi MAC address, or "" when the system does not expose it.
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] mac = ni.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (SocketException | RuntimeException e) {
            return "";
        }
        return "";
    }
}

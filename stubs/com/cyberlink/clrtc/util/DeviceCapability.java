// Stand-in for the outside library com.cyberlink.clrtc (video calling): reads the device list resource once.
package com.cyberlink.clrtc.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DeviceCapability {

    private static String deviceList;

    private DeviceCapability() {
    }

    public static synchronized void init(Context context, int rawResId) {
        if (deviceList != null) {
            return;
        }
        try (InputStream in = context.getResources().openRawResource(rawResId)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            deviceList = out.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            deviceList = "";
        }
    }
}

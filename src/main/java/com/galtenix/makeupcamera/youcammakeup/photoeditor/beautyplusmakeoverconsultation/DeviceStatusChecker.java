package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.StatFs;

import com.pf.common.AppContext;

/**
 * Run periodically on a consultation device: records battery and free storage in the
 * consultation log, so an unattended device running low can be spotted.
 */
final class DeviceStatusChecker {

    private DeviceStatusChecker() {
    }

    static void check() {
        final Context context = AppContext.get();
        // The battery broadcast is sticky: registering with no receiver just reads the last one.
        final Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int percent = -1;
        boolean charging = false;
        if (battery != null) {
            final int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            final int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            percent = level >= 0 && scale > 0 ? level * 100 / scale : -1;
            charging = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
        final StatFs stat = new StatFs(context.getFilesDir().getPath());
        final long freeMb = stat.getAvailableBytes() / (1024 * 1024);
        DebugLogger.log("DeviceStatusChecker", "battery " + percent + "%" + (charging ? " charging" : "")
                + ", free storage " + freeMb + " MB");
    }
}

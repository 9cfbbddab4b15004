/*
 * Builds short labelled memory and account text for debugging. It covers the used and maximum Java
 * heap, native heap allocated and total size, total device memory, and region code, photo quality
 * and push id. logJvmUsage prints just the used-heap figure, and only when debug info was enabled.
 * buildReport joins the four sections with newlines. Every byte count is converted to megabytes by
 * the same formatter.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.push.PushListener;
import com.pf.common.utility.DebugOutput;

import java.util.Objects;

public final class MemoryLogger {
    /**
     * Read once, when the class is initialised, so changing the test config later does not switch
     * logging on or off.
     */
    private static final boolean logEnabled = TestConfigHelper.getInstance().isDebugInfoEnabled();

    /**
     * Log memory statistics information
     *
     * no-op unless enabled by the test config
     */
    public static void logJvmUsage() {
        if (!logEnabled)
            return;
        DebugOutput.print(jvmInUseText());
    }

    private static CharSequence jvmInUseText() {
        return "JVM InUsed:" + formatMegabytes(usedJavaMemory()) + " MB";
    }

    public static String buildReport() {
        return javaMemoryText() + '\n' +
                accountText() + '\n' +
                nativeMemoryText() + '\n' +
                totalMemoryText();
    }


    private static String javaMemoryText() {
        return "JU:" + formatMegabytes(usedJavaMemory()) + " MB\n" +
                "JM:" + formatMegabytes(maxJavaMemory()) + "MB";
    }

    public static String accountText() {
        return "C:" + AccountManager.getRegionCode() +
                "\nPQ:" + PreferenceHelper.getPhotoQuality() +
                "\nPushID: " + PushListener.getPushId();
    }

    public static String nativeMemoryText() {
        return "NA:" + formatMegabytes(Debug.getNativeHeapAllocatedSize()) + "MB\n" +
                "NS:" + formatMegabytes(Debug.getNativeHeapSize()) + "MB";
    }

    private static String totalMemoryText() {
        return "TM:" + totalMemory() + " MB";
    }

    public static String totalMemory() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // requireNonNull throws NullPointerException when the activity service cannot be obtained.
        Objects.requireNonNull((ActivityManager) Globals.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return formatMegabytes(memoryInfo.totalMem);
    }

    /**
     * Truncates to two decimals instead of rounding. For example, 1,500,000 bytes is 1.4305 MB,
     * which becomes 143.05 × 100, then (int) 143, then 1.43.
     */
    private static String formatMegabytes(long bytes) {
        return String.valueOf((int) (toMegabytes(bytes) * 100) / 100f);
    }

    private static float toMegabytes(long bytes) {
        return (float) (bytes / Math.pow(1024, 2));
    }

    /**
     * This is the memory in use within the heap the runtime has reserved so far, not measured
     * against the maximum heap.
     */
    private static long usedJavaMemory() {
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    private static long maxJavaMemory() {
        return Runtime.getRuntime().maxMemory();
    }

}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug;

import com.pf.common.utility.Log;

/**
 * Logs how much heap is in use, around the steps that allocate full-size images.
 */
public final class MemoryDumper {
    private MemoryDumper() {
    }

    public static void dump() {
        Runtime runtime = Runtime.getRuntime();
        long used = runtime.totalMemory() - runtime.freeMemory();
        Log.debug("MemoryDumper", "heap used=" + (used >> 10) + "KB max=" + (runtime.maxMemory() >> 10) + "KB");
    }
}

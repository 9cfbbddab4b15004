// Stand-in for the native makeup engine's proxy (com.cyberlink.youcammakeup.jniproxy): its runtime helpers, answered
// from the running VM since no native library is loaded.
package com.cyberlink.youcammakeup.jniproxy;

public final class CommonJNI {
    private CommonJNI() {
    }

    /** The width of a native pointer on this device: 64 on a 64-bit runtime, else 32. */
    public static int RuntimeHelper_GetNativePointerSizeInBits() {
        String model = System.getProperty("sun.arch.data.model");
        if (model != null && !model.isEmpty()) {
            return Integer.parseInt(model);
        }
        return System.getProperty("os.arch", "").contains("64") ? 64 : 32;
    }
}

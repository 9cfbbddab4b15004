package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.selfie;

/**
 * The camera's colour effects and where the current look came from, which effect events report.
 */
public final class EffectUtility {
    private static volatile String source = "";

    private EffectUtility() {
    }

    public static void setSource(String source) {
        EffectUtility.source = source != null ? source : "";
    }

    public static String getSource() {
        return source;
    }
}

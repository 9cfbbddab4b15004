package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.selfie;

import java.util.AbstractList;
import java.util.ArrayList;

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

    // The types the effect list shows: the camera as it is ("ORIGINAL"), its natural look, then
    // each colour effect.
    public static AbstractList<String> getEffectTypes() {
        ArrayList<String> types = new ArrayList<>();
        types.add("ORIGINAL");
        types.add("NATURAL");
        types.addAll(EffectManager.getInstance().getEffectTypes());
        return types;
    }

    // The labels of getEffectTypes, in its order; a label also names the effect's thumbnail.
    public static AbstractList<String> getEffectLabels() {
        ArrayList<String> labels = new ArrayList<>();
        for (String type : getEffectTypes()) {
            EffectManager.Effect effect = EffectManager.getInstance().getEffect(type);
            labels.add(effect != null ? effect.info.name : type.charAt(0) + type.substring(1).toLowerCase(java.util.Locale.US));
        }
        return labels;
    }
}

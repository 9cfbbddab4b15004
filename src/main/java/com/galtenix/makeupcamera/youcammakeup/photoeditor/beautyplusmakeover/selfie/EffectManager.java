package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.selfie;

import com.cyberlink.clgpuimage.IBeautyFilter2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The camera's colour effects: one per effect mode of the GPU filters, kept by its type (the
 * mode's name), each with its name and the filter that draws it.
 */
public final class EffectManager {
    private static final EffectManager INSTANCE = new EffectManager();

    private final Map<String, Effect> effects = new LinkedHashMap<>();

    private EffectManager() {
        for (final IBeautyFilter2.EffectMode mode : IBeautyFilter2.EffectMode.values()) {
            Effect effect = new Effect();
            effect.id = mode.name();
            effect.info = new Info();
            effect.info.name = mode.name().charAt(0) + mode.name().substring(1).toLowerCase(Locale.US);
            effect.filter = () -> mode;
            effects.put(effect.id, effect);
        }
    }

    public static EffectManager getInstance() {
        return INSTANCE;
    }

    // Null for a type that is no effect.
    public Effect getEffect(String type) {
        return effects.get(type);
    }

    // The types of the effects, in the filters' order.
    public List<String> getEffectTypes() {
        return new ArrayList<>(effects.keySet());
    }

    // The name a thumbnail shows, in capitals where asked.
    public static String getDisplayName(Effect effect, boolean upperCase) {
        String name = effect.info != null && effect.info.name != null ? effect.info.name : effect.id;
        return upperCase ? name.toUpperCase(Locale.getDefault()) : name;
    }

    public static class Effect {
        public String id;
        public Info info;
        public IBeautyFilter2 filter;
    }

    public static class Info {
        public String name;
    }
}

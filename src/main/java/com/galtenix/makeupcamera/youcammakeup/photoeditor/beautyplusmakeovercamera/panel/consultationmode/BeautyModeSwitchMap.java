/*
 * Keeps three int tables indexed by enum ordinal, filled once in the static block: one maps the
 * four AIProductAdapter.BackgroundType constants to 1 through 4, one maps BeautyMode EYE_SHADOW
 * and LIP_STICK to 1 and 2, and one maps only EYE_SHADOW to 1. Each table has one slot per
 * constant, so any constant that is not listed keeps 0, which matches no numbered case.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode;

import com.pf.ymk.model.BeautyMode;

/**
 * Ordinal lookup tables for switches over {@link AIProductAdapter.BackgroundType} and {@link BeautyMode}.
 **/

public final class BeautyModeSwitchMap {
    /**
     * Sized from values(), so the ordinal of every BackgroundType constant is a valid index;
     * SINGLE, LEFT, RIGHT and MIDDLE are given 1, 2, 3 and 4 below.
     */
    public static final int[] $SwitchMap$com$galtenix$makeupcamera$youcammakeup$photoeditor$beautyplusmakeovercamera$panel$consultationmode$AIProductAdapter$BackgroundType = new int[AIProductAdapter.BackgroundType.values().length];
    /**
     * Final but not initialised here; the static block gives it its array before any code can read
     * it.
     */
    public static final int[] $SwitchMap$com$pf$ymk$model$BeautyMode;
    public static final int[] $SwitchMap$com$pf$ymk$model$BeautyMode$;

    static {
        $SwitchMap$com$galtenix$makeupcamera$youcammakeup$photoeditor$beautyplusmakeovercamera$panel$consultationmode$AIProductAdapter$BackgroundType[AIProductAdapter.BackgroundType.SINGLE.ordinal()] = 1;
        $SwitchMap$com$galtenix$makeupcamera$youcammakeup$photoeditor$beautyplusmakeovercamera$panel$consultationmode$AIProductAdapter$BackgroundType[AIProductAdapter.BackgroundType.LEFT.ordinal()] = 2;
        $SwitchMap$com$galtenix$makeupcamera$youcammakeup$photoeditor$beautyplusmakeovercamera$panel$consultationmode$AIProductAdapter$BackgroundType[AIProductAdapter.BackgroundType.RIGHT.ordinal()] = 3;
        $SwitchMap$com$galtenix$makeupcamera$youcammakeup$photoeditor$beautyplusmakeovercamera$panel$consultationmode$AIProductAdapter$BackgroundType[AIProductAdapter.BackgroundType.MIDDLE.ordinal()] = 4;
        // Every BeautyMode constant other than EYE_SHADOW and LIP_STICK stays 0 in this table.
        $SwitchMap$com$pf$ymk$model$BeautyMode = new int[BeautyMode.values().length];
        $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.EYE_SHADOW.ordinal()] = 1;
        $SwitchMap$com$pf$ymk$model$BeautyMode[BeautyMode.LIP_STICK.ordinal()] = 2;
        // This second BeautyMode table marks only EYE_SHADOW, so LIP_STICK reads 0 here even
        // though it reads 2 in the table above.
        $SwitchMap$com$pf$ymk$model$BeautyMode$ = new int[BeautyMode.values().length];
        $SwitchMap$com$pf$ymk$model$BeautyMode$[BeautyMode.EYE_SHADOW.ordinal()] = 1;
    }
}

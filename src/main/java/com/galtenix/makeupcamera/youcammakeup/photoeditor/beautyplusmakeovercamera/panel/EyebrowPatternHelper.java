package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.eyebrows.EyebrowsPanel;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Map;

/**
 * The brow values a live eyebrow panel keeps: the shape of the pattern in use and the (colour
 * strength, shape level) pair of each pattern mode.
 */
public final class EyebrowPatternHelper {
    private EyebrowPatternHelper() {
    }

    /** The shape of a brow pattern; the panel overwrites it with the pattern's first mask. */
    public static final class PatternParams {
        public int shapeLevel;
        public int headX;
        public int headY;
        public int tailX;
        public int tailY;
        public int archX;
        public int archY;

        public PatternParams(int shapeLevel, int headX, int headY, int tailX, int tailY, int archX, int archY) {
            this.shapeLevel = shapeLevel;
            this.headX = headX;
            this.headY = headY;
            this.tailX = tailX;
            this.tailY = tailY;
            this.archX = archX;
            this.archY = archY;
        }
    }

    // The 3D mode, the one the live panels use, starts at the original brow's colour strength and
    // the pattern's shape level.
    public static void initPatternMap(Map<EyebrowsPanel.PatternMode, EyebrowsPanel.EyebrowModePair> map, PatternParams pattern) {
        putModeValues(map, EyebrowsPanel.PatternMode.THREE_D, YMKPrimitiveData.EyebrowMode.ORIGINAL.getDefault3dIntensity(), pattern.shapeLevel);
    }

    public static void putModeValues(Map<EyebrowsPanel.PatternMode, EyebrowsPanel.EyebrowModePair> map, EyebrowsPanel.PatternMode mode, int intensity, int shape) {
        map.put(mode, new EyebrowsPanel.EyebrowModePair(intensity, shape));
    }

    // Null when the mode has no values yet.
    public static EyebrowsPanel.EyebrowModePair getModeValues(Map<EyebrowsPanel.PatternMode, EyebrowsPanel.EyebrowModePair> map, EyebrowsPanel.PatternMode mode) {
        return map.get(mode);
    }
}

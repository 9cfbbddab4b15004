/*
 * Implements the makeup engine's calls in plain Java: getMakeupImage tints the destination bitmap
 * and moves the progress field from 0 to 100, the model setters record paths once the files exist,
 * and the version getters fill fixed strings. The shade finder methods convert sRGB colours to CIE
 * L*a*b* through toLab and compare them by Euclidean delta E, either ranking a whole palette or
 * picking the nearest lighter, darker, warmer and cooler neighbours.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core;

import android.graphics.Paint;
import android.graphics.Canvas;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FacePoints;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.cyberlink.youcammakeup.jniproxy.ImageBuffer;
import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;
import com.cyberlink.youcammakeup.jniproxy.ShadeFinderMode;
import com.cyberlink.youcammakeup.jniproxy.StringVector;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.shadefinder.PaletteItemData;
import com.pf.ymk.engine.NeighborShadeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The makeup engine. Without the native engine a render lays each feature's colour over the
 * source pixels, and progress jumps straight to done.
 */
public class BaseVenus {
    // The versions of the models this engine reads; they name the model files copied from assets.
    private static final String MODEL_VERSION = "1.0";

    /**
     * Set to 0 when a render starts and to 100 only when it succeeds, so a failed call leaves it
     * at 0; volatile so a thread polling getMakeupImageProgress sees the latest value.
     */
    private volatile int makeupImageProgress;
    /**
     * The model paths start empty and are written only by the setters below.
     */
    private volatile String cadeModelPath = "";
    private volatile String regressorModelPath = "";
    private volatile String classifierModelPath = "";
    private volatile String hairDyeModelPath = "";
    private volatile String hairDyeLiveModelPath = "";
    private volatile String acneSegModelPath = "";
    private volatile String acneLevelModelPath = "";

    /**
     * A null setting throws at getEffects, and the destination bitmap must be mutable because a
     * Canvas draws onto it.
     */
    public boolean getMakeupImage(ImageBuffer src, ImageBuffer dst, MakeupSetting setting) {
        this.makeupImageProgress = 0;
        if (src == null || dst == null || src.getBitmap() == null || dst.getBitmap() == null) {
            return false;
        }
        Canvas canvas = new Canvas(dst.getBitmap());
        // When source and destination are one bitmap the copy is skipped, since its pixels are
        // already there; otherwise the source is drawn unscaled at the top-left corner.
        if (dst.getBitmap() != src.getBitmap()) {
            canvas.drawBitmap(src.getBitmap(), 0f, 0f, null);
        }
        // Each feature's first colour is laid over the picture, half opaque at full strength.
        for (MakeupSetting.Effect effect : setting.getEffects().values()) {
            // Features with no colour, or an intensity of zero or less, leave the picture
            // untouched.
            if (effect.colors.isEmpty() || effect.intensity <= 0) {
                continue;
            }
            Paint paint = new Paint();
            paint.setColor(effect.colors.get(0));
            // setAlpha replaces the colour's own alpha; intensity is capped at 100 and scaled with
            // integer division, so 50 gives 64, 100 or more gives 128, and 1 gives 1.
            paint.setAlpha(Math.min(100, effect.intensity) * 128 / 100);
            // Each tint covers the whole bitmap, and later features in the map's iteration order
            // lie over earlier ones.
            canvas.drawRect(0f, 0f, dst.getBitmap().getWidth(), dst.getBitmap().getHeight(), paint);
        }
        this.makeupImageProgress = 100;
        return true;
    }

    public int getMakeupImageProgress() {
        return this.makeupImageProgress;
    }

    public boolean resetGetMakeupImageProgress() {
        this.makeupImageProgress = 0;
        return true;
    }

    // The feature points stay where the face detection put them.
    public boolean alignFace(ImageBuffer image, MakeupSetting setting, Object leftEditPoints, Object rightEditPoints) {
        // True when both image and setting are non-null; the edit points are neither read nor
        // changed.
        return image != null && setting != null;
    }

    public boolean applyFaceAlignment(ImageBuffer image, FaceRect faceRect, FaceAlignData alignData, FacePoints left, FacePoints right) {
        return image != null && faceRect != null && alignData != null;
    }

    public void clearMakeupCache() {
    }

    public void clearHairDyeMask(ImageBuffer mask) {
    }

    // Cade, regressor and classifier versions, in that order; 0 means success.
    public int getInternalModelVersion(StringVector versions) {
        // Cleared first so repeated calls do not pile up entries.
        versions.clear();
        versions.add(MODEL_VERSION);
        versions.add(MODEL_VERSION);
        versions.add(MODEL_VERSION);
        return 0;
    }

    public boolean getHairColorModelVersion(StringVector versions) {
        versions.clear();
        versions.add(MODEL_VERSION);
        return true;
    }

    // Segmentation then level version.
    public boolean getAcneDetectionModelVersion(StringVector versions) {
        versions.clear();
        versions.add(MODEL_VERSION);
        versions.add(MODEL_VERSION);
        return true;
    }

    public void setInternalModelPaths(String cadePath, String regressorPath, String classifierPath) {
        this.cadeModelPath = cadePath;
        this.regressorModelPath = regressorPath;
        this.classifierModelPath = classifierPath;
    }

    // A model path is taken only when the file is there.
    public boolean setHairDyeModelPaths(String path) {
        // An empty path, a missing file or a directory is refused and the previous path kept.
        if (!isFile(path)) {
            return false;
        }
        this.hairDyeModelPath = path;
        return true;
    }

    public boolean setHairDyeLiveModelPaths(String path) {
        if (!isFile(path)) {
            return false;
        }
        this.hairDyeLiveModelPath = path;
        return true;
    }

    public boolean setAcneDetectionModelPaths(String segPath, String levelPath) {
        // Both files must exist; if either is missing, neither path changes.
        if (!isFile(segPath) || !isFile(levelPath)) {
            return false;
        }
        this.acneSegModelPath = segPath;
        this.acneLevelModelPath = levelPath;
        return true;
    }

    private static boolean isFile(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }

    private volatile ShadeFinderMode shadeFinderMode = ShadeFinderMode.SHADE_FINDER_WITHOUT_CALIBRATION_V4;

    public void setShadeFinderMode(ShadeFinderMode mode) {
        shadeFinderMode = mode;
    }

    /**
     * Ranks the palette colours by their distance to the skin tone. Without the native face
     * analysis the skin tone is taken as the mean of the candidate colours; index names the face
     * and is not used. Each entry gets its rank (0 is closest) and its delta E.
     */
    public boolean getShadeFinderMatchingResult(int index, int[] colors, PaletteItemData[] paletteDatas) {
        // The arrays must be non-empty and of equal length, because each colour's result is
        // written to the palette entry at the same index.
        if (colors == null || paletteDatas == null || colors.length != paletteDatas.length || colors.length == 0) {
            return false;
        }
        double[] mean = new double[3];
        for (int color : colors) {
            double[] lab = toLab(color);
            for (int k = 0; k < 3; k++) {
                // Each channel is divided by the count before adding, so the sum is already the
                // mean; colours with L 40 and 60 give a mean L of 50.
                mean[k] += lab[k] / colors.length;
            }
        }
        List<Integer> ranking = new ArrayList<>();
        final float[] distances = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            distances[i] = (float) deltaE(toLab(colors[i]), mean);
            ranking.add(i);
        }
        // Collections.sort is stable, so colours at equal distance keep their input order.
        Collections.sort(ranking, (a, b) -> Float.compare(distances[a], distances[b]));
        for (int rank = 0; rank < ranking.size(); rank++) {
            int i = ranking.get(rank);
            // rank is the position after sorting and i the palette index, so the entry at index 2
            // gets order 0 if its colour lies closest to the mean.
            paletteDatas[i].setOrder(rank);
            paletteDatas[i].setDeltaE(distances[i]);
        }
        return true;
    }

    /**
     * Finds, around the colour at refIndex, the closest colour in each direction: lighter or
     * darker where lightness changes most, warmer or cooler where the yellow-blue axis does.
     */
    public boolean getShadeFinderNeighborShadeResult(int[] colors, int refIndex, NeighborShadeResult result) {
        // A direction counts as empty only while its index is below 0, so a caller wanting a fresh
        // search sets all four indices negative first.
        if (colors == null || result == null || refIndex < 0 || refIndex >= colors.length) {
            return false;
        }
        final double[] ref = toLab(colors[refIndex]);
        for (int i = 0; i < colors.length; i++) {
            if (i == refIndex) {
                continue;
            }
            final double[] lab = toLab(colors[i]);
            final double dL = lab[0] - ref[0];
            final double db = lab[2] - ref[2];
            final float distance = (float) deltaE(lab, ref);
            // The larger change picks the axis: with dL 10 and db 3 the colour counts toward
            // lighter, and ties go to lightness; a colour equal to the reference in both L and b
            // fits no direction and is skipped.
            if (Math.abs(dL) >= Math.abs(db)) {
                if (dL > 0 && (result.lighter_item_index < 0 || distance < result.lighter_item_delta_e)) {
                    result.lighter_item_index = i;
                    result.lighter_item_delta_e = distance;
                } else if (dL < 0 && (result.darker_item_index < 0 || distance < result.darker_item_delta_e)) {
                    result.darker_item_index = i;
                    result.darker_item_delta_e = distance;
                }
            } else if (db > 0 && (result.warmer_item_index < 0 || distance < result.warmer_item_delta_e)) {
                result.warmer_item_index = i;
                result.warmer_item_delta_e = distance;
            } else if (db < 0 && (result.cooler_item_index < 0 || distance < result.cooler_item_delta_e)) {
                result.cooler_item_index = i;
                result.cooler_item_delta_e = distance;
            }
        }
        return true;
    }

    private static double deltaE(double[] a, double[] b) {
        // Plain Euclidean distance in L*a*b*, the CIE76 delta E.
        return Math.sqrt((a[0] - b[0]) * (a[0] - b[0]) + (a[1] - b[1]) * (a[1] - b[1]) + (a[2] - b[2]) * (a[2] - b[2]));
    }

    // sRGB 0xRRGGBB to CIE L*a*b* (D65).
    private static double[] toLab(int rgb) {
        // The alpha byte is ignored; each channel is scaled to 0..1 and linearised.
        double r = linear(((rgb >> 16) & 0xFF) / 255.0);
        double g = linear(((rgb >> 8) & 0xFF) / 255.0);
        double b = linear((rgb & 0xFF) / 255.0);
        // The sRGB matrix gives XYZ, and X and Z are divided by the D65 white point so white
        // reaches 1 on each axis.
        double x = (0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047;
        double y = 0.2126 * r + 0.7152 * g + 0.0722 * b;
        double z = (0.0193 * r + 0.1192 * g + 0.9505 * b) / 1.08883;
        double fx = labF(x);
        double fy = labF(y);
        double fz = labF(z);
        // Pure white gives L 100 with a and b near 0; black gives L 0.
        return new double[]{116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    private static double linear(double c) {
        // Inverse of the sRGB transfer curve: linear up to 0.04045, a 2.4 power above.
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double labF(double t) {
        // Cube root above (6/29)^3, with the standard linear segment below it so the curve stays
        // continuous near black.
        return t > 216.0 / 24389.0 ? Math.cbrt(t) : (24389.0 / 27.0 * t + 16) / 116;
    }
}

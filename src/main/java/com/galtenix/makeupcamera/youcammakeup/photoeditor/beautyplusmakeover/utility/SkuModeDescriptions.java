package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.pf.ymk.model.SkuBeautyMode;

/**
 * Screen-reader support of the counter (consultation) camera: the spoken name of each makeup
 * feature, and the order in which a screen reader walks the camera's controls.
 */
public final class SkuModeDescriptions {
    private SkuModeDescriptions() {
    }

    /** The spoken name of a makeup feature, e.g. "Eye shadow". */
    public static String getDescription(SkuBeautyMode.FeatureMode mode) {
        return Globals.getInstance().getString(descriptionRes(mode));
    }

    private static int descriptionRes(SkuBeautyMode.FeatureMode mode) {
        switch (mode) {
            case LIPSTICK:
                return R.string.accessibility_lipstick;
            case EYE_SHADOW:
                return R.string.accessibility_eye_shadow;
            case EYE_LINE:
                return R.string.accessibility_eyeliner;
            case MASCARA:
                return R.string.accessibility_mascara;
            case EYE_BROW:
                return R.string.accessibility_eyebrows;
            case BLUSH:
                return R.string.accessibility_blush;
            case SKIN_TONE:
                return R.string.accessibility_foundation;
            case FACE_CONTOUR_PATTERN:
                return R.string.accessibility_contour;
            case FACE_HIGHLIGHT:
                return R.string.accessibility_highlight;
            case EYE_CONTACT:
                return R.string.accessibility_eye_color;
            case HAIR_DYE:
                return R.string.accessibility_hair_color;
            default:
                return R.string.accessibility_makeup;
        }
    }

    /** The screen reader reads view, then the view with nextViewId. */
    public static void setTraversalBefore(View view, int nextViewId) {
        if (view != null) {
            view.setAccessibilityTraversalBefore(nextViewId);
        }
    }

    // The other names callers use for the same reading-order link.
    public static void setNextView(View view, int nextViewId) {
        setTraversalBefore(view, nextViewId);
    }

    public static void linkNext(View view, int nextViewId) {
        setTraversalBefore(view, nextViewId);
    }

    public static void setConstraint(View view, int nextViewId) {
        setTraversalBefore(view, nextViewId);
    }

    public static void setDescription(View view, int nextViewId) {
        setTraversalBefore(view, nextViewId);
    }

    public static void setReadingOrder(View view, int nextViewId) {
        setTraversalBefore(view, nextViewId);
    }

    public static void setupView(View view, int nextViewId) {
        setTraversalBefore(view, nextViewId);
    }

    /** Moves the screen reader to the view, so it reads the view's description. */
    public static void showDescription(View view) {
        if (view != null) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }
}

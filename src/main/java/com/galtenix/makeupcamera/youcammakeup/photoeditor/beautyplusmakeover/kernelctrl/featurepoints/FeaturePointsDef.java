/*
 * Defines a fixed set of 64 named face landmarks and a second set of 12 feature-set names, plus
 * static factories that each return a chosen subset of the landmarks as a list. Each factory
 * builds a new mutable list on every call, so a caller may add, remove or sort entries without
 * changing what any later caller receives. List order is fixed by the literal argument order in
 * each method, not by the declaration order of the landmark constants.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.featurepoints;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and carries no state, so the methods may be called in any order and
 * from any thread.
 */
public class FeaturePointsDef {
    /**
     * Returns 55 points: both eye centres, the four jaw-side points and the chin, eight eye
     * corners, 15 mouth points, five nose points, the two ear tops, six eyebrow points and the
     * twelve 3D brow points. It leaves out ear bottoms, forehead points, both eyebrow bottoms,
     * MOUTH_BOTTOM_LIP_2 and MOUTH_CENTER.
     */
    public static List<FeaturePoints> getDefaultFacePoints() {
        return Lists.newArrayList(FeaturePoints.LEFT_EYE_CENTER, FeaturePoints.RIGHT_EYE_CENTER, FeaturePoints.LEFT_SHAPE_TOP, FeaturePoints.LEFT_SHAPE_BOTTOM, FeaturePoints.RIGHT_SHAPE_TOP, FeaturePoints.RIGHT_SHAPE_BOTTOM, FeaturePoints.CHIN_CENTER, FeaturePoints.LEFT_EYE_LEFT, FeaturePoints.LEFT_EYE_RIGHT, FeaturePoints.LEFT_EYE_TOP, FeaturePoints.LEFT_EYE_BOTTOM, FeaturePoints.RIGHT_EYE_LEFT, FeaturePoints.RIGHT_EYE_RIGHT, FeaturePoints.RIGHT_EYE_TOP, FeaturePoints.RIGHT_EYE_BOTTOM, FeaturePoints.MOUTH_LEFT_CORNER, FeaturePoints.MOUTH_RIGHT_CORNER, FeaturePoints.MOUTH_TOP_LIP_1, FeaturePoints.MOUTH_INTERP_TOP_LEFT, FeaturePoints.MOUTH_INTERP_TOP_RIGHT, FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT, FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT, FeaturePoints.MOUTH_INTERP_LOWER_RIGHT, FeaturePoints.MOUTH_INTERP_LOWER_LEFT, FeaturePoints.MOUTH_INTERP_UPPER_RIGHT, FeaturePoints.MOUTH_INTERP_UPPER_LEFT, FeaturePoints.MOUTH_TOP_LIP_2, FeaturePoints.MOUTH_BOTTOM_LIP_1, FeaturePoints.MOUTH_INTERP_INNER_RIGHT, FeaturePoints.MOUTH_INTERP_INNER_LEFT, FeaturePoints.NOSE_TOP, FeaturePoints.NOSE_RIGHT, FeaturePoints.NOSE_BOTTOM, FeaturePoints.NOSE_LEFT, FeaturePoints.NOSE_BRIDGE_TOP, FeaturePoints.LEFT_EAR_TOP, FeaturePoints.RIGHT_EAR_TOP, FeaturePoints.RIGHT_EYEBROW_LEFT, FeaturePoints.RIGHT_EYEBROW_TOP, FeaturePoints.RIGHT_EYEBROW_RIGHT, FeaturePoints.LEFT_EYEBROW_LEFT, FeaturePoints.LEFT_EYEBROW_TOP, FeaturePoints.LEFT_EYEBROW_RIGHT, FeaturePoints.BROW_3D_RIGHT_OUTER, FeaturePoints.BROW_3D_RIGHT_TOP_OUTER, FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE, FeaturePoints.BROW_3D_RIGHT_TOP_INNER, FeaturePoints.BROW_3D_RIGHT_INNER, FeaturePoints.BROW_3D_RIGHT_BOTTOM, FeaturePoints.BROW_3D_LEFT_OUTER, FeaturePoints.BROW_3D_LEFT_TOP_OUTER, FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE, FeaturePoints.BROW_3D_LEFT_TOP_INNER, FeaturePoints.BROW_3D_LEFT_INNER, FeaturePoints.BROW_3D_LEFT_BOTTOM);
    }

    /**
     * Returns five points in the order left top, left bottom, right top, right bottom, then chin.
     * These are the same five that open the default list after the eye centres.
     */
    public static List<FeaturePoints> getJawPoints() {
        return Lists.newArrayList(FeaturePoints.LEFT_SHAPE_TOP, FeaturePoints.LEFT_SHAPE_BOTTOM, FeaturePoints.RIGHT_SHAPE_TOP, FeaturePoints.RIGHT_SHAPE_BOTTOM, FeaturePoints.CHIN_CENTER);
    }

    /**
     * Returns an empty, mutable list created with an initial capacity of zero, so it takes no
     * backing storage until the first add. A fresh instance comes back each time.
     */
    public static List<FeaturePoints> getEmptyPoints() {
        return new ArrayList<>(0);
    }

    /**
     * Returns 10 points, five per eye in the order centre, left, top, right, bottom, with the left
     * eye first. This follows the declaration order of the eye constants. The default list instead
     * takes left, right, top, bottom after listing both centres together.
     */
    public static List<FeaturePoints> getEyePoints() {
        return Lists.newArrayList(FeaturePoints.LEFT_EYE_CENTER, FeaturePoints.LEFT_EYE_LEFT, FeaturePoints.LEFT_EYE_TOP, FeaturePoints.LEFT_EYE_RIGHT, FeaturePoints.LEFT_EYE_BOTTOM, FeaturePoints.RIGHT_EYE_CENTER, FeaturePoints.RIGHT_EYE_LEFT, FeaturePoints.RIGHT_EYE_TOP, FeaturePoints.RIGHT_EYE_RIGHT, FeaturePoints.RIGHT_EYE_BOTTOM);
    }

    /**
     * Returns 17 points: the 10 eye points in the same order as the eye list, then the five nose
     * points, then the left and right ear tops. No ear-bottom point is included.
     */
    public static List<FeaturePoints> getEyeNoseEarPoints() {
        return Lists.newArrayList(FeaturePoints.LEFT_EYE_CENTER, FeaturePoints.LEFT_EYE_LEFT, FeaturePoints.LEFT_EYE_TOP, FeaturePoints.LEFT_EYE_RIGHT, FeaturePoints.LEFT_EYE_BOTTOM, FeaturePoints.RIGHT_EYE_CENTER, FeaturePoints.RIGHT_EYE_LEFT, FeaturePoints.RIGHT_EYE_TOP, FeaturePoints.RIGHT_EYE_RIGHT, FeaturePoints.RIGHT_EYE_BOTTOM, FeaturePoints.NOSE_TOP, FeaturePoints.NOSE_RIGHT, FeaturePoints.NOSE_BOTTOM, FeaturePoints.NOSE_LEFT, FeaturePoints.NOSE_BRIDGE_TOP, FeaturePoints.LEFT_EAR_TOP, FeaturePoints.RIGHT_EAR_TOP);
    }

    /**
     * Returns 15 mouth points in the same order they hold inside the default list.
     * MOUTH_BOTTOM_LIP_2 and MOUTH_CENTER are never part of it.
     */
    public static List<FeaturePoints> getMouthPoints() {
        return Lists.newArrayList(FeaturePoints.MOUTH_LEFT_CORNER, FeaturePoints.MOUTH_RIGHT_CORNER, FeaturePoints.MOUTH_TOP_LIP_1, FeaturePoints.MOUTH_INTERP_TOP_LEFT, FeaturePoints.MOUTH_INTERP_TOP_RIGHT, FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT, FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT, FeaturePoints.MOUTH_INTERP_LOWER_RIGHT, FeaturePoints.MOUTH_INTERP_LOWER_LEFT, FeaturePoints.MOUTH_INTERP_UPPER_RIGHT, FeaturePoints.MOUTH_INTERP_UPPER_LEFT, FeaturePoints.MOUTH_TOP_LIP_2, FeaturePoints.MOUTH_BOTTOM_LIP_1, FeaturePoints.MOUTH_INTERP_INNER_RIGHT, FeaturePoints.MOUTH_INTERP_INNER_LEFT);
    }

    /**
     * Returns 20 points: six eyebrow points with the right brow first, then six 3D brow points per
     * side with the right side first, then both ear tops. The eyebrow-bottom constants are left
     * out.
     */
    public static List<FeaturePoints> getEyebrowEarPoints() {
        return Lists.newArrayList(FeaturePoints.RIGHT_EYEBROW_LEFT, FeaturePoints.RIGHT_EYEBROW_TOP, FeaturePoints.RIGHT_EYEBROW_RIGHT, FeaturePoints.LEFT_EYEBROW_LEFT, FeaturePoints.LEFT_EYEBROW_TOP, FeaturePoints.LEFT_EYEBROW_RIGHT, FeaturePoints.BROW_3D_RIGHT_OUTER, FeaturePoints.BROW_3D_RIGHT_TOP_OUTER, FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE, FeaturePoints.BROW_3D_RIGHT_TOP_INNER, FeaturePoints.BROW_3D_RIGHT_INNER, FeaturePoints.BROW_3D_RIGHT_BOTTOM, FeaturePoints.BROW_3D_LEFT_OUTER, FeaturePoints.BROW_3D_LEFT_TOP_OUTER, FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE, FeaturePoints.BROW_3D_LEFT_TOP_INNER, FeaturePoints.BROW_3D_LEFT_INNER, FeaturePoints.BROW_3D_LEFT_BOTTOM, FeaturePoints.LEFT_EAR_TOP, FeaturePoints.RIGHT_EAR_TOP);
    }

    /**
     * Returns 14 points: four corners per eye with no centres, the two upper jaw-side points, the
     * two ear bottoms and then the two ear tops. Despite the method name, the ear bottoms are part
     * of the result.
     */
    public static List<FeaturePoints> getEyeAndEarTopPoints() {
        return Lists.newArrayList(FeaturePoints.LEFT_EYE_LEFT, FeaturePoints.LEFT_EYE_TOP, FeaturePoints.LEFT_EYE_RIGHT, FeaturePoints.LEFT_EYE_BOTTOM, FeaturePoints.RIGHT_EYE_LEFT, FeaturePoints.RIGHT_EYE_TOP, FeaturePoints.RIGHT_EYE_RIGHT, FeaturePoints.RIGHT_EYE_BOTTOM, FeaturePoints.LEFT_SHAPE_TOP, FeaturePoints.RIGHT_SHAPE_TOP, FeaturePoints.LEFT_EAR_BOTTOM, FeaturePoints.RIGHT_EAR_BOTTOM, FeaturePoints.LEFT_EAR_TOP, FeaturePoints.RIGHT_EAR_TOP);
    }

    /**
     * Returns 60 points, which is the 55 default points plus both ear bottoms and the three
     * forehead points. The ear bottoms are placed right after the two ear tops, and the forehead
     * points come last in the order left, middle, right. Together with the four constants no list
     * includes, this accounts for all 64 constants.
     */
    public static List<FeaturePoints> getExtendedFacePoints() {
        return Lists.newArrayList(FeaturePoints.LEFT_EYE_CENTER, FeaturePoints.RIGHT_EYE_CENTER, FeaturePoints.LEFT_SHAPE_TOP, FeaturePoints.LEFT_SHAPE_BOTTOM, FeaturePoints.RIGHT_SHAPE_TOP, FeaturePoints.RIGHT_SHAPE_BOTTOM, FeaturePoints.CHIN_CENTER, FeaturePoints.LEFT_EYE_LEFT, FeaturePoints.LEFT_EYE_RIGHT, FeaturePoints.LEFT_EYE_TOP, FeaturePoints.LEFT_EYE_BOTTOM, FeaturePoints.RIGHT_EYE_LEFT, FeaturePoints.RIGHT_EYE_RIGHT, FeaturePoints.RIGHT_EYE_TOP, FeaturePoints.RIGHT_EYE_BOTTOM, FeaturePoints.MOUTH_LEFT_CORNER, FeaturePoints.MOUTH_RIGHT_CORNER, FeaturePoints.MOUTH_TOP_LIP_1, FeaturePoints.MOUTH_INTERP_TOP_LEFT, FeaturePoints.MOUTH_INTERP_TOP_RIGHT, FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT, FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT, FeaturePoints.MOUTH_INTERP_LOWER_RIGHT, FeaturePoints.MOUTH_INTERP_LOWER_LEFT, FeaturePoints.MOUTH_INTERP_UPPER_RIGHT, FeaturePoints.MOUTH_INTERP_UPPER_LEFT, FeaturePoints.MOUTH_TOP_LIP_2, FeaturePoints.MOUTH_BOTTOM_LIP_1, FeaturePoints.MOUTH_INTERP_INNER_RIGHT, FeaturePoints.MOUTH_INTERP_INNER_LEFT, FeaturePoints.NOSE_TOP, FeaturePoints.NOSE_RIGHT, FeaturePoints.NOSE_BOTTOM, FeaturePoints.NOSE_LEFT, FeaturePoints.NOSE_BRIDGE_TOP, FeaturePoints.LEFT_EAR_TOP, FeaturePoints.RIGHT_EAR_TOP, FeaturePoints.LEFT_EAR_BOTTOM, FeaturePoints.RIGHT_EAR_BOTTOM, FeaturePoints.RIGHT_EYEBROW_LEFT, FeaturePoints.RIGHT_EYEBROW_TOP, FeaturePoints.RIGHT_EYEBROW_RIGHT, FeaturePoints.LEFT_EYEBROW_LEFT, FeaturePoints.LEFT_EYEBROW_TOP, FeaturePoints.LEFT_EYEBROW_RIGHT, FeaturePoints.BROW_3D_RIGHT_OUTER, FeaturePoints.BROW_3D_RIGHT_TOP_OUTER, FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE, FeaturePoints.BROW_3D_RIGHT_TOP_INNER, FeaturePoints.BROW_3D_RIGHT_INNER, FeaturePoints.BROW_3D_RIGHT_BOTTOM, FeaturePoints.BROW_3D_LEFT_OUTER, FeaturePoints.BROW_3D_LEFT_TOP_OUTER, FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE, FeaturePoints.BROW_3D_LEFT_TOP_INNER, FeaturePoints.BROW_3D_LEFT_INNER, FeaturePoints.BROW_3D_LEFT_BOTTOM, FeaturePoints.FOREHEAD_LEFT, FeaturePoints.FOREHEAD_MIDDLE, FeaturePoints.FOREHEAD_RIGHT);
    }

    /**
     * Returns the same 60 points as the extended list, in the same order except for the ears. Here
     * the ears are grouped by side: left top, left bottom, right top, right bottom. Code that
     * depends on the index of a point must take this into account.
     */
    public static List<FeaturePoints> getForeheadFacePoints() {
        return Lists.newArrayList(FeaturePoints.LEFT_EYE_CENTER, FeaturePoints.RIGHT_EYE_CENTER, FeaturePoints.LEFT_SHAPE_TOP, FeaturePoints.LEFT_SHAPE_BOTTOM, FeaturePoints.RIGHT_SHAPE_TOP, FeaturePoints.RIGHT_SHAPE_BOTTOM, FeaturePoints.CHIN_CENTER, FeaturePoints.LEFT_EYE_LEFT, FeaturePoints.LEFT_EYE_RIGHT, FeaturePoints.LEFT_EYE_TOP, FeaturePoints.LEFT_EYE_BOTTOM, FeaturePoints.RIGHT_EYE_LEFT, FeaturePoints.RIGHT_EYE_RIGHT, FeaturePoints.RIGHT_EYE_TOP, FeaturePoints.RIGHT_EYE_BOTTOM, FeaturePoints.MOUTH_LEFT_CORNER, FeaturePoints.MOUTH_RIGHT_CORNER, FeaturePoints.MOUTH_TOP_LIP_1, FeaturePoints.MOUTH_INTERP_TOP_LEFT, FeaturePoints.MOUTH_INTERP_TOP_RIGHT, FeaturePoints.MOUTH_INTERP_BOTTOM_LEFT, FeaturePoints.MOUTH_INTERP_BOTTOM_RIGHT, FeaturePoints.MOUTH_INTERP_LOWER_RIGHT, FeaturePoints.MOUTH_INTERP_LOWER_LEFT, FeaturePoints.MOUTH_INTERP_UPPER_RIGHT, FeaturePoints.MOUTH_INTERP_UPPER_LEFT, FeaturePoints.MOUTH_TOP_LIP_2, FeaturePoints.MOUTH_BOTTOM_LIP_1, FeaturePoints.MOUTH_INTERP_INNER_RIGHT, FeaturePoints.MOUTH_INTERP_INNER_LEFT, FeaturePoints.NOSE_TOP, FeaturePoints.NOSE_RIGHT, FeaturePoints.NOSE_BOTTOM, FeaturePoints.NOSE_LEFT, FeaturePoints.NOSE_BRIDGE_TOP, FeaturePoints.LEFT_EAR_TOP, FeaturePoints.LEFT_EAR_BOTTOM, FeaturePoints.RIGHT_EAR_TOP, FeaturePoints.RIGHT_EAR_BOTTOM, FeaturePoints.RIGHT_EYEBROW_LEFT, FeaturePoints.RIGHT_EYEBROW_TOP, FeaturePoints.RIGHT_EYEBROW_RIGHT, FeaturePoints.LEFT_EYEBROW_LEFT, FeaturePoints.LEFT_EYEBROW_TOP, FeaturePoints.LEFT_EYEBROW_RIGHT, FeaturePoints.BROW_3D_RIGHT_OUTER, FeaturePoints.BROW_3D_RIGHT_TOP_OUTER, FeaturePoints.BROW_3D_RIGHT_TOP_MIDDLE, FeaturePoints.BROW_3D_RIGHT_TOP_INNER, FeaturePoints.BROW_3D_RIGHT_INNER, FeaturePoints.BROW_3D_RIGHT_BOTTOM, FeaturePoints.BROW_3D_LEFT_OUTER, FeaturePoints.BROW_3D_LEFT_TOP_OUTER, FeaturePoints.BROW_3D_LEFT_TOP_MIDDLE, FeaturePoints.BROW_3D_LEFT_TOP_INNER, FeaturePoints.BROW_3D_LEFT_INNER, FeaturePoints.BROW_3D_LEFT_BOTTOM, FeaturePoints.FOREHEAD_LEFT, FeaturePoints.FOREHEAD_MIDDLE, FeaturePoints.FOREHEAD_RIGHT);
    }

    /**
     * Wraps values(), so the list holds all 64 constants in declaration order and each index
     * equals the constant's ordinal. Adding, removing or reordering a constant therefore shifts
     * every index after it.
     */
    public static List<FeaturePoints> getAllFeaturePoints() {
        return Lists.newArrayList(FeaturePoints.values());
    }

    /**
     * Lists the landmarks grouped by region: eyes, nose, jaw sides, ears, chin, mouth, eyebrows,
     * 3D brows and forehead. Ordinals run from 0 for LEFT_EYE_CENTER up to 63 for FOREHEAD_RIGHT.
     * Inserting a constant anywhere but at the end changes the ordinals of every constant after
     * it, and with them the order of the all-points list.
     */
    public enum FeaturePoints {
        LEFT_EYE_CENTER,
        LEFT_EYE_LEFT,
        LEFT_EYE_TOP,
        LEFT_EYE_RIGHT,
        LEFT_EYE_BOTTOM,
        RIGHT_EYE_CENTER,
        RIGHT_EYE_LEFT,
        RIGHT_EYE_TOP,
        RIGHT_EYE_RIGHT,
        RIGHT_EYE_BOTTOM,
        NOSE_TOP,
        NOSE_RIGHT,
        NOSE_BOTTOM,
        NOSE_LEFT,
        NOSE_BRIDGE_TOP,
        LEFT_SHAPE_TOP,
        LEFT_SHAPE_BOTTOM,
        RIGHT_SHAPE_TOP,
        RIGHT_SHAPE_BOTTOM,
        LEFT_EAR_TOP,
        LEFT_EAR_BOTTOM,
        RIGHT_EAR_TOP,
        RIGHT_EAR_BOTTOM,
        CHIN_CENTER,
        MOUTH_LEFT_CORNER,
        MOUTH_RIGHT_CORNER,
        MOUTH_TOP_LIP_1,
        MOUTH_TOP_LIP_2,
        MOUTH_BOTTOM_LIP_1,
        MOUTH_BOTTOM_LIP_2,
        MOUTH_INTERP_TOP_LEFT,
        MOUTH_INTERP_TOP_RIGHT,
        MOUTH_INTERP_BOTTOM_LEFT,
        MOUTH_INTERP_BOTTOM_RIGHT,
        MOUTH_INTERP_LOWER_RIGHT,
        MOUTH_INTERP_LOWER_LEFT,
        MOUTH_INTERP_UPPER_RIGHT,
        MOUTH_INTERP_UPPER_LEFT,
        MOUTH_INTERP_INNER_RIGHT,
        MOUTH_INTERP_INNER_LEFT,
        MOUTH_CENTER,
        RIGHT_EYEBROW_LEFT,
        RIGHT_EYEBROW_TOP,
        RIGHT_EYEBROW_RIGHT,
        RIGHT_EYEBROW_BOTTOM,
        LEFT_EYEBROW_LEFT,
        LEFT_EYEBROW_TOP,
        LEFT_EYEBROW_RIGHT,
        LEFT_EYEBROW_BOTTOM,
        BROW_3D_RIGHT_OUTER,
        BROW_3D_RIGHT_TOP_OUTER,
        BROW_3D_RIGHT_TOP_MIDDLE,
        BROW_3D_RIGHT_TOP_INNER,
        BROW_3D_RIGHT_INNER,
        BROW_3D_RIGHT_BOTTOM,
        BROW_3D_LEFT_OUTER,
        BROW_3D_LEFT_TOP_OUTER,
        BROW_3D_LEFT_TOP_MIDDLE,
        BROW_3D_LEFT_TOP_INNER,
        BROW_3D_LEFT_INNER,
        BROW_3D_LEFT_BOTTOM,
        /**
         * The declaration order here is middle, left, right. The extended and forehead lists use
         * left, middle, right, so index-based code cannot assume the two orders agree.
         */
        FOREHEAD_MIDDLE,
        FOREHEAD_LEFT,
        FOREHEAD_RIGHT;
    }

    /**
     * Declares 12 constants with no fields, ordinals 0 to 11 in the order written. Nothing in this
     * class ties any of them to one of the landmark lists above.
     */
    public enum FeatureSets {
        SKIN_SET,
        RESHAPE_SET,
        PIMPLE_SET,
        EYE_SET,
        CONTOUR_NOSE_SET,
        MOUTH_SET,
        EYEBROW_SET,
        LOOK_SET,
        FACE_TATTOO_SET,
        HAIR_SET,
        EYE_FEATURE_SET,
        ACCESSORY_SET;
    }
}

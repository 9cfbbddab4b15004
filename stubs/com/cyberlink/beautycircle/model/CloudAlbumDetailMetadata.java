// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the description of an
// exported photo's makeup that goes with it to the cloud album, as JSON.
package com.cyberlink.beautycircle.model;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Holds the makeup description in public fields that toString turns into JSON with Gson, keyed by
 * the field names such as eye_shadow and CoGuid; features left null are left out, since Gson skips
 * null fields by default.
 */
public class CloudAlbumDetailMetadata {
    private static final Gson GSON = new Gson();

    public String makeupVer;
    public String lookGuid;
    public String filterGuid;
    public String CoVer;
    public String CoGuid;
    public String actionType;
    public final PhotoInfo photoInfo = new PhotoInfo();

    public ColorFeature blush;
    public ColorFeature skin_toner;
    public ColorFeature eye_shadow;
    public EyeContact eye_contact;
    public Eyebrow eye_brow;
    public ColorFeature eye_line;
    public ColorFeature eye_lash;
    public Lipstick lipstick;
    public ColorFeature wig;
    public HairDye hair_dye;
    public Feature eye_wear;
    public Feature hair_band;
    public Feature necklace;
    public Feature earrings;
    public Feature hat;
    public ColorFeature face_contour;
    public ColorFeature face_highlight;
    public ColorFeature face_art;
    public ColorFeature eye_lid;

    public static class PhotoInfo {
        public final Size after = new Size();
    }

    public static class Size {
        public int width;
        public int height;
    }

    /** One feature of the makeup: the SKU and item it comes from, and its patterns. */
    public static class Feature {
        public String skuId;
        public String skuItemId;
        public ArrayList<String> patternGuids;
    }

    public static class ColorFeature extends Feature {
        public ArrayList<Color> colors;
    }

    public static class Color {
        public String rgb;
        public int intensity;
        public int shimmer;
    }

    public static class Lipstick extends ColorFeature {
        public String styleGuid;
    }

    public static class HairDye extends ColorFeature {
        public String skuSetId;
        public ArrayList<Item> items;
    }

    public static class Item {
        public String skuId;
        public String skuItemId;
    }

    public static class Eyebrow extends ColorFeature {
        public int hiddenIntensity;
        public int browdefinition;
        public int browcurvature;
        public int browthickness;
        public int browpositionx;
        public int browpositiony;
    }

    public static class EyeContact extends ColorFeature {
        public int radius;
    }

    @Override
    public String toString() {
        return GSON.toJson(this);
    }
}

/*
 * Keeps the current look id, look name, look source, source and camera type in static fields, so a
 * value set anywhere is what every later read sees until a setter overwrites it. Some setters do
 * more than store: setLookId folds empty and default ids into "original", and setSource also hands
 * the value to EffectUtility. resetToOriginalLook sets all four look fields in one call.
 * createTryoutEvent chooses the event class by whether video consultation mode is on.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.selfie.EffectUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.BaseLiveMakeupPanel;
import com.pf.ymk.model.YMKFeatures;

public class EventHelper {

    public enum CamType {

        MAKEUP("makeup"),
        SKINCARE("skincare"),
        HAIRCAM("haircam"),
        AI_TRANSFER_UPLOAD("ai_transfer_upload"),
        AI_TRANSFER_TAKE_PHOTO("ai_transfer_take_photo"),
        PHOTO_MAKEUP("photo_makeup"),
        SHADE_FINDER_CAM("shadefinder_cam");

        /**
         * The label that getCamTypeName returns, which can differ from the constant's name:
         * SHADE_FINDER_CAM gives "shadefinder_cam".
         */
        private final String name;

        private CamType(String name) {
            this.name = name;
        }
    }

    public enum LookSource {
        MAKEUP_CAM,
        EDIT,
    }

    /**
     * Source, look id and look name start as empty strings, and getSource, getLookId and
     * getLookName return "" until a setter runs.
     */
    private static String source = "";
    private static String lookId = "";
    private static String lookName = "";
    private static LookSource lookSource = LookSource.EDIT;
    private static CamType camType = CamType.MAKEUP;
    // Off while the live camera reports its own looks, so no look of the editor is reported.
    private static boolean enabled = true;

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Routes each value through its setter rather than the field. The id therefore goes through
     * setLookId's folding and is stored as "original", and setSource forwards "original" to
     * EffectUtility. A true argument gives source EDIT; false gives MAKEUP_CAM.
     */
    public static void resetToOriginalLook(boolean isLookFromEditView) {
        setLookId("default_original_looks");
        setLookName("Original");
        setLookSource(isLookFromEditView ? LookSource.EDIT : LookSource.MAKEUP_CAM);
        setSource("original");
    }

    public static void setSource(String source) {
        EventHelper.source = source;
        // Forwarding here keeps EffectUtility's value equal to this one; writing the field
        // directly would leave the two apart.
        EffectUtility.setSource(EventHelper.source);
    }

    static String getSource() {
        return source;
    }

    // Empty and default look ids are reported as "original"
    public static void setLookId(String value) {
        if (TextUtils.isEmpty(value) ||
                "default_original_looks".equals(value)) {
            value = "original";
        }

        lookId = value;
    }

    public static String getLookId() {
        return lookId;
    }

    public static void setLookName(String value) {
        lookName = value;
    }

    static String getLookName() {
        return lookName;
    }

    public static void setLookSource(LookSource value) {
        lookSource = value;
    }

    static LookSource getLookSource() {
        return lookSource;
    }

    /**
     * In video consultation mode, builds a YMK1To1TryoutEvent from the feature, controller and
     * operation, and page goes unused. Otherwise, builds a YMKTryoutEvent from the feature and
     * page, and the controller and operation go unused.
     */
    public static YMKTryoutEvent createTryoutEvent(YMKFeatures.EventFeature eventFeature, YMKTryoutEvent.Page page, BaseLiveMakeupPanel.PanelButtonController panelButtonController, YMK1To1TryoutEvent.Operation operation) {
        if (VideoConsultationUtility.isVideoConsultationMode()) {
            return new YMK1To1TryoutEvent(eventFeature, panelButtonController, operation);
        } else {
            return new YMKTryoutEvent(eventFeature, page);
        }
    }

    public static void setCamType(CamType eventType) {
        camType = eventType;
    }

    public static CamType getCamType() {
        return camType;
    }

    /**
     * Returns the label rather than name(): MAKEUP gives "makeup".
     */
    static String getCamTypeName() {
        return camType.name;
    }
}

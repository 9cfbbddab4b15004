/*
 * Keeps, in one shared instance, the accessory state the preview draws from. For each beauty mode
 * it holds the setting a panel last applied, and for each accessory type the image path to draw
 * and whether it shows. It also holds boolean item flags keyed by flag and item name. Panels write
 * through the apply, set and refresh methods. Readers get the picture through the static
 * getDrawingInfo and the settings through the synchronized getters. The volatile image path lets a
 * drawing thread read the latest path without the lock.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.accessorypreviewview;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.pf.ymk.model.BeautyMode;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws the accessories on the photo: each kind has its own place. The accessory panels tell it
 * which item of each kind is on, the picture drawn for it, whether it shows and the flags of the
 * item (by the item's name).
 */
public final class AccessoryDrawingCtrl {
    public enum AccessoryType {
        EYEWEAR,
        HAIR_BAND,
        NECKLACE,
        LEFT_EARRING,
        RIGHT_EARRING,
        HAT
    }

    // An edit shown while the panel is open, or the one the user keeps.
    public enum ApplyMode {
        PREVIEW,
        COMMIT
    }

    /**
     * Made when the class loads, so getInstance and the static methods all work on the same maps.
     */
    private static final AccessoryDrawingCtrl INSTANCE = new AccessoryDrawingCtrl();

    /**
     * Keyed by beauty mode, not accessory type; apply removes the key for a null setting instead
     * of storing null, so a missing key means the accessory is off.
     */
    private final Map<BeautyMode, DataEditCenter.AccessorySetting> settings = new EnumMap<>(BeautyMode.class);
    private final Map<AccessoryType, DrawingInfo> drawings = new EnumMap<>(AccessoryType.class);
    private final Map<AccessoryType, Boolean> visible = new EnumMap<>(AccessoryType.class);
    // The item flags: the key names the flag and the item.
    private final Map<String, Boolean> flags = new HashMap<>();
    private ApplyMode lastMode = ApplyMode.PREVIEW;
    private boolean applied;
    // Counts the redraws asked for, so a drawing knows it is stale.
    private int redraws;

    private AccessoryDrawingCtrl() {
        // Every type gets its DrawingInfo here, before any caller can reach the instance.
        for (AccessoryType type : AccessoryType.values()) {
            drawings.put(type, new DrawingInfo());
        }
    }

    public static AccessoryDrawingCtrl getInstance() {
        return INSTANCE;
    }

    /** The picture drawn for an accessory. */
    public static final class DrawingInfo {
        /**
         * Written under the lock by setImage and clearAccessory; volatile so getImagePath callers,
         * which take no lock, still see the latest path.
         */
        private volatile String imagePath;

        public String getImagePath() {
            return imagePath;
        }
    }

    /**
     * Reads without the lock: the map gets one entry per type in the constructor and is never put
     * to again, so the result is never null.
     */
    public static DrawingInfo getDrawingInfo(AccessoryType type) {
        return INSTANCE.drawings.get(type);
    }

    public static DrawingInfo getDrawingInfo(BeautyMode mode) {
        return getDrawingInfo(typeOf(mode));
    }

    // Nothing is drawn until an accessory is put on again.
    public static synchronized void clearAccessory() {
        // Clears each path in place rather than replacing the DrawingInfo objects, so an object a
        // reader already holds also reads null.
        for (DrawingInfo info : INSTANCE.drawings.values()) {
            info.imagePath = null;
        }
        INSTANCE.redraws++;
    }

    public static synchronized void refreshAccessory() {
        INSTANCE.redraws++;
    }

    private static AccessoryType typeOf(BeautyMode mode) {
        // EARRINGS maps to LEFT_EARRING only, and EYE_WEAR and every mode not listed fall to
        // EYEWEAR.
        switch (mode) {
            case HAIR_BAND:
                return AccessoryType.HAIR_BAND;
            case NECKLACE:
                return AccessoryType.NECKLACE;
            case EARRINGS:
                return AccessoryType.LEFT_EARRING;
            case HAT:
                return AccessoryType.HAT;
            default:
                return AccessoryType.EYEWEAR;
        }
    }

    /**
     * The mode is recorded as the last one even when the setting is null.
     */
    private synchronized void apply(BeautyMode mode, DataEditCenter.AccessorySetting setting, ApplyMode applyMode) {
        lastMode = applyMode;
        if (setting == null) {
            settings.remove(mode);
        } else {
            settings.put(mode, setting);
        }
    }

    public void applyEyewear(DataEditCenter data, ApplyMode mode) {
        // Each apply method reads its own getter from the data, so data must not be null; the
        // object returned is stored as it is.
        apply(BeautyMode.EYE_WEAR, data.getEyewearSetting(), mode);
    }

    public void applyEarrings(DataEditCenter data, ApplyMode mode) {
        apply(BeautyMode.EARRINGS, data.getEarringsSetting(), mode);
    }

    public void applyHairBand(DataEditCenter data, ApplyMode mode) {
        apply(BeautyMode.HAIR_BAND, data.getHairBandEdit(), mode);
    }

    public void applyHat(DataEditCenter data, ApplyMode mode) {
        apply(BeautyMode.HAT, data.getHatEdit(), mode);
    }

    public void applyNecklace(DataEditCenter data, ApplyMode mode) {
        apply(BeautyMode.NECKLACE, data.getNecklaceEdit(), mode);
    }

    /**
     * All six refresh methods do the same thing: they add one to the shared redraw count, not a
     * count per accessory.
     */
    public void refreshEyewear() {
        refreshAccessory();
    }

    public void refreshLeftEarring() {
        refreshAccessory();
    }

    public void refreshRightEarring() {
        refreshAccessory();
    }

    public void refreshHairBand() {
        refreshAccessory();
    }

    public void refreshHat() {
        refreshAccessory();
    }

    public void refreshNecklace() {
        refreshAccessory();
    }

    // Set once a panel put an accessory on the photo.
    public synchronized void setAccessoryApplied(boolean applied) {
        this.applied = applied;
    }

    private synchronized void setFlag(String flag, String itemName, boolean value) {
        // For example, setEarringsReset("rose", true) stores "earringsReset:rose" as true, and
        // setItemEnabled(HAT, "rose", false) stores "HAT:rose" as false; a later call for the same
        // pair overwrites it.
        flags.put(flag + ":" + itemName, value);
    }

    public void setEyewearIntensityAdjustable(String itemName, boolean adjustable) {
        setFlag("eyewearIntensity", itemName, adjustable);
    }

    public void setEarringsIntensityAdjustable(String itemName, boolean adjustable) {
        setFlag("earringsIntensity", itemName, adjustable);
    }

    public void setEarringsReset(String itemName, boolean reset) {
        setFlag("earringsReset", itemName, reset);
    }

    public void setLeftEarringEnabled(String itemName, boolean enabled) {
        setFlag("leftEarring", itemName, enabled);
    }

    public void setRightEarringEnabled(String itemName, boolean enabled) {
        setFlag("rightEarring", itemName, enabled);
    }

    // Each item kind of the hair band, hat and necklace is on or off.
    public void setItemEnabled(BeautyMode mode, String itemName, boolean enabled) {
        setFlag(mode.name(), itemName, enabled);
    }

    private synchronized void setImage(AccessoryType type, String imagePath) {
        drawings.get(type).imagePath = imagePath;
    }

    public void setEyewearImage(String imagePath) {
        setImage(AccessoryType.EYEWEAR, imagePath);
    }

    public void setLeftEarringImage(String imagePath) {
        setImage(AccessoryType.LEFT_EARRING, imagePath);
    }

    public void setRightEarringImage(String imagePath) {
        setImage(AccessoryType.RIGHT_EARRING, imagePath);
    }

    /**
     * Goes through typeOf, so BeautyMode.EARRINGS sets the left earring's path;
     * setRightEarringImage is the route to the right one.
     */
    public void setImage(BeautyMode mode, String imagePath) {
        setImage(typeOf(mode), imagePath);
    }

    private synchronized void setVisible(AccessoryType type, boolean shown) {
        visible.put(type, shown);
    }

    public void setEyewearVisible(boolean shown) {
        setVisible(AccessoryType.EYEWEAR, shown);
    }

    public void setEarringsVisible(boolean shown) {
        // The two earrings are shown or hidden together and get the same value.
        setVisible(AccessoryType.LEFT_EARRING, shown);
        setVisible(AccessoryType.RIGHT_EARRING, shown);
    }

    public void setVisible(BeautyMode mode, boolean shown) {
        setVisible(typeOf(mode), shown);
    }

    // The setting a panel applied last; null when the accessory is off.
    public synchronized DataEditCenter.EyewearSetting getEyewearSetting() {
        // Casts the entry that applyEyewear stored from the data's getEyewearSetting; an absent
        // key gives null.
        return (DataEditCenter.EyewearSetting) settings.get(BeautyMode.EYE_WEAR);
    }

    public synchronized DataEditCenter.EarringsSetting getEarringsSetting() {
        return (DataEditCenter.EarringsSetting) settings.get(BeautyMode.EARRINGS);
    }

    /**
     * Null for a mode no panel has applied, or whose last apply carried no setting.
     */
    public synchronized DataEditCenter.AccessorySetting getSetting(BeautyMode mode) {
        return settings.get(mode);
    }
}

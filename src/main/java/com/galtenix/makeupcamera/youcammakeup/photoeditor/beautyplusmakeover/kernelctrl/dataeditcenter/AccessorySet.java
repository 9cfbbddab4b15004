/*
 * Holds the six accessory slots of one edit (eyewear, hair band, hat, each earring and the
 * necklace), any of which may be null. The copy constructor gives the new set its own Accessory
 * and Slider objects, so changing a copied accessory or its size leaves the source set as it was.
 * The plain setters keep the object they are given, not a copy. hasAccessories counts a slot only
 * when it holds an accessory that is switched on.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter;

/**
 * The accessories worn in an edit: eyewear, hair band, hat, both earrings and a necklace.
 */
public class AccessorySet {
    private Accessory eyewear;
    private Accessory hairBand;
    private Accessory hat;
    private Accessory leftEarring;
    private Accessory rightEarring;
    private Accessory necklace;

    public AccessorySet() {
    }

    /**
     * other must not be null; each slot goes through copyOf, so empty slots stay null and filled
     * ones get their own Accessory.
     */
    public AccessorySet(AccessorySet other) {
        this.eyewear = Accessory.copyOf(other.eyewear);
        this.hairBand = Accessory.copyOf(other.hairBand);
        this.hat = Accessory.copyOf(other.hat);
        this.leftEarring = Accessory.copyOf(other.leftEarring);
        this.rightEarring = Accessory.copyOf(other.rightEarring);
        this.necklace = Accessory.copyOf(other.necklace);
    }

    // Usable means there is an accessory and it is switched on.
    public static boolean isUsable(Accessory accessory) {
        return accessory != null && accessory.enabled;
    }

    public boolean hasAccessories() {
        // A slot that holds an accessory with enabled false, even one with an image path, is
        // treated as empty here.
        return isUsable(this.eyewear) || isUsable(this.hairBand) || isUsable(this.hat)
                || isUsable(this.leftEarring) || isUsable(this.rightEarring) || isUsable(this.necklace);
    }

    public Accessory getEyewear() {
        return this.eyewear;
    }

    /**
     * The set keeps the caller's object, so later changes made through that reference show up in
     * this set.
     */
    public void setEyewear(Accessory eyewear) {
        this.eyewear = eyewear;
    }

    public Accessory getHairBand() {
        return this.hairBand;
    }

    public void setHairBand(Accessory hairBand) {
        this.hairBand = hairBand;
    }

    public Accessory getHat() {
        return this.hat;
    }

    public void setHat(Accessory hat) {
        this.hat = hat;
    }

    public Accessory getLeftEarring() {
        return this.leftEarring;
    }

    public void setLeftEarring(Accessory leftEarring) {
        this.leftEarring = leftEarring;
    }

    public Accessory getRightEarring() {
        return this.rightEarring;
    }

    public void setRightEarring(Accessory rightEarring) {
        this.rightEarring = rightEarring;
    }

    public Accessory getNecklace() {
        return this.necklace;
    }

    public void setNecklace(Accessory necklace) {
        this.necklace = necklace;
    }

    public static class Accessory {
        public boolean enabled;
        // Set on accessories of a sample image, whose size is not scaled on export.
        public boolean fromSample;
        public String imagePath;
        public Slider slider;

        public Accessory() {
        }

        public Accessory(Accessory other) {
            this.enabled = other.enabled;
            this.fromSample = other.fromSample;
            this.imagePath = other.imagePath;
            // A fresh Slider with the same value lets the copy be resized alone; imagePath can be
            // shared because Java strings are immutable.
            this.slider = other.slider == null ? null : new Slider(other.slider.getValue());
        }

        /**
         * Used by the AccessorySet copy constructor so that an empty slot copies to null instead
         * of failing.
         */
        static Accessory copyOf(Accessory accessory) {
            return accessory == null ? null : new Accessory(accessory);
        }
    }

    /**
     * The size the user chose for an accessory, 1 being its template size.
     */
    public static class Slider {
        private float value;

        public Slider(float value) {
            this.value = value;
        }

        public float getValue() {
            return this.value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }
}

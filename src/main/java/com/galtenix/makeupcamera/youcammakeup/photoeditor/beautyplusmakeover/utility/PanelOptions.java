/*
 * Holds a fixed set of visibility settings for the editor's parts, filled in through a builder
 * whose fields start at UNCHANGED. A caller sets only the parts a panel changes, and build()
 * copies every field into a new object, so the builder can keep being changed or reused afterwards
 * without touching objects already built.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

/**
 * Which parts of the editor show while a panel is open: each value is a View visibility
 * (VISIBLE, INVISIBLE, GONE), or -1 to leave that part as it is.
 */
public final class PanelOptions {
    /**
     * -1 never collides with View.VISIBLE, INVISIBLE or GONE, which are 0, 4 and 8.
     */
    public static final int UNCHANGED = -1;

    /**
     * Nothing here checks a value, so any int other than the three visibilities or -1 passes
     * through unchanged to whoever reads these fields.
     */
    public final int top;
    public final int bottom;
    public final int left;
    public final int right;
    public final int center;
    public final int topToolbarVisibility;
    public final int compareVisibility;
    public final int manualVisibility;
    public final int undoVisibility;
    public final int redoVisibility;

    /**
     * Reached only through build(), which passes the builder so each of the ten values is copied
     * once.
     */
    private PanelOptions(PanelOptionsBuilder builder) {
        this.top = builder.top;
        this.bottom = builder.bottom;
        this.left = builder.left;
        this.right = builder.right;
        this.center = builder.center;
        this.topToolbarVisibility = builder.topToolbarVisibility;
        this.compareVisibility = builder.compareVisibility;
        this.manualVisibility = builder.manualVisibility;
        this.undoVisibility = builder.undoVisibility;
        this.redoVisibility = builder.redoVisibility;
    }

    public static final class PanelOptionsBuilder {
        /**
         * With these defaults, new PanelOptionsBuilder().setUndoVisibility(GONE).build() gives
         * undoVisibility GONE and -1 in the other nine fields.
         */
        private int top = UNCHANGED;
        private int bottom = UNCHANGED;
        private int left = UNCHANGED;
        private int right = UNCHANGED;
        private int center = UNCHANGED;
        private int topToolbarVisibility = UNCHANGED;
        private int compareVisibility = UNCHANGED;
        private int manualVisibility = UNCHANGED;
        private int undoVisibility = UNCHANGED;
        private int redoVisibility = UNCHANGED;

        /**
         * Each setter returns the same builder so calls chain, and a later call for the same part
         * overwrites the earlier one.
         */
        public PanelOptionsBuilder setTop(int visibility) {
            this.top = visibility;
            return this;
        }

        public PanelOptionsBuilder setBottom(int visibility) {
            this.bottom = visibility;
            return this;
        }

        public PanelOptionsBuilder setLeft(int visibility) {
            this.left = visibility;
            return this;
        }

        public PanelOptionsBuilder setRight(int visibility) {
            this.right = visibility;
            return this;
        }

        public PanelOptionsBuilder setCenter(int visibility) {
            this.center = visibility;
            return this;
        }

        public PanelOptionsBuilder setTopToolbarVisibility(int visibility) {
            this.topToolbarVisibility = visibility;
            return this;
        }

        public PanelOptionsBuilder setCompareVisibility(int visibility) {
            this.compareVisibility = visibility;
            return this;
        }

        public PanelOptionsBuilder setManualVisibility(int visibility) {
            this.manualVisibility = visibility;
            return this;
        }

        public PanelOptionsBuilder setUndoVisibility(int visibility) {
            this.undoVisibility = visibility;
            return this;
        }

        public PanelOptionsBuilder setRedoVisibility(int visibility) {
            this.redoVisibility = visibility;
            return this;
        }

        /**
         * Each call makes a new object, so two builds from one builder are independent snapshots.
         */
        public PanelOptions build() {
            return new PanelOptions(this);
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;

/**
 * What a beautifier task should do and, once it ran, how it went. Built with {@link #builder()};
 * listeners match results to their request by identity.
 */
public class BeautifierTaskInfo {

    public enum ResultBufferType {
        VENUS,
        ACCESSORY
    }

    private final boolean export;
    private final boolean resultBuffer;
    private final ResultBufferType resultBufferType;
    private final boolean viewUpdate;
    private final boolean accessorySource;
    private final boolean lipTraceSync;
    private final boolean alignment;
    private final boolean errorReport;
    private final boolean finalOutput;
    private final boolean watermark;
    private final boolean preview;
    private final boolean history;
    private final boolean save;
    private final boolean face;
    private final boolean look;

    private volatile boolean success;
    private volatile int applyState;
    private volatile ImageEditRequest result;

    private BeautifierTaskInfo(Builder builder) {
        this.export = builder.export;
        this.resultBuffer = builder.resultBuffer;
        this.resultBufferType = builder.resultBufferType;
        this.viewUpdate = builder.viewUpdate;
        this.accessorySource = builder.accessorySource;
        this.lipTraceSync = builder.lipTraceSync;
        this.alignment = builder.alignment;
        this.errorReport = builder.errorReport;
        this.finalOutput = builder.finalOutput;
        this.watermark = builder.watermark;
        this.preview = builder.preview;
        this.history = builder.history;
        this.save = builder.save;
        this.face = builder.face;
        this.look = builder.look;
    }

    // A copy of the request; the outcome (success, result buffer, apply state) starts empty.
    public BeautifierTaskInfo(BeautifierTaskInfo other) {
        this.export = other.export;
        this.resultBuffer = other.resultBuffer;
        this.resultBufferType = other.resultBufferType;
        this.viewUpdate = other.viewUpdate;
        this.accessorySource = other.accessorySource;
        this.lipTraceSync = other.lipTraceSync;
        this.alignment = other.alignment;
        this.errorReport = other.errorReport;
        this.finalOutput = other.finalOutput;
        this.watermark = other.watermark;
        this.preview = other.preview;
        this.history = other.history;
        this.save = other.save;
        this.face = other.face;
        this.look = other.look;
    }

    public static Builder builder() {
        return new Builder();
    }

    // A legacy panel's task: an edit shown in the viewer and kept in history when it is final.
    public static Builder create() {
        return builder().withDefaults();
    }

    public boolean isExport() {
        return this.export;
    }

    public boolean needsResultBuffer() {
        return this.resultBuffer;
    }

    public ResultBufferType getResultBufferType() {
        return this.resultBufferType;
    }

    public boolean updatesViewEngine() {
        return this.viewUpdate;
    }

    public boolean useAccessorySource() {
        return this.accessorySource;
    }

    public boolean syncLipTrace() {
        return this.lipTraceSync;
    }

    public boolean forceAlignment() {
        return this.alignment;
    }

    public boolean reportsErrors() {
        return this.errorReport;
    }

    public boolean isFinalOutput() {
        return this.finalOutput;
    }

    public boolean allowsWatermark() {
        return this.watermark;
    }

    public boolean isPreview() {
        return this.preview;
    }

    // A result worth keeping: it goes into the history and is not just a preview, or is a
    // preview asked to be kept as well (withSave).
    public boolean isSaveable() {
        return history && (!preview || save);
    }

    public boolean recordsHistory() {
        return this.history;
    }

    public boolean hasFace() {
        return this.face;
    }

    public boolean hasLook() {
        return this.look;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getApplyState() {
        return this.applyState;
    }

    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }

    public ImageEditRequest getResultBuffer() {
        return this.result;
    }

    public void setResultBuffer(ImageEditRequest result) {
        this.result = result;
    }

    public static final class Builder {
        private boolean export;
        private boolean resultBuffer;
        private ResultBufferType resultBufferType = ResultBufferType.ACCESSORY;
        private boolean viewUpdate;
        private boolean accessorySource;
        private boolean lipTraceSync = true;
        private boolean alignment;
        private boolean errorReport;
        private boolean finalOutput;
        private boolean watermark;
        private boolean preview;
        private boolean history;
        private boolean save;
        private boolean face;
        private boolean look;

        Builder() {
        }

        public Builder withResultBuffer() {
            this.resultBuffer = true;
            return this;
        }

        public Builder withVenusResult() {
            this.resultBuffer = true;
            this.resultBufferType = ResultBufferType.VENUS;
            return this;
        }

        public Builder withViewUpdate() {
            this.viewUpdate = true;
            return this;
        }

        // Renders against the current state without recording history or output.
        public Builder applyOnly() {
            this.history = false;
            this.finalOutput = false;
            return this;
        }

        // A full-size render of the final picture, watermarked when allowed.
        public Builder export() {
            this.export = true;
            this.finalOutput = true;
            this.watermark = true;
            this.errorReport = true;
            return this;
        }

        public Builder withAccessorySource() {
            this.accessorySource = true;
            return this;
        }

        public Builder withAlignment() {
            this.alignment = true;
            return this;
        }

        public Builder withPreview() {
            this.preview = true;
            this.viewUpdate = true;
            return this;
        }

        public Builder withHistory() {
            this.history = true;
            return this;
        }

        // The preview is kept as the photo's step too.
        public Builder withSave() {
            this.save = true;
            return this;
        }

        public Builder withFace() {
            this.face = true;
            return this;
        }

        public Builder withLook() {
            this.look = true;
            return this;
        }

        // A look's render; the look's guid is the edit data's.
        public Builder lookGuid(String lookGuid) {
            this.look = true;
            return this;
        }

        // Every feature of the edit is rendered and kept, as a whole look.
        public Builder withAllEffects() {
            return withDefaults();
        }

        // The skin beautifier alone: shown, not kept.
        public Builder withBeautifier() {
            this.viewUpdate = true;
            return this;
        }

        // An edit of the photo as the panels apply it: shown in the viewer and kept in history.
        public Builder withDefaults() {
            this.viewUpdate = true;
            this.history = true;
            return this;
        }

        // The user has finished the change (the bar let go, an item chosen): the preview is kept.
        public Builder fromSeekBar() {
            return withSave();
        }

        // Renders from the photo itself rather than an earlier render; every render here does.
        public Builder noCache() {
            return this;
        }

        // A render of the panel's edit as it stands, shown and kept even when nothing changed.
        public Builder forceUpdate() {
            return withDefaults();
        }

        // The render is kept as the photo's step, a preview too.
        public Builder saveToSession() {
            this.history = true;
            this.save = true;
            return this;
        }

        // The face the render styles; every face is styled alike, so any index does.
        public Builder setFaceIndex(int faceIndex) {
            return this;
        }

        // The wig goes on with the rest of the edit, as every render puts it on.
        public Builder enableWig() {
            return this;
        }

        // The wig's hairline is fitted anew on the next render of the wig.
        public Builder refreshHairLine() {
            VenusHelper.getInstance().refreshWig();
            return this;
        }

        public BeautifierTaskInfo build() {
            return new BeautifierTaskInfo(this);
        }
    }
}

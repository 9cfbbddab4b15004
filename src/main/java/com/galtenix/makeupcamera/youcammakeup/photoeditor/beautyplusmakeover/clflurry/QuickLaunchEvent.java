package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

/** The result of the camera benchmark that decides whether the camera may quick-launch. */
public final class QuickLaunchEvent extends BaseEvent {

    private QuickLaunchEvent(Builder builder) {
        super("YMK_Quick_Launch");
        put("result", builder.result);
        put("source", builder.source);
        put("score", builder.score);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String result = "";
        private String source = "";
        private float score;

        private Builder() {
        }

        public Builder result(String result) {
            this.result = result;
            return this;
        }

        // What started the benchmark.
        public Builder source(String source) {
            this.source = source;
            return this;
        }

        // The frame rate the benchmark measured.
        public Builder score(float score) {
            this.score = score;
            return this;
        }

        public void send() {
            new QuickLaunchEvent(this).send();
        }
    }
}

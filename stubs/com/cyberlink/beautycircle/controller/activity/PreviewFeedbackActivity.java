// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the feedback preview. Only
// building the report is here (the preview screen that would show it before sending is not).
package com.cyberlink.beautycircle.controller.activity;

import com.cyberlink.beautycircle.model.FileMetadata;
import com.cyberlink.beautycircle.model.network.NetworkFeedback;

import java.io.File;

public final class PreviewFeedbackActivity {
    private PreviewFeedbackActivity() {
    }

    /** How the report is made; in export mode it is written out rather than sent. */
    public static final class Args {
        public final boolean exportMode;

        Args(Builder builder) {
            exportMode = builder.exportMode;
        }

        public static final class Builder {
            private boolean exportMode;

            public Builder exportMode(boolean exportMode) {
                this.exportMode = exportMode;
                return this;
            }

            public Args build() {
                return new Args(this);
            }
        }
    }

    /** The report the config describes, with each of its files that exists attached. */
    public static NetworkFeedback.FeedbackData createFeedback(Args args, NetworkFeedback.FeedbackConfig config) {
        NetworkFeedback.FeedbackData data = new NetworkFeedback.FeedbackData();
        data.product = config.product;
        data.version = config.version;
        data.description = args.exportMode ? "export" : "";
        for (File file : config.attachments) {
            if (file.isFile()) {
                FileMetadata metadata = new FileMetadata();
                metadata.localPath = file.getAbsolutePath();
                metadata.fileName = file.getName();
                metadata.fileSize = file.length();
                data.attachments.add(metadata);
            }
        }
        return data;
    }
}

// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a feedback report, what it is
// about and the files attached to it.
package com.cyberlink.beautycircle.model.network;

import com.cyberlink.beautycircle.model.FileMetadata;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NetworkFeedback {
    private NetworkFeedback() {
    }

    /** What the app puts in its feedback: its name and version, and the files it attaches. */
    public static class FeedbackConfig {
        public String product;
        public String version;
        public final List<File> attachments = new ArrayList<>();
    }

    /** A feedback report ready to send or export. */
    public static class FeedbackData {
        public String product;
        public String version;
        public String description;
        public final List<FileMetadata> attachments = new ArrayList<>();
    }
}

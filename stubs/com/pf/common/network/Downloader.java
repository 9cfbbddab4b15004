// Stand-in for the outside library com.pf.common: progress reports of a running download.
package com.pf.common.network;

public final class Downloader {

    private Downloader() {
    }

    /** How far a download is, from 0 to 1. */
    public static final class ProgressInfo {
        private final long received;
        private final long total;

        public ProgressInfo(long received, long total) {
            this.received = received;
            this.total = total;
        }

        /** 0 while the size is unknown. */
        public double getProgress() {
            return total <= 0 ? 0.0 : Math.min(1.0, (double) received / total);
        }
    }
}

// Stand-in for the outside library com.pf.common: the outcome of a finished network task.
package com.pf.common.network;

import java.io.File;

public final class NetworkTaskResult {

    private NetworkTaskResult() {
    }

    /** Where the task put what it fetched. */
    public static final class Result {
        private final File file;

        public Result(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }
    }
}

// Stand-in for the outside library com.pf.common: deletes a file or directory.
package com.pf.common.utility;

import java.io.File;

public final class FileHelper {

    private FileHelper() {
    }

    // True when nothing is left at that path.
    public static boolean delete(File file) {
        return FileUtils.delete(file);
    }
}

// Stand-in for the outside library com.pf.common: path helpers.
package com.pf.common.io;

import java.io.File;

public final class IO {

    private IO() {
    }

    // The path with one trailing separator.
    public static String appendSeparator(String path) {
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}

// Stand-in for the outside library com.pf.common: file deletion, copying and name helpers.
package com.pf.common.utility;

import java.io.File;
import java.io.IOException;

public final class FileUtils {

    private FileUtils() {
    }

    // Deletes a file or a whole directory; false when something is left.
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        return org.apache.commons.io.FileUtils.deleteQuietly(file);
    }

    public static boolean deleteRecursively(File file) {
        return delete(file);
    }

    // Empties a directory but keeps it.
    public static void cleanDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
    }

    // Copies a file, or a directory with everything in it.
    public static void copy(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            org.apache.commons.io.FileUtils.copyDirectory(src, dest);
        } else {
            org.apache.commons.io.FileUtils.copyFile(src, dest);
        }
    }

    // The file's name (its last part) without its extension: "/a/b.jpg" gives "b".
    public static String getNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String getBaseName(File file) {
        return getNameWithoutExtension(file.getName());
    }
}

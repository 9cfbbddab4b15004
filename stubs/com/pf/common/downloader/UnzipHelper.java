// Stand-in for the outside library com.pf.common: extracts a zip file into a folder.
package com.pf.common.downloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class UnzipHelper {

    private UnzipHelper() {
    }

    // Entries that would land outside the folder are refused; failures throw UncheckedIOException.
    public static void unzip(File zip, File dir) {
        try (InputStream in = new FileInputStream(zip); ZipInputStream zin = new ZipInputStream(in)) {
            String root = dir.getCanonicalPath() + File.separator;
            byte[] buf = new byte[64 * 1024];
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                File out = new File(dir, e.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside target folder: " + e.getName());
                }
                if (e.isDirectory()) {
                    if (!out.isDirectory() && !out.mkdirs()) {
                        throw new IOException("cannot create " + out);
                    }
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    throw new IOException("cannot create " + parent);
                }
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zin.read(buf)) > 0) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}

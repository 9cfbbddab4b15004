/*
 * Network and zip helpers for consultation mode. download fetches a URL into a file and replaces
 * that file only when the whole body has arrived. unzip replaces a directory with an archive's
 * entries. Both throw IOException on failure and leave it to the caller to retry or report.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Plain file downloads for consultation mode: pages, images and logos fetched ahead so the
 * kiosk works offline.
 */
final class ConsultationFiles {

    /**
     * This limit applies to both the connect and the read, each 30 seconds, so a stalled server
     * ends the download with an exception.
     */
    private static final int TIMEOUT_MS = 30_000;

    private ConsultationFiles() {
    }

    /**
     * Writes the body of a GET to target through a temporary file, so a broken download never
     * leaves a partial target behind.
     */
    static void download(String url, File target) throws IOException {
        final File parent = target.getParentFile();
        // Parent folders are created on demand. When they cannot be made, the method stops before
        // any network work.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // The temporary file sits next to the target, for example logo.png.part, so the rename
        // stays within one folder.
        final File temp = new File(target.getPath() + ".part");
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                IOUtils.copy(in, out);
            }
            // An old target is deleted before the rename. If that delete fails, or the rename
            // fails, the method throws and the rename is not tried.
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            connection.disconnect();
            // This runs on success too, where the renamed temp no longer exists and nothing
            // happens. On failure it removes the partial body.
            FileUtils.deleteQuietly(temp);
        }
    }

    /** Replaces directory with the zip's content. */
    static void unzip(File zip, File directory) throws IOException {
        // The old content is removed first, so files missing from the new zip do not survive.
        FileUtils.deleteQuietly(directory);
        // The trailing separator makes the prefix test exact. For example, entries resolving into
        // a sibling folder such as pages2 do not pass for pages.
        final String root = directory.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                final File out = new File(directory, entry.getName());
                // Entries that would land outside the directory ("../") are refused.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    FileUtils.forceMkdir(out);
                } else {
                    FileUtils.forceMkdirParent(out);
                    try (OutputStream o = new FileOutputStream(out)) {
                        IOUtils.copy(in, o);
                    }
                }
            }
        }
    }
}

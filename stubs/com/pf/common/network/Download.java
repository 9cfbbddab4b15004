// Stand-in for the outside library com.pf.common: fetches one address into a file.
package com.pf.common.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

public final class Download {

    private static final int TIMEOUT_MS = 30000;

    private Download() {
    }

    /** Where a finished download was written. */
    public static class Result {
        private final URI uri;
        private final File file;

        public Result(URI uri, File file) {
            this.uri = uri;
            this.file = file;
        }

        public URI getUri() {
            return uri;
        }

        public File getFile() {
            return file;
        }
    }

    /**
     * GETs uri into file. The bytes go to a ".part" file first and are renamed when complete, so a
     * failed download never leaves a half file under the real name.
     */
    public static Result fetch(URI uri, File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot replace " + file);
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot rename " + part + " to " + file);
        }
        return new Result(uri, file);
    }
}

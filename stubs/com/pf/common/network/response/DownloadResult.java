// Stand-in for the outside library com.pf.common: where a finished download was put.
package com.pf.common.network.response;

import java.io.File;
import java.net.URI;

public class DownloadResult {
    private final URI uri;
    private final File file;

    public DownloadResult(URI uri, File file) {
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

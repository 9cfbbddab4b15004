// Stand-in for the outside library com.pf.common: downloads an address into a folder.
package com.pf.common.network.downloader;

import com.pf.common.network.Download;
import com.pf.common.network.response.DownloadResult;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class DownloadTaskBuilder {
    private URI uri;
    private File tempFile;
    private File folder;
    private Scheduler scheduler = Schedulers.io();

    public DownloadTaskBuilder uri(URI uri) {
        this.uri = uri;
        return this;
    }

    /** Where the bytes go while downloading. */
    public DownloadTaskBuilder tempFile(File tempFile) {
        this.tempFile = tempFile;
        return this;
    }

    /** Where the finished file is moved, under the last part of the address's path. */
    public DownloadTaskBuilder folder(File folder) {
        this.folder = folder;
        return this;
    }

    public DownloadTaskBuilder scheduler(Scheduler scheduler) {
        this.scheduler = scheduler;
        return this;
    }

    /** Nothing is fetched until the Single is subscribed. */
    public Single<DownloadResult> build() {
        final URI address = uri;
        final File temp = tempFile;
        final File target = folder;
        return Single.fromCallable(() -> {
            String path = address.getPath();
            String name = path == null || path.isEmpty() ? "download" : path.substring(path.lastIndexOf('/') + 1);
            File dest = target == null ? temp : new File(target, name);
            File work = temp == null ? dest : temp;
            Download.fetch(address, work);
            if (!work.equals(dest)) {
                dest.getAbsoluteFile().getParentFile().mkdirs();
                if ((dest.exists() && !dest.delete()) || !work.renameTo(dest)) {
                    throw new IOException("cannot move " + work + " to " + dest);
                }
            }
            return new DownloadResult(address, dest);
        }).subscribeOn(scheduler);
    }
}

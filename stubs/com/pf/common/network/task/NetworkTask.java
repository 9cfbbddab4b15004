// Stand-in for the outside library com.pf.common: a download of one content item, optionally unzipped.
package com.pf.common.network.task;

import com.pf.common.network.Download;
import com.pf.common.network.Keys;
import com.pf.common.network.NetworkTaskHandle;
import com.pf.common.network.NetworkTaskManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class NetworkTask {
    private final URI uri;
    private final File folder;
    private final boolean unzip;
    private final Keys.Key key;
    private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
    private Single<NetworkTask> running;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Told how a started download ended. */
    public interface Listener {
        void onDone(NetworkTask task);

        void onError(NetworkTask task, Throwable error);
    }

    /** Downloads uri into folder; with unzip the archive is expanded there and then removed. */
    public NetworkTask(URI uri, File folder, boolean unzip, Keys.Key key) {
        this.uri = uri;
        this.folder = folder;
        this.unzip = unzip;
        this.key = key;
    }

    public NetworkTask priority(NetworkTaskManager.TaskPriority priority) {
        if (priority != null) {
            this.priority = priority;
        }
        return this;
    }

    public NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    public Keys.Key getKey() {
        return key;
    }

    /** The folder the content ends up in. */
    public String getPath() {
        return folder.getPath();
    }

    public NetworkTask listener(Listener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /** Starts the download; the listeners are told how it ended, and the handle waits on it or cancels it. */
    public NetworkTaskHandle start() {
        return NetworkTaskHandle.of(toSingle()
                .doOnSuccess(task -> {
                    for (Listener listener : listeners) {
                        listener.onDone(task);
                    }
                })
                .doOnError(error -> {
                    for (Listener listener : listeners) {
                        listener.onError(this, error);
                    }
                })
                .map(task -> new Download.Result(uri, folder)));
    }

    /** Starts the download once; later calls join it. */
    public synchronized NetworkTask download() {
        if (running == null) {
            running = Single.fromCallable(this::run).subscribeOn(Schedulers.io()).cache();
            running.subscribe(t -> { }, e -> { });
        }
        return this;
    }

    /** Emits this task when its content is in place. */
    public Single<NetworkTask> toSingle() {
        return download().running;
    }

    private NetworkTask run() throws IOException {
        String path = uri.getPath();
        String name = path == null || path.isEmpty() ? "download" : path.substring(path.lastIndexOf('/') + 1);
        File file = Download.fetch(uri, new File(folder, name)).getFile();
        if (unzip) {
            unzip(file, folder);
            file.delete();
        }
        return this;
    }

    static void unzip(File zip, File folder) throws IOException {
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                // An entry may not climb out of the target folder.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
    }
}

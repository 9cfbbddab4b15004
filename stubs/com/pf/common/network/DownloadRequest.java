// Stand-in for the outside library com.pf.common: one download of an address to a file.
package com.pf.common.network;

import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Scheduler;
import io.reactivex.Single;

public final class DownloadRequest {

    // A download whose key is still running is joined rather than started twice.
    private static final Map<Keys.Key, NetworkTaskHandle> running = new ConcurrentHashMap<>();

    private final URI url;
    private final File file;
    private final Keys.Key key;
    private int priority;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        file = builder.file;
        key = builder.key != null ? builder.key : DownloadKey.Factory.create(builder.url);
    }

    /** Higher runs first where the scheduler orders work; kept for callers that set it. */
    public DownloadRequest priority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() {
        return priority;
    }

    public NetworkTaskHandle submit(Scheduler scheduler) {
        NetworkTaskHandle existing = running.get(key);
        if (existing != null && !existing.isDone()) {
            return existing;
        }
        NetworkTaskHandle handle = new NetworkTaskHandle();
        running.put(key, handle);
        handle.start(Single.fromCallable(() -> Download.fetch(url, file))
                .doFinally(() -> running.remove(key, handle))
                .subscribeOn(scheduler));
        return handle;
    }

    public static final class Builder {
        private URI url;
        private File file;
        private Keys.Key key;

        public Builder url(URI url) {
            this.url = url;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        public Builder key(Keys.Key key) {
            this.key = key;
            return this;
        }

        public DownloadRequest build() {
            if (url == null || file == null) {
                throw new IllegalStateException("url and file must be set");
            }
            return new DownloadRequest(this);
        }
    }
}

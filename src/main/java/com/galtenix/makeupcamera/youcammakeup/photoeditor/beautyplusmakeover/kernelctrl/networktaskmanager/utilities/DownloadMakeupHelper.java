package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import android.support.annotation.Nullable;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.network.Downloader;
import com.pf.common.network.NetworkTaskManager;
import com.pf.ymk.model.YMKPrimitiveData;

import java.util.Collections;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * Downloads of makeup that isn't listed by guid: a look fetched from the address it was handed
 * with (the AI beauty adviser's suggestions), and the pieces a look still misses before it is put on.
 */
public final class DownloadMakeupHelper {
    private DownloadMakeupHelper() {
    }

    /** Told what a download brought once it is unzipped and in place. */
    public interface ParseCallback {
        void onFinishedParsing(@Nullable TemplateUtils.ProcessResult result);
    }

    // The look, once what it needs is downloaded.
    public static ListenableFuture<YMKPrimitiveData.Look> prepareLook(YMKPrimitiveData.Look look) {
        return LookNetworkTasks.checkLookAndDownloadMissingComponent(look);
    }

    public static final class CollectionLoadTaskBuilder {
        private final String downloadUrl;
        private final String guid;
        private Consumer<Downloader.ProgressInfo> progressConsumer;
        private ParseCallback parseCallback;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;

        private CollectionLoadTaskBuilder(String downloadUrl, String guid) {
            this.downloadUrl = downloadUrl;
            this.guid = guid;
        }

        // The item at downloadUrl, kept under guid.
        public static CollectionLoadTaskBuilder create(String downloadUrl, String guid) {
            return new CollectionLoadTaskBuilder(downloadUrl, guid);
        }

        public CollectionLoadTaskBuilder setProgressConsumer(Consumer<Downloader.ProgressInfo> progressConsumer) {
            this.progressConsumer = progressConsumer;
            return this;
        }

        public CollectionLoadTaskBuilder setParseCallback(ParseCallback parseCallback) {
            this.parseCallback = parseCallback;
            return this;
        }

        public CollectionLoadTaskBuilder setPriority(NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public CollectionLoadTask build() {
            return new CollectionLoadTask(this);
        }
    }

    public static final class CollectionLoadTask {
        private final CollectionLoadTaskBuilder request;

        private CollectionLoadTask(CollectionLoadTaskBuilder request) {
            this.request = request;
        }

        /**
         * Emits the guid once the item is in place. The download reports no progress while it
         * runs, so the progress consumer hears of its end only.
         */
        public Single<String> download(boolean isLooks) {
            return LookNetworkTasks.CollectionLoadTaskBuilder.fromUrl(request.downloadUrl, request.guid)
                    .priority(request.priority).build().load(isLooks)
                    .doOnSuccess(guid -> {
                        if (request.progressConsumer != null) {
                            request.progressConsumer.accept(new Downloader.ProgressInfo(1, 1));
                        }
                        if (request.parseCallback != null) {
                            request.parseCallback.onFinishedParsing(new TemplateUtils.ProcessResult(
                                    Collections.singletonList(new TemplateUtils.ProcessResult.LookInfo(guid))));
                        }
                    });
        }
    }
}

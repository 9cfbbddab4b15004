package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LookDownloadHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.status.NetworkResult;
import com.pf.ymk.model.YMKPrimitiveData;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Downloads of looks and feature templates from the content service: by guid (the service names
 * each item's download) or straight from a download address. An item is unzipped into its folder
 * under the download folder and, when the service listed it, kept in the makeup item table.
 */
public final class LookNetworkTasks {
    private static final String TEMPLATE_CATEGORY = "templates";
    private static final Subject<NetworkResult> loaded = PublishSubject.<NetworkResult>create().toSerialized();

    private LookNetworkTasks() {
    }

    // Tells each time downloaded looks came in, so that what shows them can be refreshed.
    public static Observable<NetworkResult> load() {
        return loaded.hide();
    }

    // A look came in some other way (a collection's download); what shows the looks refreshes.
    public static void notifyLoaded() {
        loaded.onNext(new NetworkResult(true));
    }

    // Where the look's download is unzipped.
    public static File getLookFolder(String guid) {
        return getFolder(guid, true);
    }

    // Where a look (or, with isLooks false, a feature template) is unzipped.
    private static File getFolder(String guid, boolean isLooks) {
        return new File(new File(DownloadFolderHelper.getDownloadFolder(), category(isLooks)), guid);
    }

    private static String category(boolean isLooks) {
        return isLooks ? CategoryType.toKey(CategoryType.LOOKS) : TEMPLATE_CATEGORY;
    }

    private static boolean isDownloaded(String guid, boolean isLooks) {
        String[] files = getFolder(guid, isLooks).list();
        return files != null && files.length > 0;
    }

    /**
     * The look, once its download is in place. A look that isn't here is downloaded when the
     * service lists it; one it doesn't list (built in, or made by the user) needs nothing.
     */
    public static ListenableFuture<YMKPrimitiveData.Look> checkLookAndDownloadMissingComponent(final YMKPrimitiveData.Look look) {
        final SettableFuture<YMKPrimitiveData.Look> future = SettableFuture.create();
        if (look == null || isDownloaded(look.getGuid(), true)) {
            future.set(look);
            return future;
        }
        CollectionLoadTaskBuilder.fromGuids(Collections.singletonList(look.getGuid())).build().load(true).subscribe(
                guid -> future.set(look),
                e -> {
                    if (e instanceof YMKNetworkAPI.TemplateNotFoundException) {
                        future.set(look);
                    } else {
                        future.setException(e);
                    }
                });
        return future;
    }

    /** The download of one look the service lists: its folder, unzipping and key are set on the builder. */
    public static final class LookDownload {
        private LookDownload() {
        }

        public static DownloadTaskFactories.Builder newBuilder(MakeupItemMetadata metadata) {
            return DownloadTaskFactories.downloadTaskFactory.builder(metadata);
        }
    }

    public static final class CollectionLoadTaskBuilder {
        private final List<String> guids;
        private final String downloadUrl;
        private float version = TemplateUtils.TEMPLATE_VERSION;
        private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.NORMAL;
        private YMKPrimitiveData.SourceType sourceType = YMKPrimitiveData.SourceType.DOWNLOAD;

        private CollectionLoadTaskBuilder(List<String> guids, String downloadUrl) {
            this.guids = guids;
            this.downloadUrl = downloadUrl;
        }

        // The items the service lists under these guids.
        public static CollectionLoadTaskBuilder fromGuids(List<String> guids) {
            return new CollectionLoadTaskBuilder(new ArrayList<>(guids), null);
        }

        // One item, fetched from its download address.
        public static CollectionLoadTaskBuilder fromUrl(String downloadUrl, String guid) {
            return new CollectionLoadTaskBuilder(Collections.singletonList(guid), downloadUrl);
        }

        // The template format version the items are made in; newer than this app reads fails.
        public CollectionLoadTaskBuilder version(float version) {
            this.version = version;
            return this;
        }

        public CollectionLoadTaskBuilder priority(NetworkTaskManager.TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        // The source an item fetched from an address is filed under.
        public CollectionLoadTaskBuilder sourceType(YMKPrimitiveData.SourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public CollectionLoadTask build() {
            return new CollectionLoadTask(this);
        }
    }

    public static final class CollectionLoadTask {
        private final CollectionLoadTaskBuilder request;
        private final CompletableSubject cancelled = CompletableSubject.create();

        private CollectionLoadTask(CollectionLoadTaskBuilder request) {
            this.request = request;
        }

        /**
         * Downloads the items that aren't here yet and emits the first guid once all are in place.
         * Fails with TemplateVersionTooLowException for a version this app can't read, and with
         * TemplateNotFoundException when the service lists none of the guids.
         */
        public Single<String> load(final boolean isLooks) {
            return Completable.fromAction(() -> {
                if (request.version > TemplateUtils.TEMPLATE_VERSION) {
                    throw new YMKNetworkAPI.TemplateVersionTooLowException();
                }
            }).andThen(Single.defer(this::items))
                    .observeOn(Schedulers.io())
                    .map(items -> {
                        if (items.isEmpty()) {
                            throw new YMKNetworkAPI.TemplateNotFoundException();
                        }
                        for (MakeupItemMetadata item : items) {
                            download(item, isLooks);
                        }
                        return items.get(0).getGuid();
                    })
                    .doOnSuccess(guid -> {
                        loaded.onNext(new NetworkResult(true));
                        TemplateUtils.refreshTemplates();
                    })
                    .takeUntil(cancelled);
        }

        // A running load ends with a CancellationException.
        public void cancel() {
            cancelled.onComplete();
        }

        private Single<List<MakeupItemMetadata>> items() {
            if (request.downloadUrl == null) {
                return new NetworkCacheRequests.MakeupItemMetadataCacheRequest(request.guids).fetch();
            }
            return Single.fromCallable(() -> Collections.singletonList(new MakeupItemMetadata(new JSONObject()
                    .put("guid", request.guids.get(0))
                    .put("downloadUrl", request.downloadUrl)
                    .put("source", request.sourceType.name()))));
        }

        private void download(MakeupItemMetadata item, boolean isLooks) {
            if (isDownloaded(item.getGuid(), isLooks)) {
                return;
            }
            if (item.getDownloadUri() == null) {
                throw new YMKNetworkAPI.DownloadFailedException();
            }
            if (isLooks) {
                // A look comes in through the app's look download, which reports how it ended.
                LookDownloadHelper.createLookDownloadTask(item).getResult().blockingGet();
            } else {
                DownloadTaskFactories.downloadTaskFactory.builder(item)
                        .category(category(false))
                        .unzip(true)
                        .key(DownloadKey.Factory.create(item.getDownloadUri()))
                        .build()
                        .priority(request.priority)
                        .toSingle()
                        .blockingGet();
            }
            // Items fetched from an address only have a folder; the table keeps what the service listed.
            if (item.getId() >= 0) {
                MakeupItemDao.insert(AppContext.getWritableDatabase(), item.getId(), item);
            }
        }
    }
}

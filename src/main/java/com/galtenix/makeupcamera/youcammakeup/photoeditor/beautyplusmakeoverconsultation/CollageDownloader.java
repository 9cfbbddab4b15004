/*
 * Fetches a brand's store setting and picks the camera filter guids that suit the device. It then
 * looks up their collage entries and downloads the first entry's file into a fixed folder. The
 * current file path is kept in the quick-launch camera-filter preference. FileCache pairs that
 * folder with a CacheStore backed by the preference, and each method builds a new one, so the
 * preference and the folder are the only shared state. UrlFileLoader reuses the cached file when
 * it is still present and otherwise downloads and records a new path.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.collage.CollageEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.CollageTemplateRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StoreSettingResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.android.DeviceUtils;
import com.pf.common.network.downloader.DownloadTaskBuilder;
import com.pf.common.network.response.DownloadResult;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

public final class CollageDownloader {

    /**
     * Brand code and language are read when this method is called, not on subscription. An empty
     * value fails the Completable at once, without a network request.
     */
    public static Completable downloadBrandSetting(final ConsultationModeUnit.ModeListener callback) {
        final String brandId = ConsultationModeUnit.getBrandSetting().getBrandCode();
        final String language = ConsultationModeUnit.getLanguage();

        if (TextUtils.isEmpty(brandId) || TextUtils.isEmpty(language)) {
            return Completable.error(new RuntimeException("brand and store id should not be empty"));
        }
        // ALWAYS_NETWORK asks for a fresh store setting rather than a cached one.
        return new NetworkCacheRequests.NetworkCacheRequest(brandId, language)
                .strategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .fetch()
                //check the error and log
                .doOnError(throwable -> {
                    ConsultationModeUnit.logError("Test_Log", "getBrandStoreSetting error", throwable);
                })
                //get guid from store setting
                .flatMap(new Function<StoreSettingResponse, SingleSource<Collection<CollageEntity>>>() {
                    @Override
                    public SingleSource<Collection<CollageEntity>> apply(StoreSettingResponse r) throws Exception {
                        // Records this brand and language as the current brand store, as a side
                        // effect of each successful fetch, before the guid request.
                        SkuManager2.getInstance().setBrandStore(SkuMetadataUtils.createBrandStore(brandId, language));
                        final boolean isTablet = DeviceUtils.isTablet();
                        // Tablets prefer the high-resolution list and fall back to the standard
                        // one; phones do the reverse. If both lists are empty the chain fails with
                        // "no filter guids".
                        final List<String> guids = isTablet ? pickGuids(r.getFilterHighResolutionGuids(),
                                r.getFilterGuids())
                                : pickGuids(r.getFilterGuids(), r.getFilterHighResolutionGuids());
                        if (CollectionUtils.isEmpty((Collection<?>) guids)) {
                            return Single.error(new IllegalArgumentException("no filter guids"));
                        }
                        ConsultationModeUnit.log("Test_Log", "get live frame is tablet: " + isTablet + " with guids " + guids);
                        return new CollageTemplateRequest.GuidsRequest(guids, brandId).request();
                    }
                })
                //start download and cache first live frame
                .flatMapCompletable(new Function<Collection<CollageEntity>, CompletableSource>() {
                    @Override
                    public CompletableSource apply(Collection<CollageEntity> collageEntities) throws Exception {
                        // No entries, or a first entry without a usable download path, ends
                        // successfully with nothing downloaded. Any previously cached filter stays
                        // in place.
                        if (CollectionUtils.isEmpty(collageEntities)) {
                            return Completable.complete();
                        }
                        if (isEmptyUri(collageEntities.iterator().next().getDownloadUri())) {
                            return Completable.complete();
                        }
                        // Only the first entity in iteration order is downloaded; the rest are
                        // ignored.
                        CollageEntity collage = collageEntities.iterator().next();
                        String path = collage.getDownloadUri().toString();
                        ConsultationModeUnit.log("Test_Log", "begin download live frame with type= " + collage.getType() + ", download url=" + path);
                        return new UrlFileLoader(path, createFileCache())
                                .loadFile()
                                .ignoreElement();
                    }

                    private boolean isEmptyUri(URI uri) {
                        // A URI with no path part, such as one holding only a host, also counts as
                        // empty.
                        return uri == null || TextUtils.isEmpty(uri.getPath());
                    }
                })
                //log error
                .doOnError((Consumer<Throwable>) throwable -> {
                    ConsultationModeUnit.logError("Test_Log", "downloadFilter failed", throwable);
                })
                .doFinally(callback::onStart);
    }

    /**
     * Returns primary unless it is empty, and otherwise secondary as it is, which may itself be
     * empty. The caller checks for that.
     */
    private static List<String> pickGuids(List<String> primary, List<String> secondary) {
        return CollectionUtils.isEmpty(primary) ? secondary : primary;
    }

    /**
     * Absolute path of the cached filter file, or "" when the stored path does not point to an
     * existing file.
     */
    public static String getFilterPath() {
        File cacheFile = getCacheFile();
        if (cacheFile != null) {
            return cacheFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * Deletion waits for subscription and then runs on the io scheduler. It clears the stored
     * preference before deleting the folder.
     */
    public static Completable clearCache() {
        return createFileCache().deleteAsync()
                .subscribeOn(Schedulers.io());
    }

    /**
     * The lookup goes through the preference value, so building a fresh FileCache here loses
     * nothing.
     */
    private static File getCacheFile() {
        return createFileCache().getExistingFile();
    }

    /** Where the downloaded camera filter is, or "" when none is cached. */
    public static String getCacheDirPath() {
        final File file = getCacheFile();
        // Same lookup as getFilterPath, but returns the path as stored instead of making it
        // absolute.
        return file != null ? file.getPath() : "";
    }

    /**
     * Counts 1 when the store setting lists any standard filter guids, and 0 otherwise. Unlike
     * downloadBrandSetting, it ignores the high-resolution list and does not check for an already
     * cached filter. An empty brand code or language gives 0 without a request.
     */
    static Single<Integer> countFilters() {
        final String brandId = ConsultationModeUnit.getBrandSetting().getBrandCode();
        final String language = ConsultationModeUnit.getLanguage();
        if (TextUtils.isEmpty(brandId)
                || TextUtils.isEmpty(language)) {
            return Single.just(0);
        }
        return RequestBuilderHelper.requestVersionedItems(brandId, language)
                .build(NetworkSchedulers.getScheduler(), Schedulers.io())
                .map(new Function<StoreSettingResponse, Integer>() {
                    @Override
                    public Integer apply(StoreSettingResponse response) throws Exception {
                        return toFilterCount(response);
                    }
                });
    }

    private static Integer toFilterCount(StoreSettingResponse response) throws Exception {
        if (CollectionUtils.isEmpty(response.getFilterGuids())) {
            return 0;
        }
        return 1;
    }

    /**
     * The folder is fixed at consultation_filter/CAMERA_FILTER under the download folder. The
     * camera-filter preference is the only record of which file is current.
     */
    private static FileCache createFileCache() {
        return new FileCache(new File(DownloadFolderHelper.getDownloadFolder()
                + "/consultation_filter/CAMERA_FILTER"), new CacheStore() {
            @Override
            public String getStoredPath() {
                return QuickLaunchPreferenceHelper.QuickLaunchSettings.getCameraFilterPath();
            }

            @Override
            public void setStoredPath(String path) {
                QuickLaunchPreferenceHelper.QuickLaunchSettings.setCameraFilterPath(path);
            }

            @Override
            public void clearStoredPath() {
                QuickLaunchPreferenceHelper.QuickLaunchSettings.clearCameraFilterPath();
            }
        });
    }

    /**
     * Couples a folder with a CacheStore; the constructor rejects null for either.
     */
    private static final class FileCache {
        private final File directory;
        private final CacheStore store;

        FileCache(File directory, CacheStore store) {
            this.directory = Objects.requireNonNull(directory);
            this.store = Objects.requireNonNull(store);
        }

        File getDirectory() {
            return directory;
        }

        File getExistingFile() {
            // Existence is checked on the stored path itself. A file is returned only while it is
            // still on disk.
            final File file = new File(store.getStoredPath());
            if (file.exists()) {
                return file;
            }
            return null;
        }

        public void storePath(String path) {
            store.setStoredPath(path);
        }

        /**
         * Clears the stored path first, then deletes the whole folder, all inside a deferred
         * Runnable.
         */
        Completable deleteAsync() {
            return Completable.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    store.clearStoredPath();
                    FileUtils.delete(directory);
                }
            });
        }
    }

    private static final class UrlFileLoader {

        private final String url;
        private final FileCache cache;

        UrlFileLoader(String url, FileCache cache) {
            this.url = Objects.requireNonNull(url);
            this.cache = Objects.requireNonNull(cache);
        }

        /**
         * The folder and cache checks run inside flatMap, so they happen at subscription time
         * rather than when loadFile is called.
         */
        Single<String> loadFile() {
            return Single.just(cache.getDirectory())
                    .flatMap(new Function<File, SingleSource<String>>() {
                        @Override
                        public SingleSource<String> apply(final File directory) throws Exception {
                            final File cached = cache.getExistingFile();
                            // The cached path is reused only when both the folder and the stored
                            // file exist. A stored path to a deleted file therefore triggers a new
                            // download.
                            if (directory.exists()
                                    && cached != null
                                    && cached.exists()) {
                                return Single.just(cached.getPath());
                            }

                            return downloadFile(directory)
                                    .map(new Function<String, String>() {
                                        @Override
                                        public String apply(String path) throws Exception {
                                            // Appends "/" and the URL's base name to the
                                            // downloaded file's path. For a URL ending in
                                            // frame.zip, that is the result path plus "/frame",
                                            // since getBaseName drops both the folder part and the
                                            // extension.
                                            path = path + '/' + fileBaseName();
                                            // Runs only after a successful download, so a failed
                                            // one leaves the previous stored path untouched.
                                            cache.storePath(path);
                                            return path;
                                        }

                                        private String fileBaseName() {
                                            return FilenameUtils.getBaseName(url);
                                        }
                                    });
                        }

                        private Single<String> downloadFile(File directory) throws IOException {
                            // URI.create throws IllegalArgumentException for a malformed URL,
                            // which surfaces as an error of the returned Single.
                            final URI uri = URI.create(url);
                            // The task gets a temp file derived from the URI and the cache folder
                            // as its target, and runs on the network scheduler.
                            return new DownloadTaskBuilder()
                                    .uri(uri)
                                    .tempFile(DownloadFolderHelper.getTempFile(uri))
                                    .folder(directory)
                                    .scheduler(NetworkSchedulers.getScheduler())
                                    .build()
                                    .map(new Function<DownloadResult, String>() {
                                        @Override
                                        public String apply(DownloadResult response) throws Exception {
                                            return extractPath(response);
                                        }

                                        private String extractPath(DownloadResult response) throws Exception {
                                            return response.getFile().getPath();
                                        }
                                    });
                        }
                    });
        }
    }

    /**
     * Abstracts where the current file path is kept. createFileCache backs it with the
     * quick-launch camera-filter preference.
     */
    interface CacheStore {
        String getStoredPath();

        void setStoredPath(String path);

        void clearStoredPath();
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import org.apache.commons.io.FileUtils;

import java.io.File;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * A promotion page downloaded for offline use: a zip unpacked into its own directory, with the URL
 * it came from kept as the page's state.
 */
final class PromotionPage {

    private PromotionPage() {
    }

    /** Where a page's state is kept: the URL of the downloaded zip, or nothing. */
    interface PageStateStore {
        String get();

        void set(String value);

        void clear();
    }

    interface PageCache {
        File getDirectory();

        /** Whether the page from this URL is already unpacked. */
        boolean isCurrent(String downloadUrl);

        /** Unpacks a downloaded zip as the page from this URL. */
        void store(File zip, String downloadUrl) throws java.io.IOException;

        /** Drops a state without files, or files without a state. */
        Completable verify();
    }

    static final class FilePageCache implements PageCache {
        private final File directory;
        private final PageStateStore state;

        FilePageCache(File directory, PageStateStore state) {
            this.directory = directory;
            this.state = state;
        }

        @Override
        public File getDirectory() {
            return directory;
        }

        private boolean hasFiles() {
            final String[] names = directory.list();
            return names != null && names.length > 0;
        }

        @Override
        public boolean isCurrent(String downloadUrl) {
            return downloadUrl != null && downloadUrl.equals(state.get()) && hasFiles();
        }

        @Override
        public void store(File zip, String downloadUrl) throws java.io.IOException {
            // The state is cleared first, so a failed unpack never looks like a finished page.
            state.clear();
            ConsultationFiles.unzip(zip, directory);
            state.set(downloadUrl);
        }

        @Override
        public Completable verify() {
            return Completable.fromAction(() -> {
                final String value = state.get();
                final boolean hasState = value != null && !value.isEmpty();
                if (hasState && !hasFiles()) {
                    state.clear();
                } else if (!hasState) {
                    FileUtils.deleteQuietly(directory);
                }
            });
        }
    }

    static final class PageDownloadTask {
        private final String pageId;
        private final String downloadUrl;
        private final PageCache cache;

        PageDownloadTask(String pageId, String downloadUrl, PageCache cache) {
            this.pageId = pageId;
            this.downloadUrl = downloadUrl;
            this.cache = cache;
        }

        /** Emits the page's directory; a page already unpacked from the same URL is not fetched again. */
        Single<File> download() {
            return Single.fromCallable(() -> {
                if (!cache.isCurrent(downloadUrl)) {
                    final File zip = new File(cache.getDirectory().getPath() + ".zip");
                    try {
                        ConsultationFiles.download(downloadUrl, zip);
                        cache.store(zip, downloadUrl);
                    } finally {
                        FileUtils.deleteQuietly(zip);
                    }
                    DebugLogger.log("PromotionPage", "page " + pageId + " downloaded");
                }
                return cache.getDirectory();
            }).subscribeOn(Schedulers.io());
        }
    }
}

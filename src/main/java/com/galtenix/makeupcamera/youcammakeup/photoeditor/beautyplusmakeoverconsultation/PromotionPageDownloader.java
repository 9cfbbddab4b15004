/*
 * Downloads the promotion page that a brand's store id points to and keeps it on disk, in its own
 * folder under the download folder. A download first requests the page entry to get its download
 * URL. It then runs a page download task against a file cache, whose state value is kept in
 * quick-launch preferences under the page id. Other calls report the expected download count (0 or
 * 1), return a page's folder, or verify every page folder already on disk.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.PageResponses;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request.PromotionPageRequest;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class PromotionPageDownloader {

    static Completable downloadPromotionPage(ConsultationModeUnit.ModeListener modeListener) {
        String promotionPageKey = ConsultationModeUnit.getBrandSetting().getStoreId();
        // Only a store id that names a promotion page leads to a download; any other id completes
        // at once without calling the listener.
        if (ActionUrlHelper.isPromotionPage(promotionPageKey)) {
            ConsultationModeUnit.log("Test_Log", "start download promotion page");
            return downloadPage(ActionUrlHelper.getPromotionPageId(promotionPageKey), modeListener)
                    .doOnError((Consumer<Throwable>) e -> onDownloadFailed(e)).doFinally(() -> onDownloadFinished());
        }
        ConsultationModeUnit.log("Test_Log", "download promotion page complete with empty result");
        return Completable.complete();
    }

    private static void onDownloadFailed(Throwable th) throws Exception {
        ConsultationModeUnit.log("Test_Log", "download promotion page failed", th);
    }

    private static void onDownloadFinished() throws Exception {
        ConsultationModeUnit.log("Test_Log", "download promotion page finish");
    }

    /**
     * Uses the no-op listener and has none of the failure and finish logging that
     * downloadPromotionPage adds.
     */
    public static Completable downloadPromotionPageFor(String str) {
        return downloadPage(str, ConsultationModeUnit.ModeListener.EMPTY);
    }

    private static Completable downloadPage(String str, ConsultationModeUnit.ModeListener modeListener) {
        // The page entry is requested first and its URL feeds the download. onStart runs once,
        // after the page download completes, which matches the count of 1 from
        // getPageDownloadCount.
        return getPageValue(str).flatMapCompletable(new Function<String, CompletableSource>() {
            @Override
            public CompletableSource apply(String downloadUrl) throws Exception {
                return new PromotionPage.PageDownloadTask(str, downloadUrl, createPageCache(str)).download().ignoreElement().doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        modeListener.onStart();
                    }
                });
            }
        });
    }

    public static File getPageFile(String str) {
        return createPageCache(str).getDirectory();
    }

    static Completable listDownloadedPages() {
        return Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // This path must match the parent folder built in createPageCache, because each
                // entry name found here is used as a page id.
                File file = new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_promotion_page");
                if (file.exists()) {
                    String[] names = file.list();
                    // File.list returns null when the path is not a readable directory. That case
                    // and an empty folder both give an empty list, and merging no completables
                    // completes at once.
                    if (names != null && names.length > 0) {
                        return Lists.newArrayList(names);
                    }
                }
                return Collections.emptyList();
            }
        }).flatMapCompletable(new Function<List<String>, CompletableSource>() {
            @Override
            public CompletableSource apply(List<String> names) throws Exception {
                List list = Lists.newArrayList();
                for (String name : names) {
                    // Each name gets a fresh cache over its folder and stored state. All
                    // verifications run concurrently through merge, which errors as soon as one of
                    // them fails.
                    list.add(createPageCache(name).verify());
                }
                // Only the merged verifications move to the io scheduler; the folder listing runs
                // on whichever thread subscribes.
                return Completable.merge(list).subscribeOn(Schedulers.io());
            }
        });
    }

    static Single<Integer> getPageDownloadCount() {
        ConsultationModeUnit.log("Test_Log", "start create promotion page download count single");
        // fromCallable defers the check to subscription time, so it reads the brand setting as it
        // is then, not when the Single is built.
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                ConsultationModeUnit.log("Test_Log", "promotion page download count single begin");
                if (ActionUrlHelper.isPromotionPage(ConsultationModeUnit.getBrandSetting().getStoreId())) {
                    ConsultationModeUnit.log("Test_Log", "promotion page download count single return 1");
                    return 1;
                }
                ConsultationModeUnit.log("Test_Log", "promotion page download count single return 0");
                return 0;
            }
        });
    }

    private static Single<String> getPageValue(String str) {
        return fetchPageResponse(str).map(new Function<PageResponses.PageEntry, String>() {
            @Override
            public String apply(PageResponses.PageEntry pageEntry) throws Exception {
                return pageEntry.get(str).downloadUrl;
            }
        });
    }

    public static Single<PageResponses.PageEntry> fetchPageResponse(String str) {
        // Requests a list holding one id; observeOn io moves the mapping and the following
        // download off the thread that delivers the response.
        return new PromotionPageRequest(ImmutableList.of(str)).request().observeOn(Schedulers.io());
    }

    private static PromotionPage.PageCache createPageCache(String str) {
        // New objects are made on every call, but both the folder and the stored value are keyed
        // by the page id, so caches made for the same id share the same state.
        return new PromotionPage.FilePageCache(new File(DownloadFolderHelper.getDownloadFolder() + "/consultation_promotion_page/" + str), new PromotionPage.PageStateStore() {
            @Override
            public String get() {
                return QuickLaunchPreferenceHelper.QuickLaunchSettings.getPromotionPageValue(str);
            }

            @Override
            public void set(String value) {
                QuickLaunchPreferenceHelper.QuickLaunchSettings.setPromotionPageValue(str, value);
            }

            @Override
            public void clear() {
                QuickLaunchPreferenceHelper.QuickLaunchSettings.removePromotionPageValue(str);
            }
        });
    }
}

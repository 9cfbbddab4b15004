/*
 * Downloads the brand's consultation looks. The configured look ids are first turned into makeup
 * metadata, then every look is downloaded, unzipped and stored under the looks category, one after
 * another. The mode listener gets onStart after each finished look and onFinish once after all of
 * them, and getDownloadCount reports how many looks to expect.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;

import com.google.common.collect.Lists;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MakeupItemMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.DownloadTaskFactories;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.concurrent.ThreadFactoryBuilder;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.network.task.NetworkTask;
import com.pf.common.utility.CollectionUtils;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

public final class LookDownloader {
    /**
     * Static and single-threaded, so subscription work from every instance is queued on this one
     * thread.
     */
    private static final Scheduler downloadScheduler = Schedulers.from(Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().name("ConsultationLookUnitthread").priority(0).build()));
    /**
     * Read once when the instance is built, so later changes to the brand setting are not seen
     * here.
     */
    private final List<String> lookIds = ConsultationModeUnit.getBrandSetting().getLookIds();

    Completable downloadLooks(Activity activity, ConsultationModeUnit.ModeListener modeListener) {
        ConsultationModeUnit.log("Test_Log", "start downloadLook");
        // With no ids nothing is fetched, and neither onStart nor onFinish is called.
        if (CollectionUtils.isEmpty(this.lookIds)) {
            return Completable.complete();
        }
        // The metadata request is subscribed on downloadScheduler, and the blocking per-look loop
        // runs on a computation thread. Completion or error is delivered on the main thread, but
        // onFinish itself runs before that hop.
        return new NetworkCacheRequests.MakeupItemMetadataCacheRequest(this.lookIds).fetch().observeOn(Schedulers.computation()).subscribeOn(downloadScheduler)
                .flatMap((Function) (Function<List, SingleSource>) list -> downloadLookItems(modeListener, list))
                .ignoreElement().doOnError((Consumer<Throwable>) e -> onDownloadLooksFailed(e))
                .doOnComplete(() -> onDownloadLooksComplete(modeListener)).observeOn(AndroidSchedulers.mainThread());
    }

    // Downloads the looks one by one, in reverse order of the metadata list.
    private static SingleSource downloadLookItems(ConsultationModeUnit.ModeListener modeListener, List list) throws Exception {
        List arrayList = new ArrayList<>();
        Iterator it = Lists.reverse(list).iterator();
        while (it.hasNext()) {
            MakeupItemMetadata makeupItemMetadata = (MakeupItemMetadata) it.next();
            // blockingGet waits for each download before the next one starts. A failed download
            // throws here, ends the loop and errors the chain, so later looks are skipped and
            // onFinish is not called.
            NetworkTask task = (NetworkTask) DownloadTaskFactories.downloadTaskFactory.builder(makeupItemMetadata)
                    .category(CategoryType.toKey(CategoryType.LOOKS)).unzip(true).key(DownloadKey.Key.of(makeupItemMetadata.getId())).build()
                    .priority(NetworkTaskManager.TaskPriority.HIGH).download().toSingle().blockingGet();
            // Three metadata items give three onStart calls, then one onFinish.
            modeListener.onStart();
            ConsultationModeUnit.log("Test_Log", "downloadLook complete:" + task.getPath());
            arrayList.add(task);
        }
        return Single.just(arrayList);
    }

    private static void onDownloadLooksFailed(Throwable th) throws Exception {
        ConsultationModeUnit.log("Test_Log", "downloadLook all failed", th);
    }

    private static void onDownloadLooksComplete(ConsultationModeUnit.ModeListener modeListener) throws Exception {
        modeListener.onFinish();
        ConsultationModeUnit.log("Test_Log", "downloadLook all complete");
    }

    public Single<Integer> getDownloadCount() {
        ConsultationModeUnit.log("Test_Log", "start consultation look get download count single");
        // Counts the configured ids, not the fetched metadata, so it matches the onStart calls
        // only when the request returns one item per id.
        return Single.just(Integer.valueOf(this.lookIds.size()));
    }
}

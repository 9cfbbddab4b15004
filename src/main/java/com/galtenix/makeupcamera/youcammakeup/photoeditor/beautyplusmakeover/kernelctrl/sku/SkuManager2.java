/*
 * Coordinates SKU (makeup product) metadata requests, downloads, parsing and the per-key memory
 * caches. Network queries run as SkuRequest singles on skuScheduler or the io pool. Their metadata
 * goes through downloadSkuMetadataOn, which picks one of four chains per SKU: update, download
 * only, download then parse, or report ready. Parse and update work is queued one task at a time
 * on the prioritised unzip executor, and each task hands its result back through a ReplaySubject.
 * Shared atomic references track one generic download flow and one local-load completable, and
 * language checks cancel work whose language no longer matches the app's. Deletion, restriction,
 * EC-link, preview and allowed-item lookups share the same singleton state.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.cyberlink.beautycircle.model.Sku;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBA;
import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKDbTransaction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.SkuDebugTrace;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.PreviewResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuCacheDAO;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.dao.SkuMetadataDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.request.SkuRequestParams;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.BuildMode;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheRequestBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.base.ActivityHelper;
import com.pf.common.concurrent.ThreadFactoryConfig;
import com.pf.common.concurrent.ThreadGuard;
import com.pf.common.debug.NotAnError;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.rx.RxActions;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileHelper;
import com.pf.common.utility.Log;
import com.pf.common.utility.SkuSessionIds;
import com.pf.common.utility.ToastUtils;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.SkuBeautyMode;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.CompletableSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;

/**
 * SkuManager2 coordinates SKU metadata queries, downloads, parsing and cache population.
 */
public final class SkuManager2 {

    /**
     * A single background thread backs this scheduler, so metadata requests and the default
     * download pipeline subscribed on it run one at a time, in the order they were subscribed.
     */
    static final Scheduler skuScheduler = Schedulers.from(Executors.newSingleThreadExecutor(
            new ThreadFactoryConfig().name("SkuManagerThread").priority(android.os.Process.THREAD_PRIORITY_BACKGROUND).build()));
    /**
     * The sentinels are matched by identity in isNoSku and isPerfectSku, so another SkuMetadata
     * built with the same id is not a sentinel. isNoSkuId and isPerfectSkuId compare the id
     * strings instead.
     */
    public static final SkuMetadata NO_SKU = new SkuMetadata("NO_SKU_ID");
    public static final SkuMetadata PERFECT_SKU = new SkuMetadata("Perfect");
    public static final SkuMetadata SKU_SET_SKU = new SkuMetadata("SKU_SET_SKU_ID");

    /*
     * Unzip and ymk-parsing tasks run one at a time on this single worker thread.
     */
    private static final Object queueLock = new Object();
    /**
     * PriorityBlockingQueue hands out tasks by their natural ordering, so a HIGH copy offered by
     * boostSkuPriority runs before NORMAL tasks already waiting. boostSkuPriority,
     * cancelAllDownloads and cancelGenericDownloadFlow drain or walk this queue only while holding
     * queueLock.
     */
    private static final BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>();
    /**
     * With one core thread, one maximum thread and an unbounded queue, at most one task runs at a
     * time. A task passed to execute while no worker exists starts directly on the new worker and
     * never enters taskQueue, so only tasks queued behind a running one can be boosted or
     * cancelled through the queue.
     */
    private static final Executor unzipExecutor = new ThreadPoolExecutor(
            1, 1,
            0L, TimeUnit.MILLISECONDS,
            taskQueue,
            new ThreadFactoryConfig().name("SkuManagerUnzipThread").priority(android.os.Process.THREAD_PRIORITY_BACKGROUND).build());

    /**
     * Used when progress reporting is disabled. Its empty hooks and the inherited empty release
     * let downloadSkuMetadataOn and clearGenericDownload treat it like a DownloadProgressReporter.
     */
    private static final SkuDownloadCallback NO_OP_CALLBACK = new SkuDownloadCallback() {
        @Override
        void onGuidCompleted(String guid) {
        }

        @Override
        void onGuidsPending(Collection<SkuMetadata> collection) {
        }
    };

    // Foreground tracker used by progress reporting.
    static final ForegroundTracker foregroundTracker = new ForegroundTracker();

    /**
     * InstanceHolder is initialised on the first call to getInstance, and JVM class initialisation
     * runs once even under concurrent first calls.
     */
    private static class InstanceHolder {
        private static final SkuManager2 INSTANCE = new SkuManager2();
    }

    public static SkuManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns the toString of every FeatureType except UNDEFINED, in enum order.
     * createLocalSkuQueue queues these names as its pending local-load tasks.
     */
    public static List<String> getFeatureTypeNames() {
        List<String> result = new ArrayList<>();
        for (SkuBeautyMode.FeatureType featureType : SkuBeautyMode.FeatureType.values()) {
            if (!SkuBeautyMode.FeatureType.UNDEFINED.equals(featureType)) {
                result.add(featureType.toString());
            }
        }
        return result;
    }

    /**
     * Chooses which linkMap entry getEclinkUri reads. While it is null, every EC link lookup
     * returns null.
     */
    private String currentLinkKey;

    /**
     * A plain list filled by addExtraGuid. requestSkuMetadataByGuidsOn passes it as the query keys
     * when options.withExtraGuids is set.
     */
    final List<String> extraGuids = new ArrayList<>();
    private final Object languageLock = new Object();
    private final Object downloadLock = new Object();
    /**
     * Written at most once, under languageLock, by setLanguageSetting, or filled with
     * SkuLocale.DEFAULT by the first reader that finds it null.
     */
    private SkuLocale languageSetting;
    /**
     * Non-null while a generic download flow runs. initGenericSku installs it with compareAndSet
     * and completeGenericSku clears it, so at most one flow is registered at a time.
     */
    private AtomicReference<GenericDownloadTask> genericDownloadTask = new AtomicReference<>();
    /**
     * Holds the single progress callback of the current download stream. downloadSkuMetadataOn
     * installs it only when empty, and clearGenericDownload removes and releases it when that
     * stream ends.
     */
    private final AtomicReference<SkuDownloadCallback> progressCallback = new AtomicReference<>();
    /**
     * Holds GUIDs that boostSkuPriority asked to raise while no parse task for them was queued.
     * enqueueDownloadAndProcess removes a GUID from here and queues its task as HIGH instead.
     */
    final Set<String> highPriorityGuids = new CopyOnWriteArraySet<>();

    private SkuManager2() {
    }

    /**
     * Only the first call stores a value; checkNotNull rejects a null argument. A later call
     * leaves the setting unchanged and only logs, and setBrandFilter and setBrandStore route here
     * too.
     */
    public void setLanguageSetting(SkuLocale languageSetting) {
        synchronized (languageLock) {
            if (this.languageSetting == null) {
                this.languageSetting = ActivityHelper.checkNotNull(languageSetting);
            } else {
                ConsultationModeUnit.log(TAG, "Should not set languageSetting twice", new NotAnError());
            }
        }
    }

    /**
     * Falls back to SkuLocale.DEFAULT when no language was set. It clears every memory cache only
     * when the language is not the default and exactly one id is given that
     * SkuMetadataUtils.containsAllSkus accepts. Request entry points call it before they touch the
     * caches.
     */
    private void ensureLanguageSet(Collection<String> ids) {
        synchronized (languageLock) {
            if (languageSetting == null) {
                ConsultationModeUnit.log(TAG, "language is empty, set to default setting before query or download");
                languageSetting = SkuLocale.DEFAULT;
            }
            // Clear memory cache
            if (!languageSetting.isDefault() && !CollectionUtils.isEmpty(ids) && ids.size() == 1 && SkuMetadataUtils.containsAllSkus(ids)) {
                clearMemoryCache();
            }
        }
    }

    /**
     * Reading the setting fills in the default when it is still null, under the same lock as
     * setLanguageSetting, so the first read fixes the language for good.
     */
    private boolean isDefaultLanguage() {
        synchronized (languageLock) {
            if (languageSetting == null) {
                ConsultationModeUnit.log(TAG, "language is empty, set to default setting before query or download");
                languageSetting = SkuLocale.DEFAULT;
            }
            return languageSetting.isDefault();
        }
    }

    /**
     * setPreviewResponse replaces this object as a whole. hasSkuItems and containsPreviewItem read
     * whichever response is current.
     */
    private PreviewResponse previewResponse = new PreviewResponse();

    // The feature a camera was opened for, e.g. "Lipstick"; its SKUs are the ones asked for first.
    private volatile String featureType = "";

    /**
     * Null is stored as the empty string, so getFeatureType never returns null.
     */
    public void setFeatureType(String featureType) {
        this.featureType = featureType != null ? featureType : "";
    }

    public String getFeatureType() {
        return featureType;
    }

    // Makes ready the SKU caches of the sessions (languages) a screen is about to use.
    public void updateIds(Collection<String> ids) {
        // ensureLanguageSet runs first so that a possible memory-cache reset happens before the
        // per-id caches are created or fetched.
        ensureLanguageSet(ids);
        for (String id : ids) {
            skuCache.cacheFor(id);
        }
    }

    public void addExtraGuid(String extraGuid) {
        extraGuids.add(extraGuid);
    }

    /**
     * Builds one SkuRequest per key and collects the results into a map from key to that key's
     * metadata list, wrapped in a GenericSkuResult.
     */
    public Single<GenericSkuResult<Map<String, Collection<SkuMetadata>>>> fetchSkuMap(
            final FilmResponse filmResponse,
            final Collection<String> skuKeys) {
        ensureLanguageSet(skuKeys);
        List<SingleSource<GenericSkuResult<SkuRequest.SkuRequestEntry>>> singles = Lists.newArrayList();
        for (String key : skuKeys) {
            // Each request is told whether the language is non-default and carries the current app
            // language, and it subscribes on the single skuScheduler thread.
            singles.add(SkuRequest.create(filmResponse, key, !isDefaultLanguage(), CountryParamHelper.getLanguage())
                    .subscribeOn(skuScheduler));
        }
        // Single.concat subscribes to the requests one after another, so the result list keeps the
        // order of skuKeys.
        return Single.concat(singles)
                .toList().map(new Function<List<GenericSkuResult<SkuRequest.SkuRequestEntry>>, List<GenericSkuResult<SkuRequest.SkuRequestEntry>>>() {
                    @Override
                    public List<GenericSkuResult<SkuRequest.SkuRequestEntry>> apply(
                            List<GenericSkuResult<SkuRequest.SkuRequestEntry>> results) throws Exception {
                        // The film response and the SKU preference are saved once every request
                        // has finished, even when some of the entries failed.
                        SkuResponseCache.saveResponse(filmResponse);
                        SkuMetadataUtils.setSkuPreference(new SkuStatusBundle(skuKeys));
                        return results;
                    }
                })
                .map(new Function<List<GenericSkuResult<SkuRequest.SkuRequestEntry>>, GenericSkuResult<Map<String, Collection<SkuMetadata>>>>() {
                    @Override
                    public GenericSkuResult<Map<String, Collection<SkuMetadata>>> apply(final List<GenericSkuResult<SkuRequest.SkuRequestEntry>> skuRequestEntryEntryList) throws Exception {
                        // The first failed entry turns the whole result into that entry's error.
                        // For keys A and B where B fails, the caller gets B's error and no map;
                        // when both succeed, the map holds A and B.
                        Map<String, Collection<SkuMetadata>> result = new HashMap<>();
                        for (GenericSkuResult<SkuRequest.SkuRequestEntry> skuRequestEntry : skuRequestEntryEntryList) {
                            if (skuRequestEntry.isSuccess()) {
                                result.put(skuRequestEntry.getValue().key, skuRequestEntry.getValue().metadataList);
                            } else {
                                return new GenericSkuResult<>(skuRequestEntry.getError());
                            }
                        }
                        return new GenericSkuResult<>(result);
                    }
                });
    }

    /**
     * Reads the GUIDs for one key from the cached film response, with HIGH priority and the
     * current session id as the request key.
     */
    public static Single<Collection<String>> queryGuidsBySku(String skuKey) {
        SkuRequestParams params = new SkuRequestParams.SkuRequestParamsBuilder()
                .keys(Collections.singleton(skuKey))
                .priority(NetworkTaskManager.TaskPriority.HIGH)
                .key(SkuSessionIds.current())
                .build();
        return queryCachedSkuGuids(params);
    }

    public Single<GenericSkuResult<Collection<SkuMetadata>>> requestSkuMetadataByGuids(Collection<String> guids, SkuRequestOptions options) {
        return requestSkuMetadataByGuidsOn(guids, options, skuScheduler);
    }

    /**
     * Always returns a GenericSkuResult; scheduler chooses where the SkuRequest runs. skuScheduler
     * is used for plain metadata requests and the io pool for downloadSkusByGuids.
     */
    private Single<GenericSkuResult<Collection<SkuMetadata>>> requestSkuMetadataByGuidsOn(final Collection<String> guids,
                                                                                          SkuRequestOptions options,
                                                                                          final Scheduler scheduler) {

        // A null collection yields a successful Single holding a failed result rather than an
        // error signal, so callers see it through isSuccess.
        if (guids == null) {
            NullPointerException throwable = new NullPointerException();
            Log.e(TAG, "requestSkuMetadataByGuids error", throwable);
            ConsultationModeUnit.log(TAG, "requestSkuMetadataByGuids error", throwable);
            return Single.just(new GenericSkuResult<Collection<SkuMetadata>>(throwable));
        }

        ensureLanguageSet(Collections.singleton(options.key));

        // Collections2.filter returns a live filtered view. For guids ["a", "", null], validGuids
        // is ["a"], and the mismatch in size logs the full joined list.
        Collection<String> validGuids = Collections2.filter(guids, new com.google.common.base.Predicate<String>() {
            @Override
            public boolean apply(String guid) {
                return isValidGuid(guid);
            }
        });
        if (validGuids.size() != guids.size()) {
            Log.e(TAG, "guids validate failed!", new Throwable(Joiner.on(",").useForNull("null").join(guids)));
            ConsultationModeUnit.log(TAG, "guids validate failed!", new Throwable(Joiner.on(",").useForNull("null").join(guids)));
        }

        // When no valid GUID is left, the Single fails with IllegalArgumentException, unlike the
        // null case above, which succeeds with a failed result.
        if (CollectionUtils.isEmpty(validGuids)) {
            return Single.error(new IllegalArgumentException("empty guid collection"));
        }

        List<SingleSource<GenericSkuResult<Collection<SkuMetadata>>>> singles = Lists.newArrayList();
        // The builder is captured by the extra-GUID branch, where downloadMissingSkus calls
        // targetGuids on this same builder before building the request.
        final SkuRequestParams.SkuRequestParamsBuilder paramsBuilder = new SkuRequestParams.SkuRequestParamsBuilder()
                .guids(validGuids)
                .targetGuids(Collections.<String>emptySet())
                .checkValidity(options.checkValidity)
                .priority(options.priority)
                .parseLocal(options.parseLocal)
                .dataOnly(options.dataOnly)
                .forceUpdate(options.forceUpdate)
                .removeOld(options.removeOld)
                .key(options.key)
                .language(options.language)
                .forceRefresh(options.forceRefresh);
        // With extra GUIDs, the GUIDs already cached under the extra keys are read first, and only
        // the remaining requested GUIDs become download targets.
        if (options.withExtraGuids) {
            Single<Collection<String>> extraGuidSkuRequest = queryCachedSkuGuids(new SkuRequestParams.SkuRequestParamsBuilder()
                    .quickLaunch(QuickLaunchPreferenceHelper.QuickLaunchSettings.get())
                    .keys(extraGuids)
                    .priority(options.priority)
                    .key(options.key)
                    .language(options.language)
                    .forceRefresh(options.forceRefresh).build());
            // flatMap waits for the cached extra-GUID lookup before building the target list from
            // it.
            singles.add(extraGuidSkuRequest.flatMap(
                    new Function<Collection<String>, SingleSource<GenericSkuResult<Collection<SkuMetadata>>>>() {
                        @Override
                        public SingleSource<GenericSkuResult<Collection<SkuMetadata>>> apply(
                                final Collection<String> extraGuidsResult) throws Exception {

                            return downloadMissingSkus(guids, paramsBuilder, scheduler, extraGuidsResult);
                        }
                    }));

        } else {
            // Without extra GUIDs, targetGuids stays the empty set set on the builder above.
            singles.add(new SkuRequest(paramsBuilder.build())
                    .subscribeOn(scheduler)
                    .map(new Function<GenericSkuResult<SkuRequest.SkuRequestEntry>, GenericSkuResult<Collection<SkuMetadata>>>() {
                        @Override
                        public GenericSkuResult<Collection<SkuMetadata>> apply(GenericSkuResult<SkuRequest.SkuRequestEntry> result) throws Exception {
                            return unwrapGuidResult(result);
                        }
                    }));
        }

        // Both branches add exactly one source to singles, so the merged list always has one
        // element and firstResult returns it.
        return Single.merge(singles).toList().map(new Function<List<GenericSkuResult<Collection<SkuMetadata>>>, GenericSkuResult<Collection<SkuMetadata>>>() {

            @Override
            public GenericSkuResult<Collection<SkuMetadata>> apply(
                    List<GenericSkuResult<Collection<SkuMetadata>>> singleList) throws Exception {
                return firstResult(singleList);
            }
        });
    }

    private static boolean isValidGuid(String guid) {
        // Only null and the empty string are rejected; any other text counts as a GUID.
        return !TextUtils.isEmpty(guid);
    }

    /**
     * targetGuids is every requested GUID missing from extraGuidsResult. For guids [a, b, c] and a
     * cached result [b], the request targets [a, c]. The filter runs on the original collection,
     * not on validGuids.
     */
    private static SingleSource<GenericSkuResult<Collection<SkuMetadata>>> downloadMissingSkus(Collection<String> guids, final SkuRequestParams.SkuRequestParamsBuilder paramsBuilder,
                                                                                              final Scheduler scheduler, final Collection<String> extraGuidsResult) throws Exception {
        return new SkuRequest(paramsBuilder.targetGuids(Collections2.filter(guids, new
                com.google.common.base.Predicate<String>() {
                    @Override
                    public boolean apply(String guid) {
                        return !extraGuidsResult.contains(guid);
                    }
                }))
                .build())
                .subscribeOn(scheduler)
                .map(new Function<GenericSkuResult<SkuRequest.SkuRequestEntry>, GenericSkuResult<Collection<SkuMetadata>>>() {
                    @Override
                    public GenericSkuResult<Collection<SkuMetadata>> apply(GenericSkuResult<SkuRequest.SkuRequestEntry> result) throws Exception {
                        return unwrapMetadataResult(result);
                    }
                });
    }

    /**
     * Keeps the failure as is, or takes the entry's metadataList as the value.
     */
    private static GenericSkuResult<Collection<SkuMetadata>> unwrapMetadataResult(
            GenericSkuResult<SkuRequest.SkuRequestEntry> requestResult)
            throws Exception {
        if (!requestResult.isSuccess()) {
            return new GenericSkuResult<>(requestResult.getError());
        } else {
            return new GenericSkuResult<>(requestResult.getValue().metadataList);
        }
    }

    /**
     * Keeps the failure as is, or takes the entry's metadataList as the value, the same as
     * unwrapMetadataResult.
     */
    private static GenericSkuResult<Collection<SkuMetadata>> unwrapGuidResult(
            GenericSkuResult<SkuRequest.SkuRequestEntry> result)
            throws Exception {
        if (!result.isSuccess()) {
            return new GenericSkuResult<>(result.getError());
        } else {
            return new GenericSkuResult<>(result.getValue().metadataList);
        }
    }

    /**
     * The caller always passes a one-element list.
     */
    private static GenericSkuResult<Collection<SkuMetadata>> firstResult(
            List<GenericSkuResult<Collection<SkuMetadata>>> singleList) throws Exception {
        return singleList.get(0);
    }

    /**
     * Starts the generic SKU download flow, or returns the one already running.
     */
    Observable<GenericSkuResult<String>> initGenericSku(final FilmResponse filmResponse, final SkuRequestOptions options) {
        // A null film response yields a failed result in a successful Observable, not an error
        // signal.
        if (filmResponse == null) {
            NullPointerException throwable = new NullPointerException();
            Log.e(TAG, "initGenericSku error", throwable);
            ConsultationModeUnit.log(TAG, "initGenericSku error", throwable);
            return Observable.just(new GenericSkuResult<String>(throwable));
        }
        // Any of the two block flags or a language mismatch ends the call at once with a
        // CancellationException result.
        if (genericDownloadBlocked.get() || isSkuDownloadBlocked() || isNotCurrentLanguage(options.language)) {
            Log.d(TAG, "ignore sku download, cancel download sku directly.");
            return Observable.just(new GenericSkuResult<String>(new CancellationException()));
        }

        ensureLanguageSet(Collections.singleton(options.key));

        Log.d(TAG, "start download generic sku flow");
        // The running task is read before the compareAndSet, so that a call that loses the race
        // can still return the task that was already there.
        GenericDownloadTask runningTask = genericDownloadTask.get();
        // Only the call that moves the reference from null to its new task starts a flow. Any
        // other call gets the running task's completable.
        if (genericDownloadTask.compareAndSet(null, new GenericDownloadTask(this, filmResponse, options, !isDefaultLanguage()))) {
            // completeGenericSku completes this subject and clears both references when the flow
            // ends, a failed local load included, so the next call starts a new flow.
            // cancelGenericDownloadFlow waits on the subject through genericSkuCompletable.
            final CompletableSubject current = CompletableSubject.create();
            // The subject is only installed if none is set, so cancelGenericDownloadFlow can wait
            // on the flow that is running.
            genericSkuCompletable.compareAndSet(null, current);
            // The local SKUs of the key load first, and only then does the stream follow the
            // generic task's completable. doFinally runs for completion, error and disposal alike.
            return
                    initLocalSkus(Collections.singleton(options.key), options.language)
                            .andThen(genericDownloadTask.get().completable).doFinally(new Action() {
                                @Override
                                public void run() throws Exception {
                                    completeGenericSku(current);
                                }
                            });
        }
        // If the compareAndSet failed while runningTask was still null, another call installed its
        // task in between, so the method calls itself to pick up that task.
        return runningTask != null ? runningTask.completable : initGenericSku(filmResponse, options);
    }

    /**
     * Completes the subject before clearing the references, so a waiting cancelGenericDownloadFlow
     * resumes once this flow ends, and the next initGenericSku can start a new one.
     */
    private void completeGenericSku(CompletableSubject current) throws Exception {
        current.onComplete();
        genericDownloadTask.set(null);
        genericSkuCompletable.set(null);
    }

    /**
     * Downloads the given GUIDs with HIGH priority and default options otherwise.
     */
    public Observable<GenericSkuResult<String>> downloadSkusByIds(String... ids) {

        return downloadSkusByGuids(Lists.newArrayList(ids), new SkuRequestOptions.SkuRequestOptionsBuilder()
                .priority(NetworkTaskManager.TaskPriority.HIGH).build());
    }

    /**
     * Same as downloadSkusByIds but with caller-supplied options.
     */
    public Observable<GenericSkuResult<String>> downloadSkusByIdsWith(SkuRequestOptions skuRequestOptions, String... ids) {
        return downloadSkusByGuids(Lists.newArrayList(ids), skuRequestOptions);
    }

    /**
     * Same as downloadSkusByIds for a collection of GUIDs.
     */
    public Observable<GenericSkuResult<String>> downloadSkus(Collection<String> guids) {

        return downloadSkusByGuids(guids, new SkuRequestOptions.SkuRequestOptionsBuilder()
                .priority(NetworkTaskManager.TaskPriority.HIGH).build());
    }

    /**
     * Queries the metadata of the given GUIDs, then downloads those SKUs.
     */
    public Observable<GenericSkuResult<String>> downloadSkusByGuids(final Collection<String> guids, final SkuRequestOptions options) {

        // A null collection yields a failed result rather than an error signal.
        if (guids == null) {
            NullPointerException throwable = new NullPointerException();
            Log.e(TAG, "downloadSkuByGuids error", throwable);
            ConsultationModeUnit.log(TAG, "downloadSkuByGuids error", throwable);
            return Observable.just(new GenericSkuResult<String>(throwable));
        }

        // Only the SKU download block is checked here. The generic-download block does not stop
        // this path.
        if (isSkuDownloadBlocked() || isNotCurrentLanguage(options.language)) {
            Log.d(TAG, "ignore sku download, cancel download sku directly.");
            return Observable.just(new GenericSkuResult<String>(new CancellationException()));
        }
        Log.d(TAG, "begin query deeplink sku " + guids);

        // Both the metadata query and the download chains run on the io pool rather than the
        // single skuScheduler thread.
        final Scheduler deeplinkScheduler = Schedulers.io();
        return requestSkuMetadataByGuidsOn(guids, options, deeplinkScheduler)
                .toObservable().compose(new ObservableTransformer<GenericSkuResult<Collection<SkuMetadata>>, GenericSkuResult<String>>() {
                    @Override
                    public ObservableSource<GenericSkuResult<String>> apply(
                            Observable<GenericSkuResult<Collection<SkuMetadata>>> requestStream) {
                        return requestStream.flatMap(new Function<GenericSkuResult<Collection<SkuMetadata>>, ObservableSource<GenericSkuResult<String>>>() {
                            @Override
                            public ObservableSource<GenericSkuResult<String>> apply(
                                    GenericSkuResult<Collection<SkuMetadata>> requestResult)
                                    throws Exception {
                                // A failed metadata query becomes a single failed result;
                                // otherwise every returned SKU goes through downloadSkuMetadataOn
                                // with markReady false.
                                if (!requestResult.isSuccess()) {
                                    return Observable.just(new GenericSkuResult<String>(requestResult.getError()));
                                }
                                Log.d(TAG, "begin download deeplink sku " + guids);
                                return downloadSkuMetadataOn(
                                        requestResult.getValue(),
                                        options,
                                        false,
                                        deeplinkScheduler);
                            }
                        });
                    }
                });
    }

    /**
     * Refreshes the memory cache of the given language with the list, then emits each SKU. When
     * featureType is given, SKUs of that type come first.
     */
    private Observable<SkuMetadata> loadLocalSkus(
            final Collection<SkuMetadata> validSkuMetadataList,
            final SkuBeautyMode.FeatureType featureType,
            final boolean markReady, final String language) {

        Observable<SkuMetadata> result =
                Observable.fromCallable(new Callable<Collection<SkuMetadata>>() {
                    @Override
                    public Collection<SkuMetadata> call() throws Exception {
                        return refreshLocalSkuCache(language, validSkuMetadataList, markReady);
                    }
                })
                        .flatMap(new Function<Collection<SkuMetadata>, ObservableSource<SkuMetadata>>() {
                            @Override
                            public ObservableSource<SkuMetadata> apply(Collection<SkuMetadata> skuMetadataList) throws Exception {
                                return wrapCollection(validSkuMetadataList, skuMetadataList);
                            }
                        });
        // sorted collects every item before emitting, so nothing flows downstream until the whole
        // list has been refreshed and ordered.
        return featureType != null
                ? result.sorted(new Comparator<SkuMetadata>() {
            @Override
            public int compare(SkuMetadata m1, SkuMetadata m2) {
                return compareFeatureType(featureType, m1, m2);
            }
        }) : result;
    }

    private Collection<SkuMetadata> refreshLocalSkuCache(String language, Collection<SkuMetadata> validSkuMetadataList, boolean markReady) throws Exception {
        // The cache chosen by the language argument is refreshed. markReady is passed on to the
        // refresh.
        skuCache.cacheFor(language).refresh(validSkuMetadataList, markReady);
        return validSkuMetadataList;
    }

    private static ObservableSource<SkuMetadata> wrapCollection(
            Collection<SkuMetadata> validSkuMetadataList,
            Collection<SkuMetadata> skuMetadataList)
            throws Exception {
        // Emits the first collection, the same list that refreshLocalSkuCache returned, and
        // ignores the second argument.
        return Observable.fromIterable(validSkuMetadataList);
    }

    // SKUs of the given feature type are sorted first.
    private static int compareFeatureType(SkuBeautyMode.FeatureType featureType, SkuMetadata metadata1, SkuMetadata metadata2) {
        // The result is second minus first. If m1 has the type and m2 does not, it returns 0 - 1 =
        // -1 and m1 sorts first. Two SKUs that both match, or both do not, give 0 and keep their
        // relative order.
        boolean first = featureType.toString().equalsIgnoreCase(metadata1.getType());
        boolean second = featureType.toString().equalsIgnoreCase(metadata2.getType());
        return (second ? 1 : 0) - (first ? 1 : 0);
    }

    /**
     * Adapts checkSkuValidityFor for map. Note the argument order: the first parameter becomes
     * forceUpdate and the second checkValidity.
     */
    private Function<SkuMetadata, GenericSkuResult<SkuMetadata>> checkSkuValidity(final boolean forceUpdate, final boolean checkValidity) {
        return new Function<SkuMetadata, GenericSkuResult<SkuMetadata>>() {
            @Override
            public GenericSkuResult<SkuMetadata> apply(SkuMetadata skuMetadata) throws Exception {
                return checkSkuValidityFor(checkValidity, forceUpdate, skuMetadata);
            }
        };
    }

    private GenericSkuResult<SkuMetadata> checkSkuValidityFor(boolean checkValidity, boolean forceUpdate, SkuMetadata skuMetadata) throws Exception {
        // isSkuOutOfDate treats its second argument as markReady, so passing checkValidity true
        // skips the date check. An expired SKU becomes a TemplateOutOfDateException result rather
        // than an error.
        if (isSkuOutOfDate(skuMetadata, checkValidity)) {
            ConsultationModeUnit.log(TAG, "sku " + skuMetadata.getGuid() + " out od date");
            return new GenericSkuResult<SkuMetadata>(new YMKNetworkAPI.TemplateOutOfDateException());
        } else if (forceUpdate) {
            GenericDownloadTask currentTask = genericDownloadTask.get();
            if (currentTask != null && currentTask.isCancelled()) {
                ConsultationModeUnit.log(TAG, "sku  download canceled");
                return new GenericSkuResult<SkuMetadata>(new CancellationException());
            }
        }
        return new GenericSkuResult<>(skuMetadata);
    }

    public Observable<GenericSkuResult<String>> downloadSkuMetadata(final Collection<SkuMetadata> skuMetadataCollection, SkuRequestOptions options) {
        // Downloads through the single skuScheduler thread without marking SKUs ready.
        return downloadSkuMetadataWith(skuMetadataCollection, options, false);
    }

    public Observable<GenericSkuResult<String>> downloadSkuMetadataWith(final Collection<SkuMetadata> skuMetadataCollection, final SkuRequestOptions options,
            boolean markReady) {
        // Same as downloadSkuMetadata, but the caller chooses markReady; the work still runs on
        // skuScheduler.
        return downloadSkuMetadataOn(skuMetadataCollection, options, markReady, skuScheduler);
    }

    /**
     * Resolves each SKU against the per-key cache and then reuses, downloads, updates or
     * reports it as ready.
     */
    private Observable<GenericSkuResult<String>> downloadSkuMetadataOn(
            final Collection<SkuMetadata> skuMetadataCollection,
            final SkuRequestOptions options,
            final boolean markReady,
            final Scheduler scheduler) {
        Log.d(TAG, "begin download sku by metadata");
        // A null collection yields a failed result rather than an error signal.
        if (skuMetadataCollection == null) {
            NullPointerException throwable = new NullPointerException();
            Log.e(TAG, "downloadSkuByMetadata error", throwable);
            ConsultationModeUnit.log(TAG, "downloadSkuByMetadata error", throwable);
            return Observable.just(new GenericSkuResult<String>(throwable));
        }

        // Checked once up front and again for each SKU below, because the app language can change
        // while the stream is running.
        if (isNotCurrentLanguage(options.language) || isSkuDownloadBlocked()) {
            return Observable.just(new GenericSkuResult<String>(new CancellationException()));
        }

        // options.key selects the per-key memory cache for every lookup and store in this stream.
        final String key = options.key;
        // Only one progress callback can be installed. If another stream already holds one, the
        // new callback is released at once and the existing one receives the pending GUIDs.
        SkuDownloadCallback createdCallback = createProgressCallback(key);
        if (!progressCallback.compareAndSet(null, createdCallback)) {
            createdCallback.release();
        }
        SkuDownloadCallback callback = progressCallback.get();
        if (callback != null) {
            callback.onGuidsPending(skuMetadataCollection);
        }
        // The key is registered in the cache registry before the local refresh in loadLocalSkus
        // reads from it.
        skuCache.cacheGuids(Collections.singleton(key));
        // Lipstick SKUs are put first. markReady is passed as the forceUpdate flag of the validity
        // check, so a cancelled generic task only stops marked-ready streams.
        return loadLocalSkus(skuMetadataCollection, SkuBeautyMode.FeatureType.LIPSTICK, markReady, key)
                .subscribeOn(scheduler)
                .map(checkSkuValidity(markReady, options.checkValidity))
                .flatMap(new Function<GenericSkuResult<SkuMetadata>, ObservableSource<GenericSkuResult<String>>>() {
                    @Override
                    public ObservableSource<GenericSkuResult<String>> apply(final GenericSkuResult<SkuMetadata> metadataResult) throws Exception {
                        // Invalid SKUs and a changed language become per-SKU failure results; the
                        // other SKUs in the stream go on.
                        if (!metadataResult.isSuccess()) {
                            return Observable.just(new GenericSkuResult<String>(metadataResult.getError()));
                        } else if (isNotCurrentLanguage(options.language)) {
                            return Observable.just(new GenericSkuResult<String>(new CancellationException()));
                        }

                        final SkuMetadata skuMetadata = metadataResult.getValue();

                        // Generic-flow downloads stop per SKU as soon as the generic task is
                        // cancelled.
                        if (markReady) {
                            GenericDownloadTask currentTask = genericDownloadTask.get();
                            if (currentTask != null && currentTask.isCancelled()) {
                                Log.d(TAG, "generic sku been canceled, cancel downlaod sku " + skuMetadata.getGuid());
                                return Observable.just(new GenericSkuResult<String>(new CancellationException()));
                            }
                        }

                        // downloadLock makes the "is it downloading or processing" check and the
                        // registration of a new task one step, so two streams asking for the same
                        // GUID end up sharing one chain.
                        synchronized (downloadLock) {
                            Log.d(TAG, "begin check if sku " + skuMetadata.getGuid() + " is ready");
                            final SkuCacheRegistry.TemplateSkuCache cache = skuCache.cacheFor(key);
                            // Check whether SKU already downloaded

                            SkuDownloader skuDownloader = cache.getDownloader(skuMetadata.getGuid());
                            // A HIGH-priority request cancels a downloader that is already running
                            // for this GUID. The checks below then go on as usual.
                            if (skuDownloader != null) {
                                Log.d(TAG, skuMetadata.getGuid() + " is downloading");
                                if (options.priority == NetworkTaskManager.TaskPriority.HIGH) {
                                    skuDownloader.cancel();
                                }
                            }
                            // A chain already registered for the GUID is returned as is; it is
                            // cached, so the new subscriber shares its outcome. A HIGH request
                            // also moves the GUID's queued parse task to the front.
                            Observable<GenericSkuResult<String>> processingTask = cache.getProcessing(skuMetadata.getGuid());
                            if (processingTask != null) {
                                Log.d(TAG, skuMetadata.getGuid() + " is processing");
                                if (options.priority == NetworkTaskManager.TaskPriority.HIGH) {
                                    boostSkuPriority(skuMetadata.getGuid());
                                }
                                return processingTask;
                            }

                            boolean isSkuReady = cache.isReady(skuMetadata);
                            Log.d(TAG, "finish check if sku " + skuMetadata.getGuid() + " is ready");

                            ConsultationModeUnit.log(TAG, "sku is ready=" + isSkuReady);
                            Observable<GenericSkuResult<String>> ymkParseCallStack = null;
                            // A ready SKU is reported right away. In a markReady stream the cache
                            // also records it as ready.
                            if (isSkuReady) {
                                if (markReady) {
                                    cache.markReady(skuMetadata);
                                }
                                ConsultationModeUnit.log(TAG, "return  sku " + skuMetadata.getGuid() + " is ready");
                                return Observable.just(new GenericSkuResult<String>(skuMetadata.getGuid()));
                            } else if (isSkuDownloaded(skuMetadata, key)) {
                                ConsultationModeUnit.log(TAG, "isJustUpdate id: " + skuMetadata.getGuid());
                                ymkParseCallStack = updateChain(skuMetadata, options.priority, markReady, options, scheduler);
                            } else if (isSkuJustDownload(skuMetadata, key)) {
                                ConsultationModeUnit.log(TAG, "isJustDownload id: " + skuMetadata.getGuid());
                                SkuDownloader downloader = new SkuDownloader(skuMetadata, key, options);
                                cache.putDownloader(skuMetadata.getGuid(), downloader);
                                ymkParseCallStack = chainDownloadSku(skuMetadata, downloader.observable(), options);
                            } else if (needsDownloadAndProcess(skuMetadata, key)) {
                                ConsultationModeUnit.log(TAG, "isNeedDownloadAndProcess id: " + skuMetadata.getGuid());
                                SkuDownloader downloader = new SkuDownloader(skuMetadata, key, options);
                                cache.putDownloader(skuMetadata.getGuid(), downloader);
                                ymkParseCallStack = downloadProcessChain(skuMetadata, downloader.observable(), options.priority, markReady, options, scheduler);
                            } else {
                                // Nothing needs fetching, so the SKU info goes straight into the
                                // memory cache.
                                ConsultationModeUnit.log(TAG, "chainReportReady id: " + skuMetadata.getGuid());
                                ymkParseCallStack = reportReadySku(skuMetadata, options);
                            }
                            // doFinally sits before cache, so the task is removed from the
                            // registry once when the shared chain ends. cache() makes every
                            // subscriber share one run instead of restarting the chain.
                            ymkParseCallStack = ymkParseCallStack
                                    .doFinally(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            releaseSkuDownload(cache, skuMetadata);
                                        }
                                    }).cache();

                            // Registering the chain lets later requests for this GUID find it
                            // through getProcessing until releaseSkuDownload removes it.
                            cache.putTask(skuMetadata.getGuid(), ymkParseCallStack);
                            return ymkParseCallStack;
                        }
                    }
                }).doOnNext(new Consumer<GenericSkuResult<String>>() {
                    @Override
                    public void accept(GenericSkuResult<String> result) throws Exception {
                        reportGenericSku(result);
                    }
                }).doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        clearGenericDownload();
                    }
                });
    }

    private static void releaseSkuDownload(SkuCacheRegistry.TemplateSkuCache syncState, SkuMetadata skuMetadata) throws Exception {
        // Removes the GUID's chain so that the next request runs the readiness check again.
        syncState.removeTask(skuMetadata.getGuid());
    }


    private void reportGenericSku(GenericSkuResult<String> result) throws Exception {
        // Failed results are not counted as progress.
        SkuDownloadCallback callback = progressCallback.get();
        if (callback != null && result.isSuccess()) {
            callback.onGuidCompleted(result.getValue());
        }

    }

    private void clearGenericDownload() throws Exception {
        // getAndSet removes the callback atomically, so release runs at most once per callback
        // even when several streams end together.
        SkuDownloadCallback oldCallback = progressCallback.getAndSet(null);
        if (oldCallback != null) {
            oldCallback.release();
        }
    }

    // Moves a queued task of the SKU to high priority, or remembers the SKU for when it gets queued.
    private void boostSkuPriority(String skuGuid) {
        synchronized (queueLock) {
            boolean found = false;
            Collection<Runnable> fullTasks = new ArrayList<>();
            taskQueue.drainTo(fullTasks);
            for (Runnable fullTask : fullTasks) {
                SkuDownloadTask task = (SkuDownloadTask) fullTask;
                if (TextUtils.equals(task.getMetadata().getGuid(), skuGuid)) {
                    SkuDownloadTask highPriority = SkuDownloadTask.copyWithPriority(task, NetworkTaskManager.TaskPriority.HIGH);
                    taskQueue.offer(highPriority);
                    found = true;
                } else {
                    taskQueue.offer(task);
                }
            }
            // No queued task matched: the GUID is remembered so that enqueueDownloadAndProcess
            // queues it as HIGH when it arrives later.
            if (!found) {
                highPriorityGuids.add(skuGuid);
            }
        }
    }

    /**
     * True when a stored row for the GUID and key exists, that row needs no update, and quick
     * launch is disabled.
     */
    private static boolean isSkuJustDownload(SkuMetadata skuMetadata, String key) {
        Log.d(TAG, "check sku " + skuMetadata.getGuid() + " just need download");
        SkuMetadata skuFromDb = SkuMetadataDao.findByGuid(AppContext.getContext(), skuMetadata.getGuid(), key);
        boolean isJustDownload = skuFromDb != null && !SkuDownloader.needsUpdate(skuFromDb, key)
                && !QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();
        return isJustDownload;
    }

    /**
     * Same test as isSkuJustDownload, but it looks the GUID up in a map of stored metadata instead
     * of querying the database.
     */
    private static boolean isSkuJustUpdateFromMap(SkuMetadata skuMetadata, Map<String, SkuMetadata> dbMap, String key) {
        SkuMetadata skuFromDb = dbMap.get(skuMetadata.getGuid());
        boolean isJustDownload = skuFromDb != null && !SkuDownloader.needsUpdate(skuFromDb, key)
                && !QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();
        return isJustDownload;
    }

    public static boolean isSkuDownloaded(SkuMetadata skuMetadata, String key) {
        // True when SkuDownloader already holds the downloaded files for the SKU and key;
        // downloadSkuMetadataOn then only updates.
        return SkuDownloader.isDownloaded(skuMetadata, key);
    }

    /**
     * True when a stored row exists or the SKU needs an update. Otherwise it is false if any panel
     * references the GUID, and true only when no pattern info exists. Example: no row, no update
     * needed, one panel → false, so the SKU is just reported ready.
     */
    private static boolean needsDownloadAndProcess(SkuMetadata skuMetadata, String key) {
        boolean hasId = SkuMetadataDao.existsFor(AppContext.getContext(), skuMetadata.getGuid(), key);
        if (hasId || SkuDownloader.needsUpdate(skuMetadata, key)) {
            return true;
        } else if (PanelDataCenter.findPanels(skuMetadata.getGuid(), new ItemSubType[0]).size() != 0) {
            return false;
        }
        return PatternInfoDao.queryByGuid(AppContext.getContext(), skuMetadata.getGuid()).size() == 0;
    }


    private static boolean needsDownloadFromMap(SkuMetadata skuMetadata, Map<String, SkuMetadata> dbMap, String key) {
        // Map version of needsDownloadAndProcess without the panel and pattern fallbacks: true
        // when the map has the GUID or the SKU needs an update.
        return dbMap.containsKey(skuMetadata.getGuid()) || SkuDownloader.needsUpdate(skuMetadata, key);
    }

    private ObservableSource<GenericSkuResult<SkuMetadata>> chainDownloadSkuOn(
            final SkuMetadata originalMetadata,
            Single<SkuMetadata> downloadStream,
            final String language,
            final Scheduler scheduler) {
        // The downloader is always removed from the key's cache once the download ends, fails or
        // is disposed.
        return downloadStream
                .subscribeOn(scheduler)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        endSkuDownload(language, originalMetadata);
                    }
                })
                .map(new Function<SkuMetadata, GenericSkuResult<SkuMetadata>>() {
                    @Override
                    public GenericSkuResult<SkuMetadata> apply(SkuMetadata result) throws Exception {
                        return passMetadata(originalMetadata, result);
                    }
                })
                .doOnSuccess(new Consumer<GenericSkuResult<SkuMetadata>>() {
                    @Override
                    public void accept(GenericSkuResult<SkuMetadata> result) throws Exception {
                        logDownloadSuccess(originalMetadata, result);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logDownloadFailure(originalMetadata, throwable);
                    }
                }).toObservable();
    }

    private void endSkuDownload(String language, SkuMetadata originalMetadata) throws Exception {
        // The downloader is removed from the cache of the key it was registered under, so
        // isDownloading turns false for that GUID.
        SkuCacheRegistry.TemplateSkuCache cache = skuCache.cacheFor(language);
        ConsultationModeUnit.log(TAG, "chainDownload#doFinally");
        cache.removeDownloader(originalMetadata.getGuid());
    }

    private static GenericSkuResult<SkuMetadata> passMetadata(
            SkuMetadata originalMetadata, SkuMetadata result) throws Exception {
        // Wraps the original metadata and ignores what the download produced.
        return new GenericSkuResult<>(originalMetadata);
    }

    private static void logDownloadSuccess(SkuMetadata originalMetadata,
                                           GenericSkuResult<SkuMetadata> result)
            throws Exception {
        ConsultationModeUnit.log(TAG, "download sku success " + originalMetadata.getGuid());
    }

    private static void logDownloadFailure(SkuMetadata originalMetadata, Throwable throwable) throws Exception {
        ConsultationModeUnit.log(TAG, "download sku failed " + originalMetadata.getGuid());
    }

    private Observable<GenericSkuResult<String>> chainDownloadSku(
            final SkuMetadata originalMetadata,
            final Single<SkuMetadata> downloadStream,
            final SkuRequestOptions options) {
        // The stored row is reported instead of the incoming metadata, with the incoming panel
        // flags and extras copied onto it.
        SkuMetadata merged = SkuMetadataDao.findByGuid(AppContext.getContext(), originalMetadata.getGuid(), options.key);
        if (merged != null) {
            merged.setPanelFlags(originalMetadata.getPanelFlags());
            merged.setPanelExtras(originalMetadata.getPanelExtras());
        }

        // The stored SKU goes into the memory cache first, so it is usable while the new files are
        // still downloading.
        return reportReadySku(merged, options)
                .flatMap(new Function<GenericSkuResult<String>, ObservableSource<GenericSkuResult<SkuMetadata>>>() {
                    @Override
                    public ObservableSource<GenericSkuResult<SkuMetadata>> apply(
                            GenericSkuResult<String> result)
                            throws Exception {
                        return chainDownloadAfter(originalMetadata, downloadStream, options, result);
                    }
                })
                .map(new Function<GenericSkuResult<SkuMetadata>, GenericSkuResult<String>>() {
                    @Override
                    public GenericSkuResult<String> apply(GenericSkuResult<SkuMetadata> result)
                            throws Exception {
                        return extractGuid(result);
                    }
                })
                .onErrorReturn(
                        new Function<Throwable, GenericSkuResult<String>>() {
                            @Override
                            public GenericSkuResult<String> apply(Throwable throwable) throws Exception {
                                return handleJustDownloadError(throwable);
                            }
                        });
    }

    private ObservableSource<GenericSkuResult<SkuMetadata>> chainDownloadAfter(
            SkuMetadata originalMetadata, Single<SkuMetadata> downloadStream,
            SkuRequestOptions options,
            GenericSkuResult<String> result)
            throws Exception {
        // The download runs on skuScheduler whatever scheduler the caller used, and the
        // reported-ready result is not passed on.
        return chainDownloadSkuOn(originalMetadata, downloadStream, options.key, skuScheduler);
    }

    private static GenericSkuResult<String> extractGuid(
            GenericSkuResult<SkuMetadata> result)
            throws Exception {
        // Takes the GUID of the original metadata that chainDownloadSkuOn passed along.
        return new GenericSkuResult<>(result.getValue().getGuid());
    }

    private static GenericSkuResult<String> handleJustDownloadError(Throwable throwable)
            throws Exception {
        ConsultationModeUnit.log(TAG, "chainJustDownload", throwable);
        return new GenericSkuResult<>(throwable);
    }

    /**
     * Download then parse
     */
    private Observable<GenericSkuResult<String>> downloadProcessChain(
            final SkuMetadata originalMetadata,
            Single<SkuMetadata> downloadStream,
            final NetworkTaskManager.TaskPriority priority,
            final boolean markReady,
            final SkuRequestOptions options,
            final Scheduler scheduler) {
        // The download must succeed before the parse is queued. The parse step emits the GUID of
        // the metadata the download step passed on.
        return Single.fromObservable(chainDownloadSkuOn(originalMetadata, downloadStream, options.key, scheduler))
                .flatMap(
                        new Function<GenericSkuResult<SkuMetadata>, SingleSource<GenericSkuResult<String>>>() {

                            @Override
                            public SingleSource<GenericSkuResult<String>> apply(
                                    GenericSkuResult<SkuMetadata> result) throws Exception {
                                return chainDownloadAndProcessStep(
                                        priority, markReady, options, result);
                            }
                        })
                .subscribeOn(scheduler)
                .doOnSuccess(new Consumer<GenericSkuResult<String>>() {
                    @Override
                    public void accept(GenericSkuResult<String> result) throws Exception {
                        logChainSuccess(originalMetadata, result);
                    }
                })
                .onErrorReturn(
                        new Function<Throwable, GenericSkuResult<String>>() {
                            @Override
                            public GenericSkuResult<String> apply(Throwable throwable) throws Exception {
                                return handleChainDownloadError(throwable);
                            }
                        })
                .toObservable();
    }

    private SingleSource<GenericSkuResult<String>> chainDownloadAndProcessStep(
            NetworkTaskManager.TaskPriority priority, boolean markReady, SkuRequestOptions options,
            GenericSkuResult<SkuMetadata> result)
            throws Exception {
        // The GUID result that is handed back once the parse finishes is built here.
        SkuMetadata stateSkuMetadata = result.getValue();
        return enqueueDownloadAndProcess(
                new GenericSkuResult<String>(stateSkuMetadata.getGuid()),
                stateSkuMetadata,
                priority,
                markReady,
                options);
    }

    private static void logChainSuccess(SkuMetadata originalMetadata,
                                        GenericSkuResult<String> result)
            throws Exception {
        Log.d(TAG, "sku " + originalMetadata.getGuid() + " chainDownloadAndProcess success");
    }

    private static GenericSkuResult<String> handleChainDownloadError(Throwable throwable)
            throws Exception {
        ConsultationModeUnit.log(TAG, "chainDownloadAndProcess", throwable);
        return new GenericSkuResult<>(throwable);
    }

    /**
     * Queues parsing of a downloaded SKU on the unzip thread; emits the given result once the
     * SKU is parsed, stored and put into the memory cache.
     */
    private Single<GenericSkuResult<String>> enqueueDownloadAndProcess(
            final GenericSkuResult<String> originalResult,
            final SkuMetadata skuMetadata,
            final NetworkTaskManager.TaskPriority priority,
            final boolean markReady,
            final SkuRequestOptions options) {
        // Generic-flow work is refused up front once the generic task has been cancelled, before
        // anything is queued.
        if (markReady) {
            GenericDownloadTask currentTask = genericDownloadTask.get();
            if (currentTask != null && currentTask.isCancelled()) {
                return Single.error(new CancellationException());
            }
        }

        // Language is checked here and again when the task runs, because the task may wait in the
        // queue while the language changes.
        if (isNotCurrentLanguage(options.language)) {
            return Single.error(new CancellationException());
        }

        // Replayed: the task may finish on the unzip thread before the caller subscribes.
        final Subject<GenericSkuResult<String>> subject = ReplaySubject.<GenericSkuResult<String>>create().toSerialized();
        // queueLock keeps the highPriorityGuids check and the queue insert in one step with
        // boostSkuPriority, so a boost that arrives just before the insert is not lost.
        synchronized (queueLock) {
            // A GUID boosted before it was queued is queued as HIGH, and removing it means the
            // boost is used only once.
            final NetworkTaskManager.TaskPriority newPriority = highPriorityGuids.remove(skuMetadata.getGuid()) ? NetworkTaskManager.TaskPriority.HIGH : priority;
            unzipExecutor.execute(new SkuDownloadTask(
                    new SkuDownloadTask.CancellableTask() {
                        @Override
                        public void run() {
                            try {
                                // A task cancelled while it waited in the queue still runs, but it
                                // only fails its subject with CancellationException.
                                if (isCancelled() || isNotCurrentLanguage(options.language)) {
                                    subject.onError(new CancellationException());
                                } else {
                                    Log.d(TAG, "begin parse sku and insert db " + skuMetadata.getGuid() + " with priority " + String.valueOf(newPriority));
                                    // The thread priority is raised only when the caller's own
                                    // priority is HIGH; a boost through highPriorityGuids changes
                                    // the queue order but not the thread priority.
                                    if (priority == NetworkTaskManager.TaskPriority.HIGH) {
                                        Log.d(TAG, "change thread priority, old:" + android.os.Process.getThreadPriority(android.os.Process.myTid()) + ", new:" + android.os.Process.THREAD_PRIORITY_DEFAULT);
                                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                                    }
                                    // A full parse happens only when the SKU needs an update and
                                    // has no stored row. Otherwise saveSkusInDb refreshes the
                                    // stored data.
                                    if (SkuDownloader.needsUpdate(skuMetadata, options.key) && !SkuMetadataDao.existsFor(AppContext.getContext(), skuMetadata.getGuid(), options.key)) {
                                        Log.d(TAG, "sku " + skuMetadata.getGuid() + " begin parse sku");
                                        SkuLoader.SkuParseTask skuParseTask = new SkuLoader.SkuParseTask(skuMetadata, options.key);
                                        skuParseTask.execute();
                                    } else {
                                        Log.d(TAG, "sku " + skuMetadata.getGuid() + " begin update sku");
                                        saveSkusInDb(Collections.singletonList(skuMetadata), options.key);
                                    }
                                    Log.d(TAG, "finish parse sku and insert db" + skuMetadata.getGuid());
                                    // The memory cache gets the SKU after its data is stored, and
                                    // cacheSkuInfo throws CancellationException if the language
                                    // changed meanwhile, which the catch below forwards.
                                    cacheSkuInfo(buildSkuInfo(skuMetadata, options.key), options);
                                    ConsultationModeUnit.log(TAG, "load sku success " + skuMetadata.getGuid());
                                    subject.onNext(originalResult);
                                    subject.onComplete();
                                }
                            } catch (Throwable throwable) {
                                subject.onError(throwable);
                            } finally {
                                // The unzip thread always goes back to background priority.
                                if (android.os.Process.getThreadPriority(android.os.Process.myTid()) != android.os.Process.THREAD_PRIORITY_BACKGROUND) {
                                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                                }
                            }
                        }
                    },
                    skuMetadata,
                    newPriority));
        }
        // firstOrError emits the single result, or the error, that the task pushed into the
        // subject.
        return subject.firstOrError();
    }


    /**
     * Update sku info without downloading
     */
    private Observable<GenericSkuResult<String>> updateChain(
            final SkuMetadata originalMetadata,
            final NetworkTaskManager.TaskPriority priority,
            final boolean markReady,
            final SkuRequestOptions options,
            final Scheduler scheduler) {
        // Starts from the caller's metadata without any download and queues the update on the
        // unzip thread.
        return Single.just(originalMetadata)
                .flatMap(new Function<SkuMetadata, SingleSource<GenericSkuResult<String>>>() {
                    @Override
                    public SingleSource<GenericSkuResult<String>> apply(SkuMetadata newMetadata) throws Exception {
                        return processChainStep(originalMetadata, priority, markReady, options, newMetadata);
                    }
                })
                .subscribeOn(scheduler)
                .onErrorReturn(new Function<Throwable, GenericSkuResult<String>>() {
                    @Override
                    public GenericSkuResult<String> apply(Throwable throwable) throws Exception {
                        return handleChainUpdateError(throwable);
                    }
                })
                .toObservable();
    }

    private SingleSource<GenericSkuResult<String>> processChainStep(
            final SkuMetadata originalMetadata,
            final NetworkTaskManager.TaskPriority priority,
            final boolean markReady,
            final SkuRequestOptions options,
            SkuMetadata newMetadata) throws Exception {
        // The metadata passed through the Single is ignored; the original metadata is queued.
        return enqueueUpdateTask(originalMetadata, priority, markReady, options);
    }

    private static GenericSkuResult<String> handleChainUpdateError(Throwable throwable)
            throws Exception {
        ConsultationModeUnit.log(TAG, "chainUpdate", throwable);
        return new GenericSkuResult<>(throwable);
    }

    /**
     * Queues an update-only task on the unzip thread; emits the SKU GUID once the SKU is stored
     * and put into the memory cache.
     */
    private Single<GenericSkuResult<String>> enqueueUpdateTask(
            final SkuMetadata skuMetadata,
            final NetworkTaskManager.TaskPriority priority,
            final boolean markReady,
            final SkuRequestOptions options) {
        // Generic-flow updates are refused once the generic task has been cancelled.
        if (markReady) {
            GenericDownloadTask currentTask = genericDownloadTask.get();
            if (currentTask != null && currentTask.isCancelled()) {
                return Single.error(new CancellationException());
            }
        }

        if (isNotCurrentLanguage(options.language)) {
            return Single.error(new CancellationException());
        }

        // Replayed: the task may finish on the unzip thread before the caller subscribes.
        final Subject<GenericSkuResult<String>> subject = ReplaySubject.<GenericSkuResult<String>>create().toSerialized();
        // Unlike enqueueDownloadAndProcess, this does not take queueLock or consult
        // highPriorityGuids, so the task is queued with the priority as given.
        unzipExecutor.execute(new SkuDownloadTask(
                new SkuDownloadTask.CancellableTask() {
                    @Override
                    public void run() {
                        // The cancel and language check runs when the task starts, not when it was
                        // queued.
                        if (isCancelled() || isNotCurrentLanguage(options.language)) {
                            subject.onError(new CancellationException());
                            return;
                        }
                        try {
                            // The stored data and the memory cache are refreshed for the request
                            // key, and the GUID is emitted only after both have succeeded.
                            saveSkusInDb(Collections.singletonList(skuMetadata), options.key);
                            cacheSkuInfo(buildSkuInfo(skuMetadata, options.key), options);
                            ConsultationModeUnit.log(TAG, "update sku success " + skuMetadata.getGuid());
                            subject.onNext(new GenericSkuResult<>(skuMetadata.getGuid()));
                            subject.onComplete();
                        } catch (Throwable throwable) {
                            subject.onError(throwable);
                        }
                    }
                },
                skuMetadata, priority));
        return subject.firstOrError();
    }

    private Observable<GenericSkuResult<String>> reportReadySku(
            final SkuMetadata skuMetadata,
            final SkuRequestOptions options) {
        // Puts the SKU info into the memory cache and emits the GUID. A changed language or any
        // other failure becomes a failed result.
        return Single.just(skuMetadata)
                .map(new Function<SkuMetadata, GenericSkuResult<String>>() {
                    @Override
                    public GenericSkuResult<String> apply(SkuMetadata metadata) throws Exception {
                        return cacheSkuAndReturnId(options, metadata);
                    }
                })
                .onErrorReturn(
                        new Function<Throwable, GenericSkuResult<String>>() {
                            @Override
                            public GenericSkuResult<String> apply(Throwable throwable) throws Exception {
                                return handleReportReadyError(throwable);
                            }
                        }).toObservable();
    }

    private GenericSkuResult<String> cacheSkuAndReturnId(
            SkuRequestOptions options, SkuMetadata metadata)
            throws Exception {
        // Thrown here so that onErrorReturn in reportReadySku turns it into a failed result.
        if (isNotCurrentLanguage(options.language)) {
            throw new CancellationException();
        }

        cacheSkuInfo(buildSkuInfo(metadata, options.key), options);
        return new GenericSkuResult<>(metadata.getGuid());
    }

    private static GenericSkuResult<String> handleReportReadyError(Throwable throwable)
            throws Exception {
        ConsultationModeUnit.log(TAG, "chainReportReady", throwable);
        return new GenericSkuResult<>(throwable);
    }

    private void cacheSkuInfo(SkuInfo skuInfo, SkuRequestOptions options) {
        // Callers on the unzip thread rely on this exception to end their subject with a
        // cancellation.
        if (isNotCurrentLanguage(options.language)) {
            throw new CancellationException();
        }
        ConsultationModeUnit.log(TAG, "put sku " + skuInfo.getMetadata().getGuid() + " into memory cache");
        // The SKU info lands in the cache chosen by options.key.
        skuCache.cacheFor(options.key).putInfo(skuInfo);
    }

    static SkuInfo buildSkuInfo(SkuMetadata skuMetadata, String language) {
        // The image zip path is always filled in. The dfp file stays SkuInfo.EMPTY_FILE unless the
        // metadata URI has a non-empty path.
        File image = new File(SkuDownloader.getFilePath(skuMetadata, SkuDownloader.DownloadType.IMAGE_ZIP, language));
        File dfp = SkuInfo.EMPTY_FILE;
        if (skuMetadata.getUri() != null && !TextUtils.isEmpty(skuMetadata.getUri().getPath())) {
            dfp = new File(SkuDownloader.getFilePath(skuMetadata, SkuDownloader.DownloadType.DFP_ZIP, language));
        }
        SkuInfo skuInfo = new SkuInfo(skuMetadata, image, dfp, skuMetadata.getPanelFlags());
        return skuInfo;
    }

    public void preloadSkuIds(Iterable<String> ids) {
        // Passes the ids to the cache registry's preload; cancelGenericDownloadFlow calls the same
        // preload with a cancelled flow's GUIDs.
        skuCache.preloadGuids(ids);
    }

    /**
     * Marks the GUIDs deleted in the database, drops them from the language's memory cache while
     * keeping templates and files, then refreshes templates.
     */
    public static void markSkusDeleted(List<String> skuGuids, final String language) {
        // Null GUIDs are filtered out first, so neither the database call nor lookupSkuMetadata
        // receives one.
        skuGuids = Lists.newArrayList(Iterables.filter(skuGuids, Predicates.notNull()));
        SQLiteDatabase db = AppContext.getDatabase();
        ConsultationModeUnit.log(TAG, "SkuCacheDAO.markAsDeleted success=" + SkuCacheDAO.markAsDeleted(
                db,
                skuGuids)
                + " marked ids:" + skuGuids);

        // Lists.transform is a lazy view, so each GUID's cached metadata is looked up only when
        // removeSkusFromDb walks the list.
        List<SkuMetadata> removeSkus = Lists.transform(ImmutableList.copyOf(skuGuids), new com.google.common.base.Function<String, SkuMetadata>() {
            @Override
            public SkuMetadata apply(String guid) {
                return lookupSkuMetadata(language, guid);
            }
        });
        // isTemplateNeedBeDeleted is false, so templates and downloaded files stay in place and
        // only the memory cache drops the SKUs.
        getInstance().removeSkusFromDb(db, removeSkus, false, language);
        TemplateUtils.refreshTemplates();
    }


    private static SkuMetadata lookupSkuMetadata(String language, String guid) {
        // Throws on a null GUID; markSkusDeleted has already removed nulls.
        ActivityHelper.checkNotNull(guid);
        return getSkuCacheFor(language).getSkuMetadata(guid);
    }

    public static void unmarkSkusDeleted(List<String> skuGuids) {
        // The database flag is cleared first, then the memory cache of the current session, and
        // templates are refreshed last.
        boolean success = SkuCacheDAO.unmarkDeleted(AppContext.getDatabase(), skuGuids);

        getInstance().skuCache.cacheFor(SkuSessionIds.current()).unmarkSkus(skuGuids);

        ConsultationModeUnit.log(TAG, "SkuCacheDAO.unmarkDeleted success=" + success + " unmarked ids:" + skuGuids);
        TemplateUtils.refreshTemplates();
    }

    private static Single<Collection<String>> queryCachedSkuGuids(final SkuRequestParams params) {
        // The cached film response must be fetched first; after that the GUIDs are read from
        // SkuResponseCache using only params.
        return new CacheRequestBuilder()
                .build().flatMap(new Function<FilmResponse, SingleSource<? extends Collection<String>>>() {
                    @Override
                    public SingleSource<? extends Collection<String>> apply(FilmResponse result) throws Exception {
                        return fetchCachedSkuGuids(params, result);
                    }
                });
    }

    private static SingleSource<Collection<String>> fetchCachedSkuGuids(final SkuRequestParams params, FilmResponse result)
            throws Exception {
        // The film response argument is not used; the read depends only on params.
        return SkuResponseCache.readGuids(params);
    }

    public static boolean isDebugMode() {
        // The build mode or quick launch alone counts as debug mode. When the test config is
        // enabled and neither applies, its override flag decides. Example: enabled, not debug,
        // override true → true; quick launch on → true regardless of the test config.
        boolean isDebugMode = BuildMode.SECRET.isCurrent() ||
                QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();
        return TestConfigHelper.getInstance().isEnabled()
                && !isDebugMode ? TestConfigHelper.getInstance().isOverride() : isDebugMode;
    }

    void clearMemoryCache() {
        // Empties every per-key cache in the registry.
        ConsultationModeUnit.log(TAG, "reset memory cache in SkuManager", new NotAnError());
        skuCache.clearAll();
    }


    /**
     * Cancels a running generic download and loads the memory cache for the current key.
     */
    public void startSkuSync() {
        // The cancel waits for any running generic flow, but loadAll runs right after subscribing,
        // so it does not wait for the cancel to finish.
        cancelGenericDownloadFlow().subscribe(RxActions.emptyObserver());
        skuCache.cacheFor(SkuSessionIds.current()).loadAll();
    }

    /**
     * Deletes all removable SKU data, templates, downloaded files and caches.
     */
    public void clearAllSkuData() {
        ThreadGuard.check();
        ConsultationModeUnit.log(TAG, "clearAll()", new NotAnError());
        SkuDebugTrace.TraceSection cleanSkuAndAllCachesCouldTakeALongTime = SkuDebugTrace.start(TAG, "cleanSkuAndAllCaches");
        SkuDebugTrace.TraceSection getWritableDatabaseCouldTakeALongTime = SkuDebugTrace.start(TAG, "YMKDatabase.getWritableDatabase");
        final SQLiteDatabase db = AppContext.getDatabase();
        getWritableDatabaseCouldTakeALongTime.close();

        // Without a database nothing is deleted, and the memory caches and local-load state stay
        // untouched.
        if (db == null) {
            Log.e(TAG, "YMKDatabase.getWritableDatabase returns null!", new NullPointerException());
            return;
        }

        // SKUs listed in the not-removable table keep their data and files, and its item ids keep
        // their templates.
        final NotRemovableSkus notRemovableTable = NotRemovableSkus.load(db);

        final SkuDebugTrace.TraceSection getAllIdsCouldTakeALongTime = SkuDebugTrace.start(TAG, "SkuCacheDAO.getAllIds");

        // Runs once per language saved in the SKU preference.
        for (String language : SkuMetadataUtils.getSkuPreference().getLanguages()) {
            List<String> allSkuIds = SkuCacheDAO.getGuidsByLanguage(db, language);
            getAllIdsCouldTakeALongTime.close();

            final List<String> deleteIds = new ArrayList<>();
            // An empty not-removable list means every stored SKU of the language is deleted.
            if (CollectionUtils.isEmpty(notRemovableTable.skuIds)) {
                deleteIds.addAll(allSkuIds);
                ConsultationModeUnit.log(TAG, "delete all sku data and downloaded files, because notRemovableTable.skuIds is empty");
            } else {
                for (String skuId : allSkuIds) {
                    if (!notRemovableTable.skuIds.contains(skuId)) {
                        deleteIds.add(skuId);
                        ConsultationModeUnit.log(TAG, "delete sku data and download files, id: " + skuId);
                    } else {
                        ConsultationModeUnit.log(TAG, "keep sku data and download files, id: " + skuId);
                    }
                }
            }

            // delete sku templates
            if (!(Boolean) PhotoDatabase.runInTransaction(
                    db,
                    () -> {
                        SkuDebugTrace.TraceSection deleteSkuTemplateCouldTakeALongTime = SkuDebugTrace.start(TAG, "TemplateUtils.deleteSkuTemplates, " + deleteIds.size() + " skus will be deleted...");
                        boolean deleteSkuTemplate = PanelDataCenter.deleteSkuTemplates(db, deleteIds, notRemovableTable.itemIds);
                        deleteSkuTemplateCouldTakeALongTime.close();
                        return deleteSkuTemplate;
                    },
                    YMKDbTransaction.Source.DELETE_ALL_SKU_METADATA_AND_TEMPLATE)) {
                // A failed template transaction ends the whole method, so the remaining languages,
                // the metadata cache and the memory caches are left as they were.
                return;
            }

            // delete sku download files
            for (String guid : deleteIds) {
                SkuDebugTrace.TraceSection getSkuMetadataByGUIDCouldTakeALongTime = SkuDebugTrace.start(TAG, "getSkuMetadataByGUID");
                // The memory cache is asked first; whether the GUID is a unit SKU is passed to the
                // lookup.
                SkuMetadata deleteSkuMetadata = getSkuCache().findSku(guid, SkuUnit2.isUnitSku(guid));
                getSkuMetadataByGUIDCouldTakeALongTime.close();

                // When the cache returns the PERFECT_SKU sentinel, the stored row for this
                // language is tried instead. Only if that is missing too is the GUID skipped.
                if (SkuManager2.isPerfectSku(deleteSkuMetadata)) {
                    deleteSkuMetadata = SkuCacheDAO.findMetadata(db, guid, language);
                    if (deleteSkuMetadata == null) {
                        deleteSkuMetadata = SkuManager2.PERFECT_SKU;
                    }
                }

                if (SkuManager2.isPerfectSku(deleteSkuMetadata)) {
                    continue;
                }

                SkuDebugTrace.TraceSection deleteDownloadFilesCouldTakeALongTime = SkuDebugTrace.start(TAG, "deleteDownloadFiles");
                // Deletes every download type's file for the SKU under the path built without a
                // language; the boolean it returns is ignored here.
                isAllDownloadTypesReadyNoLang(deleteSkuMetadata);
                deleteDownloadFilesCouldTakeALongTime.close();
            }
        }


        // delete sku metadata
        SkuDebugTrace.TraceSection evictAllCouldTakeALongTime = SkuDebugTrace.start(TAG, "SkuCacheHelper.evictAll");
        // All stored SKU metadata is dropped once, after the per-language loop.
        boolean deleteSkuMetadataCache = SkuMetadataUtils.deleteAllSkuMetadata();
        evictAllCouldTakeALongTime.close();
        ConsultationModeUnit.log(TAG, "SkuCacheHelper.evictAll() return " + deleteSkuMetadataCache);

        // A fresh LocalSkuState and an empty completable let the next initLocalSkus load again
        // from scratch.
        localSkuState.set(new LocalSkuState());
        localSkuCompletable.set(null);
        // The old subject is completed after the swap, so any awaitSkuReady still waiting on it
        // completes instead of hanging.
        localSkuSubject.getAndSet(ReplaySubject.<SkuGuidLanguage>create().toSerialized()).onComplete();

        SkuDebugTrace.TraceSection resetDataCouldTakeALongTime = SkuDebugTrace.start(TAG, "resetData");
        clearMemoryCache();
        resetDataCouldTakeALongTime.close();

        SkuDebugTrace.TraceSection cleanCacheCouldTakeALongTime = SkuDebugTrace.start(TAG, "SkuRequester.RequestProductPreview.cleanCache");
        // The preview requester's cache is cleared last, after the memory caches.
        SkuRequester.PreviewRequester.clearCache();
        cleanCacheCouldTakeALongTime.close();

        ConsultationModeUnit.log(TAG, "end of clearAll()");
        cleanSkuAndAllCachesCouldTakeALongTime.close();
    }

    public void removeSku(SkuMetadata skuMetadata, String language) {
        // Removes one SKU from the language's memory cache and deletes its templates and download
        // files unless it is not removable.
        removeSkusFromDb(AppContext.getDatabase(), Collections.singletonList(skuMetadata), true, language);
    }

    private void removeSkusFromDb(SQLiteDatabase db,
                                  List<SkuMetadata> skuMetadataList,
                                  final boolean isTemplateNeedBeDeleted, String language) {
        // An empty list is only logged and ignored.
        if (CollectionUtils.isEmpty(skuMetadataList)) {
            NullPointerException throwable = new NullPointerException();
            Log.e(TAG, "removeSku error", throwable);
            ConsultationModeUnit.log(TAG, "removeSku error", throwable);
            return;
        }

        ConsultationModeUnit.log(TAG, "[removeSku] sku ids: " + String.valueOf(Lists.transform(skuMetadataList, new com.google.common.base.Function<SkuMetadata, String>() {
            @Override
            public String apply(SkuMetadata input) {
                return input.getGuid();
            }
        })));

        // The memory cache drops the SKUs first, whether or not templates are deleted afterwards.
        skuCache.cacheFor(language).removeSkus(skuMetadataList, isTemplateNeedBeDeleted);
        if (isTemplateNeedBeDeleted) {
            // delete sku templates
            NotRemovableSkus notRemovableTable = NotRemovableSkus.load(db);

            // SKUs listed in the not-removable table keep their templates and files.
            final List<SkuMetadata> deleteList = new ArrayList<>();
            for (SkuMetadata skuMetadata : skuMetadataList) {
                if (!notRemovableTable.skuIds.contains(skuMetadata.getGuid())) {
                    deleteList.add(skuMetadata);
                }
            }

            List<String> deleteIds = Lists.transform(deleteList, new com.google.common.base.Function<SkuMetadata, String>() {
                @Override
                public String apply(SkuMetadata input) {
                    return input.getGuid();
                }
            });
            // Download files are deleted only when the template deletion reports success.
            boolean deleteResult = PanelDataCenter.deleteSkuTemplates(db, deleteIds, notRemovableTable.itemIds);
            if (deleteResult) {
                for (SkuMetadata skuMetadata : deleteList) {
                    // delete sku download files
                    isAllDownloadTypesReadyNoLang(skuMetadata);
                }
            }

            ConsultationModeUnit.log(TAG, "[removeSku] delete data sku ids: "
                    + deleteIds);
        }
    }

    /**
     * Runs synchronously on the caller's thread: drop from the memory cache, delete templates and
     * files, then parse each SKU again and delete its stored metadata row.
     */
    public void saveSkusInDb(final List<SkuMetadata> skuMetadataList, final String language) {
        final SQLiteDatabase db = AppContext.getDatabase();
        new Runnable() {

            @Override
            public void run() {
                // The memory cache drops the SKUs without touching templates; clearTemplates then
                // deletes them.
                removeSkusFromDb(db, skuMetadataList, false, language);
                clearTemplates();
                clearDownloads();
            }

            // delete the SKU templates and the download files of removable SKUs
            void clearTemplates() {
                // The templates of every SKU in the list are deleted, except the not-removable
                // items. A failed delete throws SQLiteException, so clearDownloads does not run.
                NotRemovableSkus notRemovableTable = NotRemovableSkus.load(db);
                if (!PanelDataCenter.deleteSkuTemplates(db, Lists.transform(skuMetadataList, new com.google.common.base.Function<SkuMetadata, String>() {
                    @Override
                    public String apply(SkuMetadata input) {
                        return input.getGuid();
                    }
                }), notRemovableTable.itemIds)) {
                    throw new SQLiteException();
                }

                for (SkuMetadata input : skuMetadataList) {
                    if (!notRemovableTable.skuIds.contains(input.getGuid())) {
                        SkuMetadata fromDb = SkuMetadataDao.findByGuid(AppContext.getContext(), input.getGuid(), language);
                        if (fromDb != null) {
                            // The stored row, when present, is used to build the file paths of the
                            // old download.
                            input = fromDb;
                        }
                        isAllDownloadTypesReady(input, language);
                    }
                }
            }

            // parse each SKU again and drop its stored metadata row
            void clearDownloads() {
                // Each SKU is parsed for the language and then its stored metadata row is deleted,
                // in that order, one SKU at a time.
                for (SkuMetadata skuMetadata : skuMetadataList) {
                    SkuLoader.SkuParseTask skuParseTask = new SkuLoader.SkuParseTask(skuMetadata, language);
                    skuParseTask.execute();
                    SkuMetadataDao.deleteFor(
                            AppContext.getDatabase(), skuMetadata.getGuid(), language);
                }
            }
        }.run();
    }

    /**
     * Keeps the video consultation SKUs only when the consultation check returns a result;
     * otherwise, and on any failure, every stored SKU is removed.
     */
    public void refreshSkuRestrictions(SQLiteDatabase db) {
        ThreadGuard.check();
        try {
            List<String> videoConsultationSkus = QuickLaunchPreferenceHelper.getList("PREFERENCE_KEY_VIDEO_CONSULTATION_SKUS");
            if (!CollectionUtils.isEmpty(videoConsultationSkus)) {
                long uid = (AccountManager.getAccount() != null) ? AccountManager.getAccount().id : -1L;
                // Waits at most 5 seconds for the consultation check, using -1 as the user id when
                // no account is signed in; a timeout lands in the catch below.
                DoNetworkBA.Result<DoNetworkBA.IsBAResult> isBaResult = (DoNetworkBA.Result<DoNetworkBA.IsBAResult>) VideoConsultationUtility.checkConsultation(uid, false).get(5L, TimeUnit.SECONDS);
                // A missing result gives an empty spare list, which removeSkusExcept treats as
                // "remove all".
                List<String> filteredSkus = (isBaResult != null && isBaResult.getResult() != null) ? videoConsultationSkus : Collections.<String>emptyList();
                removeSkusExcept(db, SkuCacheDAO.getAllSkuIds(db), filteredSkus);
            } else {
                removeSkusInDb(db, SkuCacheDAO.getAllSkuIds(db));
            }
        } catch (Throwable t) {
            ConsultationModeUnit.log(TAG, "", t);
            // Any failure, including the wait timing out, removes every stored SKU.
            removeSkusInDb(db, SkuCacheDAO.getAllSkuIds(db));
        }
    }

    private void removeSkusInDb(final SQLiteDatabase db, List<String> allSkuIds) {
        // A null spare list means every id is removed.
        removeSkusExcept(db, allSkuIds, null);
    }

    private void removeSkusExcept(SQLiteDatabase db, List<String> allSkuIds, List<String> skuSparedSkuIds) {
        final List<String> remvoeIds = new ArrayList<>();
        for (String skuId : allSkuIds) {
            // An empty or null spare list removes every id. Example: ids [a, b, c] with spare [b]
            // → remove [a, c]; with spare [] → remove [a, b, c].
            if (CollectionUtils.isEmpty(skuSparedSkuIds) || !skuSparedSkuIds.contains(skuId)) {
                remvoeIds.add(skuId);
            }
        }

        // Nothing to remove returns before the language loop.
        if (CollectionUtils.isEmpty(remvoeIds)) {
            return;
        }

        // For each language, the metadata is read before its rows are deleted, so removeSkusFromDb
        // still has it for the file paths.
        for (String language : SkuMetadataUtils.getSkuPreference().getLanguages()) {
            List<SkuMetadata> removeList = new ArrayList<>();
            for (String id : remvoeIds) {
                final SkuMetadata remvoeSku = SkuCacheDAO.findMetadata(db, id, language);
                SkuCacheDAO.deleteRow(db, id);
                SkuMetadataDao.deleteFor(db, id, language);
                // A SKU with no row in this language has nothing to remove under it.
                if (remvoeSku != null) {
                    removeList.add(remvoeSku);
                }
            }
            // Templates and files are removed too, unless the not-removable table keeps them.
            removeSkusFromDb(db, removeList, true, language);
        }
    }

    /**
     * Deletes the file of each download type under the language's paths and returns true only when
     * every delete succeeded.
     */
    private static boolean isAllDownloadTypesReady(SkuMetadata skuMetadata, String language) {
        boolean ready = true;
        for (SkuDownloader.DownloadType downloadType : SkuDownloader.DownloadType.values()) {
            // && stops at the first failed delete, so the files of later download types are left
            // on disk.
            ready = ready && FileHelper.delete(new File(SkuDownloader.getFilePath(skuMetadata, downloadType, language)));
        }
        return ready;
    }

    /**
     * Same as isAllDownloadTypesReady but builds the paths with a null language.
     */
    private static boolean isAllDownloadTypesReadyNoLang(SkuMetadata skuMetadata) {
        boolean ready = true;
        for (SkuDownloader.DownloadType downloadType : SkuDownloader.DownloadType.values()) {
            ready = ready && FileHelper.delete(new File(SkuDownloader.getFilePath(skuMetadata, downloadType, null)));
        }
        return ready;
    }

    public static SkuManager getSkuCacheFor(String language) {
        // Each call wraps the language's registry cache in a new SkuManager.
        return SkuManager2.getInstance().skuCacheOf(language);
    }

    public static SkuLoader getSkuLoader() {
        return SkuLoader.INSTANCE;
    }

    public static SkuManager getSkuCacheDefault() {
        return SkuManager2.getInstance().getSkuCache();
    }

    private SkuManager skuCacheOf(String language) {
        // A new wrapper each call; the underlying cache comes from the registry.
        return new SkuManager(skuCache.cacheFor(language));
    }

    public SkuManager getSkuCache() {
        // Uses the cache of the current session id.
        return new SkuManager(skuCache.cacheFor(SkuSessionIds.current()));
    }

    /**
     * True only when the flag is false, debug mode is off and now lies outside the start and end
     * times. Example: start 1000, end 2000, now 2500 → true; the same SKU with the flag set →
     * false.
     */
    static boolean isSkuOutOfDate(SkuMetadata skuMetadata, boolean markReady) {
        long currentTime = System.currentTimeMillis();
        long startTime = skuMetadata.getStartTime();
        long endTime = skuMetadata.getEndTime();
        return !markReady && !isDebugMode() && (startTime > currentTime || endTime < currentTime);
    }

    public static boolean hasMatchingSubType(SkuMetadata skuMetadata, Collection<ItemSubType> allowedSubTypeCollection) {
        // An empty allowed set accepts every SKU.
        if (allowedSubTypeCollection.isEmpty()) {
            return true;
        }
        for (ItemSubType allowedSubType : allowedSubTypeCollection) {
            if (SkuTemplateUtils.matchesSubType(skuMetadata, allowedSubType)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNoSkuId(String id) {
        // Matches the id given to NO_SKU.
        return "NO_SKU_ID".equals(id);
    }

    public static boolean isNoSku(SkuMetadata skuMetadata) {
        return NO_SKU == skuMetadata;
    }

    public static boolean isPerfectSkuId(String id) {
        // Matches the id given to PERFECT_SKU.
        return "Perfect".equals(id);
    }

    public static boolean isPerfectSku(SkuMetadata skuMetadata) {
        return PERFECT_SKU == skuMetadata;
    }

    public void setPreviewResponse(PreviewResponse response) {
        previewResponse = response;
    }

    boolean hasSkuItems(CharSequence key) {
        // True when a hidden SKU with this GUID has an empty item list.
        for (PreviewResponse.HiddenSku hiddenSku : previewResponse.getHideSkus()) {
            if (TextUtils.equals(hiddenSku.skuGUID, key) &&
                    CollectionUtils.isEmpty(hiddenSku.items)) {
                return true;
            }
        }
        return false;
    }

    public boolean containsPreviewItem(String key, String itemId) {
        // True when a hidden SKU with this GUID lists the item id.
        for (PreviewResponse.HiddenSku hiddenSku : previewResponse.getHideSkus()) {
            if (TextUtils.equals(key, hiddenSku.skuGUID) &&
                    hiddenSku.items.contains(itemId)) {
                return true;
            }
        }
        return false;
    }

    private final Map<String, URI> skuUris = new HashMap<>();

    /**
     * An empty key is ignored and an empty URI removes the key. A string that URI.create rejects
     * is only logged and leaves the old entry in place.
     */
    public synchronized void setSkuUri(String key, String uri) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (TextUtils.isEmpty(uri)) {
            skuUris.remove(key);
            return;
        }
        try {
            skuUris.put(key, URI.create(uri));
        } catch (Exception e) {
            ConsultationModeUnit.log(TAG, "", e);
        }
    }

    public synchronized URI getSkuUri(String key) {
        return skuUris.get(key);
    }

    public synchronized void setCurrentLinkKey(String key) {
        currentLinkKey = key;
    }

    private final Map<String, Map<String, List<GetReplacedECLinkResponse.ECLinkItem>>> linkMap = new HashMap<>();

    /**
     * Rebuilds linkMap from scratch, grouping items first by link id and then by item GUID. A null
     * list leaves the map empty.
     */
    public synchronized void setEclinkList(List<GetReplacedECLinkResponse.ECLink> linkIdList) {
        synchronized (linkMap) {
            linkMap.clear();
            if (linkIdList == null) {
                return;
            }
            for (GetReplacedECLinkResponse.ECLink e : linkIdList) {
                Map<String, List<GetReplacedECLinkResponse.ECLinkItem>> k1;
                List<GetReplacedECLinkResponse.ECLinkItem> i2;

                // Entries sharing an id are merged into one map rather than replacing each other.
                if (!linkMap.containsKey(e.id)) {
                    k1 = new HashMap<>();
                    linkMap.put(e.id, k1);
                } else {
                    k1 = linkMap.get(e.id);
                }
                if (k1 == null) {
                    continue;
                }
                for (GetReplacedECLinkResponse.ECLinkItem i1 : e.items) {
                    // Items with the same GUID are appended in list order, and getEclinkUri
                    // returns the first one that matches.
                    if (!k1.containsKey(i1.guid)) {
                        i2 = new ArrayList<>();
                        k1.put(i1.guid, i2);
                    } else {
                        i2 = k1.get(i1.guid);
                    }
                    if (i2 == null) {
                        continue;
                    }
                    i2.add(i1);
                }
            }
        }

    }


    public synchronized Uri getEclinkUri(String skuId, String itemId) {
        // Looks up currentLinkKey, then the SKU id, and returns null when either is missing.
        if (currentLinkKey == null) {
            return null;
        }
        Map<String, List<GetReplacedECLinkResponse.ECLinkItem>> k1 = linkMap.get(currentLinkKey);
        if (k1 == null) {
            return null;
        }
        List<GetReplacedECLinkResponse.ECLinkItem> i1 = k1.get(skuId);
        if (i1 == null) {
            return null;
        }
        for (GetReplacedECLinkResponse.ECLinkItem e : i1) {
            if (e == null) {
                continue;
            }
            // An item with no item GUID matches any item, and a null itemId matches any item.
            // Example: items [X with guid "i2", Y with no guid] asked for "i1" → Y's link.
            if (itemId == null || e.itemGuid == null || e.itemGuid.isEmpty() || e.itemGuid.equals(itemId)) {
                return e.link;
            }
        }
        return null;
    }

    public synchronized void clearProductPreviews() {
        productPreviewIds.clear();
    }

    private final Map<String, Long> productPreviewIds = new HashMap<>();

    /**
     * A null list keeps the current map; any other list replaces it completely. Entries with a
     * null exSkuId are skipped.
     */
    public synchronized void setProductPreviewIds(List<Sku.SkuId> previewIds) {
        if (previewIds == null) {
            return;
        }
        clearProductPreviews();
        for (Sku.SkuId id : previewIds) {
            if (id == null || id.exSkuId == null) {
                continue;
            }
            productPreviewIds.put(id.exSkuId, id.id);
        }

        ConsultationModeUnit.log(TAG, "productPreviewMap.size=" + productPreviewIds.size());
    }

    public synchronized Long getProductPreviewId(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return productPreviewIds.get(key);
    }

    public synchronized boolean isProductPreviewOnly(String skuKey, String itemId) {
        // True only when there is no EC link, no SKU URI, and a product preview id exists.
        return (getEclinkUri(skuKey, itemId) == null)
                && (getSkuUri(skuKey) == null)
                && (getProductPreviewId(skuKey) != null);
    }

    /**
     * private variables for sku download
     */

    private static final String TAG = "SkuManager";

    /**
     * The cached local-load Completable shared by every initLocalSkus caller until it is reset.
     */
    private final AtomicReference<Completable> localSkuCompletable = new AtomicReference<>();

    /**
     * Replaced as a whole to reset. A load already running keeps marking the old object it
     * captured, not the new one.
     */
    private final AtomicReference<LocalSkuState> localSkuState = new AtomicReference<>(new LocalSkuState());

    /**
     * ReplaySubject, so an awaitSkuReady that subscribes late still sees pairs emitted earlier.
     */
    private final AtomicReference<Subject<SkuGuidLanguage>> localSkuSubject = new AtomicReference<>(ReplaySubject.<SkuGuidLanguage>create().toSerialized());

    /**
     * Shared by every local-load session. PrioritizedSkuTask equality by GUID lets
     * raiseSkuPriority find a task whatever its priority.
     */
    private final Queue<PrioritizedSkuTask> pendingTaskQueue = new PriorityBlockingQueue<>();

    /**
     * Checked only by initGenericSku.
     */
    AtomicBoolean genericDownloadBlocked = new AtomicBoolean(false);

    /**
     * Checked by every download and local-load entry point.
     */
    private final AtomicBoolean downloadBlocked = new AtomicBoolean(false);

    /**
     * Set by initGenericSku while a flow runs; cancelGenericDownloadFlow waits on it before
     * cancelling.
     */
    private final AtomicReference<Completable> genericSkuCompletable = new AtomicReference<>();

    /**
     * ConcurrentHashMap rejects null values, so setAllowedItems needs a non-null list.
     */
    private final Map<String, List<String>> allowedItems = new ConcurrentHashMap<>();

    /**
     * One cache per key or language, created on demand through cacheFor.
     */
    private final SkuCacheRegistry skuCache = new SkuCacheRegistry(this);

    private final SkuController controller = new SkuController();

    public SkuController getController() {
        return controller;
    }

    private static final class LocalSkuState {
        /**
         * Set only by markLocalSkusLoaded, once the merged local load completes without error.
         */
        private volatile boolean loaded;
    }

    private static final class SkuLoadSession {
        /**
         * The queue is the shared pendingTaskQueue; the map holds the stored metadata read for the
         * session.
         */
        private final Queue<PrioritizedSkuTask> queue;
        private final Map<String, SkuMetadata> metadataByGuid;

        private SkuLoadSession(Queue<PrioritizedSkuTask> queue, Map<String, SkuMetadata> metadataByGuid) {
            this.queue = queue;
            this.metadataByGuid = metadataByGuid;
        }
    }

    private static final class SkuGuidLanguage {
        /**
         * Pairs a pushed value with the key of the session that pushed it, for awaitSkuReady to
         * match.
         */
        private final String guid;
        private final String language;

        private SkuGuidLanguage(String guid, String language) {
            this.guid = guid;
            this.language = language;
        }
    }

    /**
     * Sorts in the priority queue through its SkuPriorityTask base.
     */
    private static final class PrioritizedSkuTask extends SkuPriorityTask {
        private final String guid;

        private PrioritizedSkuTask(String guid, NetworkTaskManager.TaskPriority priority) {
            super(priority);
            this.guid = guid;
        }

        @Override
        public boolean equals(Object o) {
            // Only the GUID counts, so a NORMAL and a HIGH task with the same GUID are equal.
            return o instanceof PrioritizedSkuTask && guid.equals(((PrioritizedSkuTask) o).guid);
        }

        @Override
        public int hashCode() {
            return ActivityHelper.hash(guid);
        }
    }

    /**
     * Raises the priority of the given local SKU and completes once it has been loaded.
     */
    public Completable downloadSkuWithPriority(final String sku, final String language) {
        // The priority raise and the wait both run on the io pool; the Completable finishes when a
        // matching pair is pushed to the subject.
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                raiseSkuPriority(sku);
            }
        }).andThen(awaitSkuReady(sku, language)).subscribeOn(Schedulers.io());
    }

    private void raiseSkuPriority(String sku) {
        // remove matches by GUID alone; if the task was already polled, nothing is offered.
        if (pendingTaskQueue.remove(new PrioritizedSkuTask(sku, NetworkTaskManager.TaskPriority.NORMAL))) {
            pendingTaskQueue.offer(new PrioritizedSkuTask(sku, NetworkTaskManager.TaskPriority.HIGH));
        }
    }

    private Completable awaitSkuReady(final String sku, final String language) {
        // Reads the subject current at call time and completes on the first matching pair, or when
        // that subject completes.
        return localSkuSubject.get().filter(new Predicate<SkuGuidLanguage>() {
            @Override
            public boolean test(SkuGuidLanguage entity) throws Exception {
                return isSameGuidLanguage(sku, language, entity);
            }
        }).firstElement().ignoreElement();
    }

    private static boolean isSameGuidLanguage(
            String sku, String language, SkuGuidLanguage entity)
            throws Exception {
        // Both the GUID and the language must match; TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(sku, entity.guid) && TextUtils.equals(language, entity.language);
    }

    /**
     * Raises the priority of the specified SKU on a background thread.
     *
     * @param sku The specified SKU.
     */
    public void raiseSkuPriorityAsync(final String sku) {
        // Fire and forget: the raise runs on the io pool and nothing waits for it.
        Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                raiseSkuPriorityNow(sku);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void raiseSkuPriorityNow(String sku) {
        // Same as raiseSkuPriority.
        if (pendingTaskQueue.remove(new PrioritizedSkuTask(sku, NetworkTaskManager.TaskPriority.NORMAL))) {
            pendingTaskQueue.offer(new PrioritizedSkuTask(sku, NetworkTaskManager.TaskPriority.HIGH));
        }
    }

    /**
     * Starts loading local SKUs for the given keys unless a load is already set up.
     */
    public void startLocalSkuInit(Collection<String> keys) {
        // The default language is filled in under the same lock as setLanguageSetting.
        synchronized (languageLock) {
            if (languageSetting == null) {
                ConsultationModeUnit.log(TAG, "language is empty, set to default setting before query or download");
                languageSetting = SkuLocale.DEFAULT;
            }
            // Same condition as ensureLanguageSet, but here it resets the local-load state so that
            // the load below runs again.
            if (!languageSetting.isDefault() && !CollectionUtils.isEmpty(keys) && keys.size() == 1 && SkuMetadataUtils.containsAllSkus(keys)) {
                localSkuCompletable.set(null);
                localSkuState.set(new LocalSkuState());
            }
        }
        String language = CountryParamHelper.getLanguage();
        // Starts a load only when none is set up and neither the block nor the language stops it.
        if (localSkuCompletable.get() == null && !isSkuDownloadBlocked() && !isNotCurrentLanguage(language)) {
            initLocalSkus(keys, language).subscribe(RxActions.emptyObserver());
        }
    }

    /**
     * Loads the local SKUs of the given keys.
     *
     * @return A Completable that completes when the local SKUs have been loaded.
     */
    public Completable initLocalSkus(Collection<String> validSkuIds, String language) {
        // A finished load returns at once, without checking the block or the language.
        if (this.localSkuState.get().loaded) {
            ConsultationModeUnit.log(TAG, "init local sku already complete, just complete init.");
            return Completable.complete();
        }
        // A block or a language mismatch gives an error signal, unlike the generic and download
        // entry points, which return a failed result.
        if (isSkuDownloadBlocked() || isNotCurrentLanguage(language)) {
            Log.d(TAG, "ignore sku download, cancel download sku directly.");
            return Completable.error(new CancellationException());
        }
        // Only the first caller's Completable is kept; a later caller gets the one already
        // installed, built for the first caller's keys.
        this.localSkuCompletable.compareAndSet(null, buildLocalSkuCompletable(validSkuIds, this.localSkuState.get(), language));
        Completable localSkuCompletable = this.localSkuCompletable.get();
        if (localSkuCompletable == null) {
            ConsultationModeUnit.log(TAG, "init local sku completable is null, just complete init.");
        }
        // cache() inside the Completable also replays an error, so after a failed load callers get
        // the same error until startLocalSkuInit or clearAllSkuData resets it.
        return (localSkuCompletable == null ? Completable.complete() : localSkuCompletable)
                .subscribeOn(Schedulers.io());
    }

    /**
     * The registry learns the keys first, then one load per key runs concurrently through merge,
     * and the state is marked loaded only on success.
     */
    private Completable buildLocalSkuCompletable(final Iterable<String> validSkuIds,
                                                 final LocalSkuState localSkuState,
                                                 final String language) {
        List<Observable<String>> singles = Lists.newArrayList();
        for (String skuId : validSkuIds) {
            singles.add(createLoadLocalSkuObservable(skuId, language));
        }

        // fromRunnable defers the key registration until the Completable is subscribed.
        return Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                cacheLocalIds(validSkuIds);
            }
        }).andThen(Completable.fromObservable(Observable.merge(singles)))
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        markLocalSkusLoaded(localSkuState);
                    }
                })
                .cache();
    }

    private void cacheLocalIds(Iterable<String> validSkuIds) {
        skuCache.cacheGuids(validSkuIds);
    }

    private static void markLocalSkusLoaded(LocalSkuState state) throws Exception {
        // Writes the volatile flag that initLocalSkus and isLocalSkuLoaded read.
        state.loaded = true;
    }

    private Observable<String> createLoadLocalSkuObservable(final String skuId,
                                                            final String language) {
        ConsultationModeUnit.log(TAG, "createLoadLocalSkuObservable for language " + skuId);
        // The subject is read here, when the Observable is built, so a later swap by
        // clearAllSkuData does not redirect this load.
        final Subject<SkuGuidLanguage> subject = localSkuSubject.get();
        return Observable.fromCallable(new Callable<SkuLoadSession>() {
            @Override
            public SkuLoadSession call() throws Exception {
                return createLocalSkuQueue(skuId);
            }
        }).flatMap(new Function<SkuLoadSession, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(SkuLoadSession session) throws Exception {
                return loadLocalSkuQueue(skuId, language, subject, session);
            }
        });
    }

    // Queues every feature type and reads the stored metadata of the key.
    private SkuLoadSession createLocalSkuQueue(String language) throws Exception {
        // The feature type names are queued as task GUIDs into the shared queue; each key's
        // session adds the full set again.
        for (String guid : getFeatureTypeNames()) {
            pendingTaskQueue.offer(new PrioritizedSkuTask(guid, NetworkTaskManager.TaskPriority.NORMAL));
        }
        // The argument is used as the language for reading stored metadata;
        // createLoadLocalSkuObservable passes the key.
        return new SkuLoadSession(pendingTaskQueue, SkuMetadataDao.findAllByLanguage(AppContext.getContext(), language));
    }

    private ObservableSource<String> loadLocalSkuQueue(
            final String skuId,
            final String language,
            final Subject<SkuGuidLanguage> subject,
            final SkuLoadSession session) throws Exception {
        return Observable.fromCallable(new Callable<PrioritizedSkuTask>() {
            @Override
            public PrioritizedSkuTask call() throws Exception {
                // Each round polls one task from the shared queue, so several sessions split the
                // tasks between them.
                return session.queue.poll();
            }
        }).flatMap(new Function<PrioritizedSkuTask, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(PrioritizedSkuTask task) throws Exception {
                return loadNextLocalSku(session, skuId, language, task);
            }
        }).map(new Function<String, String>() {
            @Override
            public String apply(String guid) throws Exception {
                return emitLocalSku(language, subject, skuId, guid);
            }
        })
                .repeatUntil(new BooleanSupplier() {
                    @Override
                    public boolean getAsBoolean() throws Exception {
                        // Repeats while any session's task is still queued, so one session may
                        // also work through tasks another session added.
                        return pendingTaskQueue.isEmpty();
                    }
                });
    }

    private ObservableSource<String> loadNextLocalSku(
            final SkuLoadSession session,
            String skuId,
            String language,
            PrioritizedSkuTask task) throws Exception {
        // Loads the polled feature type with the session's stored metadata map.
        return loadLocalSkuWithMap(task.guid, session.metadataByGuid, skuId, language).toObservable();
    }

    private String emitLocalSku(final String language,
                                final Subject<SkuGuidLanguage> subject,
                                final String key,
                                final String guid) throws Exception {
        // A block or a language change ends the session with CancellationException.
        if (isSkuDownloadBlocked() || isNotCurrentLanguage(language)) {
            Log.d(TAG, "ignore sku download, cancel download sku directly.");
            throw new CancellationException();
        }
        // The pair holds the feature type name and the session key, the values awaitSkuReady
        // compares against.
        subject.onNext(new SkuGuidLanguage(guid, key));
        return guid;
    }

    /**
     * Loads the local SKUs of the given feature type into the memory cache when they are ready.
     *
     * @return A Single that emits the given feature type when done.
     */
    private Single<String> loadLocalSkuWithMap(final String skuGuid, final Map<String, SkuMetadata> dbMap, final String skuId, final String language) {
        // Fetches the SKUs of the feature type, refreshes the cache, then puts each SKU that needs
        // no work into the memory cache. It emits the feature type whatever the per-SKU outcomes
        // were.
        return Single.just(skuGuid)
                .map(new Function<String, Collection<SkuMetadata>>() {

                    @Override
                    public Collection<SkuMetadata> apply(String type) throws Exception {
                        // Arguments go in by position, so getLocalSkusByType receives the feature
                        // type, the key and the feature type again.
                        return getLocalSkusByType(skuGuid, skuId, type);
                    }
                })
                .toObservable()
                .flatMap(new Function<Collection<SkuMetadata>, ObservableSource<SkuMetadata>>() {
                    @Override
                    public ObservableSource<SkuMetadata> apply(Collection<SkuMetadata> skuMetadataListCollection) throws Exception {
                        // No sorting and no ready marking during the refresh.
                        return fetchLocalSkuCollection(skuId, skuMetadataListCollection);
                    }
                })
                .map(checkSkuValidity(false, false))
                .flatMap(new Function<GenericSkuResult<SkuMetadata>, ObservableSource<GenericSkuResult<String>>>() {
                    @Override
                    public ObservableSource<GenericSkuResult<String>> apply(GenericSkuResult<SkuMetadata> result) throws Exception {
                        return checkLocalSkuReady(language, skuId, dbMap, result);
                    }
                }).toList()
                .map(new Function<List<GenericSkuResult<String>>, String>() {
                    @Override
                    public String apply(List<GenericSkuResult<String>> results) throws Exception {
                        // toList waits for every SKU result, and the results are then dropped.
                        return passGuid(skuGuid, results);
                    }
                });
    }

    private static Collection<SkuMetadata> getLocalSkusByType(
            String skuId, String language,
            String skuIdCacheKey) throws Exception {
        // The first argument is queried as the single id and the second as the language.
        Collection<SkuMetadata> skuMetadatas = SkuMetadataUtils.getSkuMetadataList(Collections.singleton(skuId), language);
        ConsultationModeUnit.log(TAG, "get local sku by type return skus " + skuMetadatas);
        return skuMetadatas;
    }

    private ObservableSource<SkuMetadata> fetchLocalSkuCollection(
            String language,
            Collection<SkuMetadata> skuMetadataListCollection) throws Exception {
        // Refreshes the cache of the given key without sorting or marking ready.
        return loadLocalSkus(
                skuMetadataListCollection, null, false, language);
    }

    // Only SKUs that need no download or parsing are put into the memory cache here.
    private ObservableSource<GenericSkuResult<String>> checkLocalSkuReady(
            final String language,
            final String key,
            final Map<String, SkuMetadata> dbMap,
            GenericSkuResult<SkuMetadata> localLookupResult)
            throws Exception {
        // Local-load failures become failed results; a block or a language change counts as a
        // failure too.
        if (!localLookupResult.isSuccess() || isSkuDownloadBlocked() || isNotCurrentLanguage(language)) {
            return Observable.just(
                    new GenericSkuResult<String>(localLookupResult.getError()));
        }

        final SkuMetadata metadata = localLookupResult.getValue();

        // The registry lock covers the whole check, so the cache state cannot change between the
        // tests and putLocalInfo.
        final Lock lock = skuCache.getLock();
        lock.lock();
        try {
            SkuCacheRegistry.TemplateSkuCache cache = skuCache.findCache(key);
            // Every branch except the last returns a "Template not ready" result, so only SKUs
            // with nothing to download or parse are cached during the local load.
            if (cache == null) {
                return Observable.just(new GenericSkuResult<String>(
                        new RuntimeException("Template not ready")));
            } else if (cache.isReady(metadata.getGuid())) {
                ConsultationModeUnit.log(TAG, "return  sku " + metadata.getGuid() + " is ready");
                return Observable.just(new GenericSkuResult<String>(metadata.getGuid()));
            } else if (cache.isDownloading(metadata.getGuid())) {
                ConsultationModeUnit.log(TAG, "is downloading id: " + metadata.getGuid());
                return Observable.just(new GenericSkuResult<String>(
                        new RuntimeException("Template not ready")));
            } else if (isSkuDownloaded(metadata, key)) {
                ConsultationModeUnit.log(TAG, "isJustUpdate id: " + metadata.getGuid());
                return
                        Observable.just(new GenericSkuResult<String>(new RuntimeException("Template not ready")));
            } else if (isSkuJustUpdateFromMap(metadata, dbMap, key)) {
                ConsultationModeUnit.log(TAG, "isJustDownload id: " + metadata.getGuid());
                return Observable.just(new GenericSkuResult<String>(
                        new RuntimeException("Template not ready")));
            } else if (needsDownloadFromMap(metadata, dbMap, key)) {
                ConsultationModeUnit.log(TAG, "isNeedDownloadAndProcess id: " + metadata.getGuid());
                return Observable.just(new GenericSkuResult<String>(
                        new RuntimeException("Template not ready")));
            } else {
                ConsultationModeUnit.log(TAG, "chainReportReady id: " + metadata.getGuid());
                // Only here does a SKU enter the memory cache during the local load.
                cache.putLocalInfo(buildSkuInfo(metadata, key));
                return Observable.just(new GenericSkuResult<String>(metadata.getGuid()));
            }
        } finally {
            lock.unlock();
        }
    }

    private static String passGuid(String skuGuid, List<GenericSkuResult<String>> results) throws Exception {
        // Returns the feature type and ignores the results.
        return skuGuid;
    }

    /**
     * Loads the local SKUs of a session for a panel of the given feature type. The local load
     * covers every feature type at once, so the type only goes into the log.
     */
    public Completable initLocalSku(String featureType, String sessionKey) {
        ConsultationModeUnit.log(TAG, "initLocalSku for " + featureType);
        // Runs the shared local load for the session key with the app's current language.
        return initLocalSkus(Collections.singleton(sessionKey), CountryParamHelper.getLanguage());
    }

    public boolean isLocalSkuLoaded() {
        // Reads the current state object, so it turns false again right after a reset.
        return localSkuState.get().loaded;
    }

    public static void resetLocalSkuState() {
        // Evicts the SKU caches kept by SkuMetadataUtils; localSkuState itself is not touched.
        SkuMetadataUtils.evictAllSkuCaches();
    }

    /**
     * background downloading block
     */
    public void allowGenericDownload() {
        Log.d(TAG, "allowDownloadGenericSku");
        // Clearing the flag lets initGenericSku start again; flows already cancelled stay
        // cancelled.
        genericDownloadBlocked.set(false);
    }

    public void blockGenericDownload() {
        // Only new generic flows are refused; a running flow goes on.
        Log.d(TAG, "blockDownloadGenericSku");
        genericDownloadBlocked.set(true);
    }

    public void allowSkuDownload() {
        Log.d(TAG, "allowDownloadSku");
        // Clearing the flag lets new downloads and local loads pass their checks again.
        downloadBlocked.set(false);
    }

    public void blockSkuDownload() {
        // New downloads and local loads are refused, and local loads in progress cancel at their
        // next per-SKU check.
        Log.d(TAG, "blockDownloadSku");
        downloadBlocked.set(true);
    }

    private boolean isSkuDownloadBlocked() {
        return downloadBlocked.get();
    }

    public Completable awaitSkuDownload() {
        // Completes once any running generic flow has ended and been cancelled, on the io pool.
        return cancelGenericDownloadFlow()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Cancels the generic flow and every queued SKU download at once, for a full wipe. Cancelled
     * tasks stay queued, so each still ends its subject with CancellationException.
     */
    public void cancelAllDownloads() {
        // A task that is already cancelled is not cancelled again.
        GenericDownloadTask task = genericDownloadTask.get();
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
        // The iterator is a snapshot; each queued task is flagged cancelled and stays in the queue
        // until the worker runs it.
        synchronized (queueLock) {
            for (Runnable queued : taskQueue) {
                ((SkuDownloadTask) queued).cancel();
            }
        }
        // Pending boosts are dropped too.
        highPriorityGuids.clear();
    }

    private Completable cancelGenericDownloadFlow() {
        // The completable is read now, not at subscription, so only the flow running at call time
        // is waited for.
        Completable completable = genericSkuCompletable.get();
        // concatArray waits for that flow to end before the cancel step runs.
        return Completable.concatArray(completable == null ? Completable.complete() : completable,
                Completable.fromRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // By the time the wait is over, completeGenericSku has usually cleared the
                        // task, and then there is nothing left to cancel.
                        GenericDownloadTask task = genericDownloadTask.get();
                        if (task == null || task.isCancelled()) {
                            return;
                        }
                        task.cancel();
                        releaseGuids(task.getGuids());
                        // Cancel queued tasks of the SKUs that belong to this flow.
                        cancelQueuedTasks(task.getGuids());
                    }

                    private void releaseGuids(Collection<String> ids) {
                        // The flow's GUIDs are passed to the registry preload.
                        skuCache.preloadGuids(ids);
                    }

                    private void cancelQueuedTasks(Collection<String> ids) {
                        // Drains under queueLock, cancels the flow's tasks and drops their pending
                        // boosts, then offers every task back so each cancelled task still ends
                        // its own subject.
                        synchronized (queueLock) {
                            Collection<Runnable> fullTasks = new ArrayList<>();
                            taskQueue.drainTo(fullTasks);
                            for (Runnable fullTask : fullTasks) {
                                SkuDownloadTask task = (SkuDownloadTask) fullTask;
                                SkuMetadata metadata = task.getMetadata();
                                if (ids.contains(metadata.getGuid())) {
                                    task.cancel();
                                    highPriorityGuids.remove(metadata.getGuid());
                                }
                            }
                            for (Runnable fullTask : fullTasks) {
                                taskQueue.offer(fullTask);
                            }
                        }
                    }
                })
        );
    }

    private SkuDownloadCallback createProgressCallback(String language) {
        // The reporter is used only when progress is enabled in the test config.
        return TestConfigHelper.getInstance().isProgressEnabled() ? new DownloadProgressReporter(language) : NO_OP_CALLBACK;
    }

    public static Application.ActivityLifecycleCallbacks getForegroundTracker() {
        return foregroundTracker;
    }

    static boolean isNotCurrentLanguage(CharSequence language) {
        // True when the language is not the app's current language. Example: a request made with
        // "en" after the app switched to "fr" → true, and the request cancels.
        return !TextUtils.equals(CountryParamHelper.getLanguage(), language);
    }

    public void setAllowedItems(String skuGuid, List<String> itemGuids) {
        // Replaces any list stored earlier for the SKU.
        allowedItems.put(skuGuid, itemGuids);
    }

    public List<String> getAllowedItems(String skuGuid) {
        // Missing and empty lists both come back as the empty list.
        List<String> itemGuids = allowedItems.get(skuGuid);
        return CollectionUtils.isEmpty(itemGuids) ? Collections.<String>emptyList() : itemGuids;
    }

    public void clearAllowedItems() {
        allowedItems.clear();
    }

    // True only when the SKU has a non-empty item list that does not contain the item.
    public boolean isItemNotAllowed(String skuGuid, String itemGuid) {
        // A SKU without a list allows every item. Example: list [a, b] → "c" is not allowed and
        // "a" is.
        List<String> itemGuids = allowedItems.get(skuGuid);
        return !CollectionUtils.isEmpty(itemGuids) && !itemGuids.contains(itemGuid);
    }

    /**
     * Resume sets the flag and pause clears it, so it tracks whether an activity is in the
     * foreground; the other lifecycle events are ignored.
     */
    static final class ForegroundTracker implements Application.ActivityLifecycleCallbacks {
        private boolean foreground;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            this.foreground = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            this.foreground = false;
        }

        boolean isInForeground() {
            return foreground;
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Progress hooks; release is a no-op unless a subclass overrides it.
     */
    private abstract static class SkuDownloadCallback {
        abstract void onGuidsPending(Collection<SkuMetadata> metadataCollection);

        abstract void onGuidCompleted(String guid);

        void release() {
        }
    }

    // Shows the download progress as a toast while the app is in the foreground.
    private final class DownloadProgressReporter extends SkuDownloadCallback {
        /**
         * Each completed count is pushed here and buffered into 100 ms batches.
         */
        private final PublishSubject<Integer> progressSubject = PublishSubject.create();
        private final Disposable progressDisposable;
        private final String language;
        /**
         * GUIDs counted as the total, built by onGuidsPending.
         */
        private Collection<String> pendingGuids;
        private final Collection<String> reportedGuids = new ArrayList<>();
        /**
         * Incremented under the object lock in onGuidCompleted.
         */
        private volatile int completedCount;

        private DownloadProgressReporter(String language) {
            this.language = language;
            // Empty batches are dropped, and the text is built from the last count of each batch
            // and shown on the main thread. Errors in the stream are ignored.
            progressDisposable = progressSubject.buffer(100L, 100L, TimeUnit.MILLISECONDS)
                    .filter(new Predicate<List<Integer>>() {
                        @Override
                        public boolean test(List<Integer> integers) throws Exception {
                            return hasAnyItems(integers);
                        }
                    })
                    .map(new Function<List<Integer>, CharSequence>() {
                        @Override
                        public CharSequence apply(List<Integer> integers) throws Exception {
                            return buildProgressText(integers);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<CharSequence>() {
                        @Override
                        public void accept(CharSequence text) throws Exception {
                            logProgress(text);
                        }
                    }, Functions.emptyConsumer());
        }

        @Override
        void release() {
            // Disposing stops the buffer timer and any toasts still pending.
            progressDisposable.dispose();
        }

        private boolean hasAnyItems(List<Integer> integers) throws Exception {
            return !CollectionUtils.isEmpty(integers);
        }

        private CharSequence buildProgressText(List<Integer> integers)
                throws Exception {
            synchronized (this) {
                // The last value of the batch is the newest count. Example: 3 completed of 5
                // pending → "Sku Downloads 3/5".
                int reported = integers.get(integers.size() - 1);
                StringBuilder out = new StringBuilder("Sku Downloads ");
                return Joiner.on("/").appendTo(out, reported, pendingGuids.size());
            }
        }

        private void logProgress(CharSequence progress) throws Exception {
            // Toasts appear only while an activity is resumed.
            if (SkuManager2.foregroundTracker.isInForeground()) {
                new ToastUtils.Builder()
                        .init()
                        .message(progress)
                        .show();
            }
        }

        @Override
        synchronized void onGuidsPending(Collection<SkuMetadata> metadataCollection) {
            // A null entry maps to the empty string.
            Collection<String> guids = Collections2.transform(metadataCollection, new com.google.common.base.Function<SkuMetadata, String>() {
                @Override
                public String apply(SkuMetadata metadata) {
                    return metadata != null ? metadata.getGuid() : "";
                }
            });
            SkuCacheRegistry.TemplateSkuCache syncState = skuCache.cacheFor(language);
            // The first batch sets the total to the GUIDs not already known to the key's cache.
            // Later batches add only GUIDs that are neither known nor already pending, so no GUID
            // is counted twice.
            if (CollectionUtils.isEmpty(pendingGuids)) {
                pendingGuids = ImmutableList.copyOf(Collections2.filter(guids, Predicates.not(Predicates.in(syncState.getGuids()))));
            } else {
                ImmutableList<String> ids = ImmutableList.copyOf(Collections2.filter(guids, Predicates.not(Predicates.or(
                        Predicates.in(syncState.getGuids()),
                        Predicates.in(pendingGuids)))));
                pendingGuids = ImmutableList.copyOf(Iterables.concat(pendingGuids, ids));
            }
        }

        @Override
        synchronized void onGuidCompleted(String guid) {
            // Each pending GUID is counted once, however many results arrive for it.
            if (pendingGuids.contains(guid)
                    && !reportedGuids.contains(guid)) {
                reportedGuids.add(guid);
                progressSubject.onNext(++completedCount);
            }
        }
    }

    /** Consultation brands pick the SKU language once, as the app's language setting. */
    public void setBrandFilter(SkuLocale brandFilter) {
        // Goes through setLanguageSetting, so only the first of setBrandFilter, setBrandStore or
        // setLanguageSetting takes effect.
        setLanguageSetting(brandFilter);
    }

    public void setBrandStore(SkuLocale brandStore) {
        // Same as setBrandFilter: a call after the language is already set is only logged.
        setLanguageSetting(brandStore);
    }

    /** Where downloaded SKU metadata is stored: the app's database, reached through its context. */
    public static android.content.Context getStore() {
        return AppContext.get();
    }
}

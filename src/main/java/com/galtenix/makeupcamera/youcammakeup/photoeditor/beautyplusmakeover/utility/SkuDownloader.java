/*
 * Downloads a set of SKUs by guid, then their series logos, and reports the outcome through a
 * ListenableFuture that succeeds only when every requested guid came back as a success. The base
 * download asks SkuManager2 for skuGuids, while the subclasses change only where the result stream
 * comes from: high priority by guid, by metadata with a language, or in batches of 30. Every
 * variant feeds subscribeDownload, which counts progress on the main thread, checks that the
 * successes cover skuGuids, fetches logos, dismisses the dialog and settles resultFuture. Static
 * state holds mode flags: ignoreStatus is refreshed from preferences, and ListSkuDownloader and
 * BatchSkuDownloader each keep a current settings object plus an enabled flag. Those two are
 * changed by their session methods, which also update preferences and call
 * QuickLaunchSession.onSessionChanged.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.app.Activity;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.AppContext;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.quicklaunch.QuickLaunchDatabase;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.GenericSkuResult;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuRequestOptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.ProductItemInfoUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationLogoDownloader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.DebugLogger;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProgressDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerState;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorPickerUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.ColorRecordStore;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.PhotoChooser;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class SkuDownloader
{
    /**
     * Shared by all instances and written only by refreshIgnoreStatus, so it stays false until
     * that method runs. The local variable of the same name in
     * LanguageSkuDownloader.downloadWithCallback is separate from this field.
     */
    private static boolean ignoreStatus = false;
    /**
     * Filled by subscribeDownload with each requested guid that did not come back as a success,
     * just before the download fails.
     */
    private final Set<String> failedGuids = Sets.newHashSet();
    /**
     * A set, so duplicate guids in the constructor list collapse into one. Its size becomes the
     * progress dialog maximum and is compared with the success count. LanguageSkuDownloader starts
     * with it empty and fills it from metadata.
     */
    protected Set<String> skuGuids = Sets.newHashSet();
    /**
     * Settled by subscribeDownload with null on success or with the error otherwise. Every
     * download override returns it before the work finishes.
     */
    protected final SettableFuture<Void> resultFuture = SettableFuture.create();
    protected final Activity activity;
    /**
     * Null unless download ran with withProgress true, so each use checks for null first.
     */
    private ProgressDialog progressDialog;
    /**
     * Incremented once per emitted result, failures included, so the dialog shows results received
     * rather than successes.
     */
    private int completedCount;

    /**
     * Used only by LanguageSkuDownloader, whose guids are added later from metadata.
     */
    private SkuDownloader(Activity activity)
    {
        this(activity, Collections.<String>emptyList());
    }

    private SkuDownloader(Activity activity, List<String> guids)
    {
        this.activity = activity;
        skuGuids.addAll(guids);
    }

    public static int getErrorStringRes(Throwable t)
    {
        // A default of 0 makes the two-argument overload fall back to network_not_available.
        return getErrorStringRes(t, 0);
    }

    public static int getErrorStringRes(Throwable t, final int defaultRes)
    {
        // Three template exceptions get their own messages. Anything else, including a null
        // throwable (instanceof is false for null), gets defaultRes, or network_not_available when
        // defaultRes is 0. Example: an IOException with default 0 gives network_not_available.
        if (t instanceof YMKNetworkAPI.TemplateNotFoundException) {
            return R.string.common_error_item_does_not_exist;
        } else if (t instanceof YMKNetworkAPI.TemplateNotSupportException) {
            return R.string.Message_Dialog_update_app_to_try;
        } else if (t instanceof YMKNetworkAPI.TemplateOutOfDateException) {
            return R.string.Message_Dialog_link_out_of_date;
        } else if (defaultRes == 0) {
            return R.string.network_not_available;
        } else {
            return defaultRes;
        }
    }

    protected void showProgressDialog()
    {
        // Must run before subscribeDownload so the dialog exists when the first result arrives on
        // the main thread.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMax(skuGuids.size());
        progressDialog.show();
    }

    public ListenableFuture<Void> download(boolean withProgress) {
        // Uses the empty listener, so no start or finish callbacks reach the caller.
        return download(withProgress, ConsultationModeUnit.ModeListener.EMPTY);
    }

    public ListenableFuture<Void> download(boolean withProgress, ConsultationModeUnit.ModeListener callback)
    {
        // The dialog is created before the stream is subscribed. The returned future completes
        // later, on the main thread.
        if (withProgress) {
            showProgressDialog();
        }
        subscribeDownload(SkuManager2.getInstance().downloadSkus(skuGuids), callback);
        return resultFuture;
    }

    void subscribeDownload(io.reactivex.Observable<GenericSkuResult<String>> skuDownloader, final ConsultationModeUnit.ModeListener callback)
    {
        // Results are handled on the main thread, so the counter and dialog updates run there.
        // toList waits for the whole stream before any success check is made.
        skuDownloader.observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<GenericSkuResult<String>>()
        {
            @Override
            public void accept(GenericSkuResult<String> result) throws Exception
            {
                // onStart runs for every emitted result, so a listener sees it once per guid
                // rather than once per download.
                callback.onStart();
                completedCount += 1;
                if (progressDialog != null) {
                    progressDialog.setProgress(completedCount);
                }
            }
        }).toList().map(new Function<List<GenericSkuResult<String>>, Collection<String>>()
        {
            @Override
            public Collection<String> apply(List<GenericSkuResult<String>> resultList) throws Exception
            {
                // Only successful results contribute their guid. Failures are logged and then show
                // up as a size mismatch.
                final Collection<String> guids = new ArrayList<>();
                for (GenericSkuResult<String> result : resultList) {
                    if (result.isSuccess()) {
                        guids.add(result.getValue());
                    } else {
                        Log.d("SkuDownloader", "download sku failed", result.getError());
                        DebugLogger.log("SkuDownloader", "download sku failed", result.getError());
                    }
                }
                // Example: three guids are requested and two succeed. The missing one goes into
                // failedGuids and DownloadFailedException is thrown. That exception becomes the
                // stream error, which skips the logo step and reaches the error consumer.
                if (guids.size() != skuGuids.size()) {
                    failedGuids.addAll(Collections2.filter(skuGuids, new Predicate<String>()
                    {
                        @Override
                        public boolean apply(String guid)
                        {
                            return !guids.contains(guid);
                        }
                    }));
                    throw new YMKNetworkAPI.DownloadFailedException();
                }
                return guids;
            }
        }).flatMap(new Function<Collection<String>, io.reactivex.SingleSource<Collection<String>>>()
        {
            @Override
            public io.reactivex.SingleSource<Collection<String>> apply(final Collection<String> guids) throws Exception
            {
                DebugLogger.log("SkuDownloader", "download sku success");
                Collection<SkuMetadata> metadataList = new ArrayList();
                // Reads each guid's metadata from the SKU cache, which the download step has just
                // populated.
                for (String guid : guids) {
                    metadataList.add(SkuManager2.getSkuCacheFor(SkuUnit2.getMetadataKey(guid)).getSkuMetadata(guid));
                }

                // Series logos come from the consultation source when consultation mode is enabled
                return (QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled()
                        ? ConsultationLogoDownloader.downloadSeriesLogos(metadataList)
                        : ProductItemInfoUnit.downloadSkuSeriesLogos(metadataList)).doOnComplete(new Action()
                {
                    // Only logs. Completion then moves on through andThen.
                    @Override
                    public void run() throws Exception
                    {
                        Log.d("SkuDownloader", "finished download sku series logo");
                        DebugLogger.log("SkuDownloader", "finished download sku series logo");
                    }
                }).doOnError(new Consumer<Throwable>()
                {
                    // Only logs. The error still propagates, so a logo failure also fails
                    // resultFuture.
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        DebugLogger.log("SkuDownloader", "failed download sku series logo", throwable);
                    }
                }).andThen(io.reactivex.Single.fromCallable(new Callable<Collection<String>>()
                {
                    // Re-emits the same guids once the logo Completable finishes, turning it back
                    // into a Single for the subscriber.
                    @Override
                    public Collection<String> call() throws Exception
                    {
                        return guids;
                    }
                }));
            }
        }).doFinally(new Action()
        {
            @Override
            public void run() throws Exception
            {
                // doFinally runs after success, after error and on disposal, so the listener
                // always gets onFinish. The dialog is dismissed only while it is still showing and
                // the activity passes the access check.
                callback.onFinish();
                if (progressDialog != null && progressDialog.isShowing() && AccessChecker.forActivity(activity).pass()) {
                    progressDialog.dismiss();
                }
            }
        }).subscribe(new Consumer<Collection<String>>()
        {
            @Override
            public void accept(Collection<String> result) throws Exception
            {
                DebugLogger.log("SkuDownloader", "download sku and logo finish");
                // The future carries Void, so success is signalled with null.
                resultFuture.set(null);
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Exception
            {
                DebugLogger.log("SkuDownloader", "download sku and logo failed", throwable);
                resultFuture.setException(throwable);
            }
        });
    }

    public static void refreshIgnoreStatus()
    {
        // True when console mode or brand mode is set in preferences. It must be called again
        // after those preferences change for isIgnoreStatus to reflect them.
        ignoreStatus = QuickLaunchPreferenceHelper.isConsoleMode() || QuickLaunchPreferenceHelper.isBrandMode();
    }

    public static boolean isIgnoreStatus()
    {
        return ignoreStatus;
    }

    /**
     * Downloads its guids by id at high priority with the flag option set. Its statics hold one
     * console session at a time: the enabled flag plus the ColorSettings its getters read.
     */
    public static final class ListSkuDownloader extends SkuDownloader
    {
        /**
         * Volatile because startSession writes it on an io thread while other threads read it.
         */
        private static volatile boolean enabled = false;
        private static ColorSettings current = ColorSettings.DEFAULT;

        public ListSkuDownloader(Activity activity, List<String> guids)
        {
            super(activity, guids);
        }

        @Override
        public ListenableFuture<Void> download(boolean withProgress, ConsultationModeUnit.ModeListener callback)
        {
            if (withProgress) {
                showProgressDialog();
            }
            // Differs from the base download only in the source stream, which is
            // downloadSkusByGuids with HIGH priority and the flag option set.
            subscribeDownload(SkuManager2.getInstance().downloadSkusByGuids(skuGuids, new SkuRequestOptions.SkuRequestOptionsBuilder().setPriority(NetworkTaskManager.TaskPriority.HIGH).setFlag(true).build()), callback);
            return resultFuture;
        }

        public static io.reactivex.Completable startSessionAsync(final ColorSettings settings)
        {
            // Runs startSession on the io scheduler because startSession blocks until the domain
            // is initialised.
            return io.reactivex.Completable.fromRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    SkuDownloader.ListSkuDownloader.startSession(settings);
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        private static void startSession(ColorSettings settings)
        {
            // Ends any previous console session first, so its color stores are cleared before the
            // new settings are stored. Listeners are notified only after initDomain has finished.
            exitSession();
            QuickLaunchPreferenceHelper.setConsoleMode(true);
            QuickLaunchPreferenceHelper.setStandardModeEnabled(false);
            current = settings;
            enabled = true;
            // Blocks the calling thread, which is why callers use startSessionAsync.
            FutureUtils.waitFor(YMKNetworkAPI.initDomain());
            QuickLaunchSession.onSessionChanged();
            PhotoChooser.reset();
        }

        public static boolean isEnabled()
        {
            return enabled;
        }

        public static void exitSession()
        {
            // Guarded by the console-mode preference, not by enabled. When console mode is off,
            // nothing changes, not even the color stores.
            if (QuickLaunchPreferenceHelper.isConsoleMode()) {
                enabled = false;
                current = ColorSettings.DEFAULT;
                QuickLaunchPreferenceHelper.setConsoleMode(false);
                QuickLaunchPreferenceHelper.setStandardModeEnabled(true);
                ColorRecordStore.getInstance().clear();
                ColorPickerState.getInstance().clear();
                QuickLaunchSession.onSessionChanged();
                PhotoChooser.reset();
            }
        }

        public static ColorPickerUnit.ConsoleEnv getConsoleEnv()
        {
            // Each getter reads current, which is DEFAULT when no session is running.
            return current.consoleEnv;
        }

        public static List<String> getIds()
        {
            return current.ids;
        }

        public static List<String> getExtraIds()
        {
            return current.extraIds;
        }

        public static String getName()
        {
            return current.name;
        }

        public static boolean isFlag() {
            return current.flag;
        }

        public static boolean hasName()
        {
            // False for DEFAULT, whose name is the empty string.
            return !TextUtils.isEmpty(current.name);
        }

        /**
         * Immutable snapshot of a console session's settings. The id lists are copied, so later
         * changes to the builder's lists do not affect it.
         */
        public static class ColorSettings
        {
            /**
             * Built from builder defaults: ConsoleEnv.NONE, empty ids, an empty name and flag
             * false.
             */
            static final ColorSettings DEFAULT = new Builder().build();
            final ColorPickerUnit.ConsoleEnv consoleEnv;
            final List<String> ids;
            final String name;
            final boolean flag;
            final List<String> extraIds;

            public ColorSettings(Builder builder)
            {
                consoleEnv = builder.consoleEnv;
                // ImmutableList.copyOf throws NullPointerException for a null list or null
                // elements, so setIds must not receive null.
                ids = ImmutableList.copyOf(builder.ids);
                name = builder.name;
                flag = builder.flag;
                // An empty extra list is replaced by the shared empty list instead of being
                // copied.
                if (!CollectionUtils.isEmpty(builder.extraIds)) {
                    extraIds = ImmutableList.copyOf(builder.extraIds);
                } else {
                    extraIds = Collections.emptyList();
                }
            }

            public static class Builder
            {
                /**
                 * Defaults keep every list and string non-null when a setter is never called.
                 */
                ColorPickerUnit.ConsoleEnv consoleEnv = ColorPickerUnit.ConsoleEnv.NONE;
                List<String> ids = Collections.emptyList();
                String name = "";
                boolean flag;
                List<String> extraIds = Collections.emptyList();

                public Builder setConsoleEnv(ColorPickerUnit.ConsoleEnv env)
                {
                    this.consoleEnv = env;
                    return this;
                }

                public Builder setIds(List<String> ids) {
                    this.ids = ids;
                    return this;
                }

                public Builder setName(String name)
                {
                    this.name = name;
                    return this;
                }

                public Builder setFlag(boolean flag)
                {
                    this.flag = flag;
                    return this;
                }

                public Builder setExtraIds(List<String> extraIds)
                {
                    this.extraIds = extraIds;
                    return this;
                }

                public ColorSettings build()
                {
                    return new ColorSettings(this);
                }
            }
        }
    }

    /**
     * Takes metadata instead of guids. download fills skuGuids from that metadata, then downloads
     * it at low priority in the given language. withProgress is not used, so no dialog is shown.
     */
    public static class LanguageSkuDownloader extends SkuDownloader
    {
        private final String language;
        private final Collection<SkuMetadata> metadata;

        public LanguageSkuDownloader(Activity activity, String language, Collection<SkuMetadata> metadata) {
            super(activity);
            this.language = language;
            this.metadata = metadata;
        }

        @Override
        public ListenableFuture<Void> download(boolean withProgress, final ConsultationModeUnit.ModeListener callback) {
            // The trace section is closed in doFinally once the Single has delivered on the main
            // thread.
            final TraceHelper.Section traceSection = TraceHelper.begin("SkuDownloader", "downloadSku with language " + this.language);
            DebugLogger.log("SkuDownloader", "downloadSku with language " + this.language);
            // The map runs on the subscribing thread and fills skuGuids before
            // downloadWithCallback runs. That order matters because subscribeDownload compares the
            // success count with skuGuids.
            io.reactivex.Single.just(this.metadata).map(new Function<Collection<SkuMetadata>, Collection<SkuMetadata>>() {
                @Override
                public Collection<SkuMetadata> apply(Collection<SkuMetadata> metadataList) throws Exception {
                    // Collections2.transform is a lazy view, so addAll calls getGuid once per
                    // element as it iterates.
                    LanguageSkuDownloader.this.skuGuids.addAll(Collections2.transform(metadataList, new com.google.common.base.Function<SkuMetadata, String>() {
                        @Override
                        public String apply(SkuMetadata metadata) {
                            return metadata.getGuid();
                        }
                    }));
                    return metadataList;
                }
            }).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
                @Override
                public void run() throws Exception {
                    traceSection.close();
                }
            }).subscribe((Consumer) new Consumer<Collection<SkuMetadata>>() {
                @Override
                public void accept(Collection<SkuMetadata> metaList) throws Exception {
                    LanguageSkuDownloader.this.downloadWithCallback(callback, metaList);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    resultFuture.setException(throwable);
                }
            });
            // Returned at once, while the download is still running.
            return this.resultFuture;
        }

        private void downloadWithCallback(ConsultationModeUnit.ModeListener callback, Collection<SkuMetadata> metadataList) throws Exception {
            boolean ignoreStatus = false;
            // The status is ignored only when consultation is enabled, the server is a test server
            // and consultation mode is not activated.
            if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled() && YMKNetworkAPI.isTestServer() && !ConsultationModeUnit.isActivated()) {
                ignoreStatus = true;
            }
            DebugLogger.log("SkuDownloader", "start download sku, ignoreStatus=" + ignoreStatus + ", consultation enable=" + QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled() + ", isTestServer=" + YMKNetworkAPI.isTestServer() + ", isActivate=" + ConsultationModeUnit.isActivated());
            // Same completion path as the other variants, but with LOW priority and this
            // downloader's language in the request options.
            subscribeDownload(SkuManager2.getInstance().downloadSkuMetadataWith(metadataList, new SkuRequestOptions.SkuRequestOptionsBuilder().setPriority(NetworkTaskManager.TaskPriority.LOW).setIgnoreStatus(ignoreStatus).setLanguage(this.language).build(), true), callback);
        }
    }

    /**
     * Splits its guids into batches and downloads each by id at high priority. Its statics hold
     * one brand session at a time.
     */
    public static class BatchSkuDownloader extends SkuDownloader
    {
        private static volatile boolean enabled = false;
        private static BrandInfo current = BrandInfo.DEFAULT;

        public BatchSkuDownloader(Activity activity, Collection<String> guids)
        {
            // ImmutableList.copyOf rejects null guids before they reach the set.
            super(activity, ImmutableList.copyOf(guids));
        }

        @Override
        public ListenableFuture<Void> download(boolean withProgress, ConsultationModeUnit.ModeListener callback)
        {
            if (withProgress) {
                showProgressDialog();
            }
            // Guids are requested in batches of 30
            subscribeDownload(io.reactivex.Observable.fromIterable(Lists.partition(ImmutableList.copyOf(skuGuids), 30)).concatMap(downloadBatch()), callback);
            return resultFuture;
        }

        /**
         * concatMap subscribes to one batch at a time, so each batch is requested only after the
         * previous one completes, and all results merge into one stream. Example: 65 guids give
         * batches of 30, 30 and 5. Set iteration order decides which guids share a batch.
         */
        private static Function<List<String>, io.reactivex.ObservableSource<? extends GenericSkuResult<String>>> downloadBatch()
        {
            return new Function<List<String>, io.reactivex.ObservableSource<? extends GenericSkuResult<String>>>()
            {
                @Override
                public io.reactivex.ObservableSource<? extends GenericSkuResult<String>> apply(List<String> batch)
                        throws Exception
                {
                    return SkuManager2.getInstance().downloadSkusByGuids(batch, new SkuRequestOptions.SkuRequestOptionsBuilder().setPriority(NetworkTaskManager.TaskPriority.HIGH).setFlag(true).build());
                }
            };
        }

        public static io.reactivex.Completable enterSessionAsync(final BrandInfo brandInfo)
        {
            // Runs enterSession on the io scheduler because it blocks until the domain is
            // initialised.
            return io.reactivex.Completable.fromRunnable(new Runnable()
            {
                @Override
                public void run()
                {
                    SkuDownloader.BatchSkuDownloader.enterSession(brandInfo);
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        private static void enterSession(BrandInfo brandInfo)
        {
            // Exits any previous brand session first, clearing the database stored under the old
            // code. Unlike the console session, this does not reset PhotoChooser.
            exitSession();
            QuickLaunchPreferenceHelper.setBrandMode(true);
            QuickLaunchPreferenceHelper.setBrandCode(brandInfo.brandCode);
            current = brandInfo;
            enabled = true;
            // Blocks the calling thread until the domain future completes.
            FutureUtils.waitFor(YMKNetworkAPI.initDomain());
            QuickLaunchSession.onSessionChanged();
        }

        public static boolean isEnabled()
        {
            return enabled;
        }

        public static void exitSession() {
            // Guarded by the brand-mode preference, not by enabled. The stored brand code is read
            // before it is reset, so its QuickLaunchDatabase data can be cleared. An empty code
            // skips that step, and requireNonNull throws if no context is available.
            if (QuickLaunchPreferenceHelper.isBrandMode()) {
                String oldId = QuickLaunchPreferenceHelper.getBrandCode();
                if (!TextUtils.isEmpty(oldId)) {
                    QuickLaunchDatabase.clear(Objects.requireNonNull(AppContext.getContext()), oldId);
                }
                current = BrandInfo.DEFAULT;
                enabled = false;
                QuickLaunchPreferenceHelper.setBrandCode("");
                QuickLaunchPreferenceHelper.setBrandMode(false);
                QuickLaunchSession.onSessionChanged();
            }
        }

        public static BrandInfo getCurrentBrandInfo()
        {
            // Returns DEFAULT, with all fields empty, when no brand session is active.
            return current;
        }

        /**
         * Immutable brand identity. brandCode is written to preferences on entry and keys the
         * database cleared on exit.
         */
        public static class BrandInfo
        {

            public final String brandId;
            public final String brandName;
            public final String brandCode;

            static final BrandInfo DEFAULT = new Builder().build();

            public BrandInfo(Builder builder)
            {
                brandId = builder.brandId;
                brandName = builder.brandName;
                brandCode = builder.brandCode;
            }

            public static class Builder
            {
                /**
                 * Empty-string defaults mean DEFAULT has an empty code, which exitSession treats
                 * as nothing to clear.
                 */
                String brandId = "";
                String brandName = "";
                String brandCode = "";

                public Builder setBrandId(String brandId)
                {
                    this.brandId = brandId;
                    return this;
                }

                public Builder setBrandName(String brandName)
                {
                    this.brandName = brandName;
                    return this;
                }

                public Builder setBrandCode(String brandCode) {
                    this.brandCode = brandCode;
                    return this;
                }

                public BrandInfo build()
                {
                    return new BrandInfo(this);
                }
            }
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.text.TextUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProgressDialog;
import com.pf.common.annotation.Keep;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

public class ConsultationModeUnit {
    private static volatile int sessionCount = 1;
    // cleared once a download run has finished, successfully or not
    private static boolean downloadInProgress;
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static CameraMode cameraMode = CameraMode.DEFAULT;

    public enum CameraMode {
        DEFAULT,
        SHADE_FINDER
    }

    public enum Server {
        PRODUCTION("production") {
            @Override
            public ListenableFuture<String> activate(boolean activate) {
                // The preview mode is set from this constant's own isTestBed, so it is always
                // false for production.
                setPreviewMode(isTestBed());
                // production is always activated
                return super.activate(true);
            }

            @Override
            public boolean isTestBed() {
                return false;
            }

            @Override
            public boolean isTestBedNetwork() {
                return false;
            }
        },
        TEST_BED("testbed") {
            @Override
            public ListenableFuture<String> activate(boolean activate) {
                setPreviewMode(isTestBed());
                return super.activate(activate);
            }

            @Override
            public boolean isTestBed() {
                return true;
            }

            @Override
            public boolean isTestBedNetwork() {
                return true;
            }
        },
        NONE("") {
            @Override
            public ListenableFuture<String> activate(boolean activate) {
                // NONE does not override isTestBed, so the preview mode follows
                // YMKNetworkAPI.isTestBed().
                setPreviewMode(isTestBed());
                return super.activate(activate);
            }
        },
        ;

        final String name;

        private Server(final String name) {
            this.name = name;
        }

        /**
         * A name with no match, including null, falls back to NONE. The empty string matches NONE
         * directly.
         */
        public static Server fromName(String name) {
            for (Server v : values()) {
                if (v.name.equals(name)) {
                    return v;
                }
            }
            return NONE;
        }

        public ListenableFuture<String> activate(boolean activate) {
            logTest("Test_Log", "set up server to " + this.name + " activate is " + activate);
            setActivated(activate);
            return YMKNetworkAPI.initDomain();
        }

        public boolean isTestBed() {
            return YMKNetworkAPI.isTestBed();
        }

        public boolean isTestBedNetwork() {
            return YMKNetworkAPI.isTestBed();
        }
    }

    public static final class ConsultationConfig {
        private final boolean allowTrial;
        private final boolean analyticsEnabled;
        private final boolean testBed;
        private final boolean debug;

        public static final class Builder {
            private boolean allowTrial;
            private boolean analyticsEnabled;
            private boolean testBed;
            private boolean debug;

            public Builder setAllowTrial(boolean allowTrial) {
                this.allowTrial = allowTrial;
                return this;
            }

            public Builder setAnalyticsEnabled(boolean analyticsEnabled) {
                this.analyticsEnabled = analyticsEnabled;
                return this;
            }

            public Builder setTestBed(boolean testBed) {
                this.testBed = testBed;
                return this;
            }

            public Builder setDebug(boolean debug) {
                this.debug = debug;
                return this;
            }

            public ConsultationConfig build() {
                return new ConsultationConfig(this);
            }
        }

        private ConsultationConfig(Builder builder) {
            this.allowTrial = builder.allowTrial;
            this.analyticsEnabled = builder.analyticsEnabled;
            this.testBed = builder.testBed;
            this.debug = builder.debug;
        }

        private boolean isAllowTrial() {
            return allowTrial;
        }

        private boolean isAnalyticsEnabled() {
            return analyticsEnabled;
        }

        /**
         * A config only ever selects TEST_BED or PRODUCTION, never NONE.
         */
        private Server getServer() {
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean isDebug() {
            return debug;
        }
    }

    private static final class ConsultationItems {
        private final int count;
        private final List<CompletableSource> items;

        /**
         * The count is the sum over all sources, so it may be larger than the number of items.
         * Items must not be null.
         */
        private ConsultationItems(int count, List<CompletableSource> items) {
            this.count = count;
            this.items = Objects.requireNonNull(items);
        }
    }

    public interface ModeListener {
        void onStart();
        void onFinish();

        ModeListener EMPTY = new ModeListener() {
            @Override
            public void onStart() {}

            @Override
            public void onFinish() {}
        };
    }

    private static final class BrandEntry {
        private final String id;
        private final long timeStamp;

        private BrandEntry(String brandId, long time) {
            this.id = brandId;
            this.timeStamp = time;
        }
    }

    private static final class SkuDownloadTask {
        private final SkuDownloader brandSkuTask = new SkuDownloader();
        private final LookDownloader collageTask = new LookDownloader();
        private final ModeListener progressListenerImpl = new ModeListener() {
            private int counter;

            @Override
            public void onStart() {
                // Counts every task start. Since setMax received the total from mapCounts, the bar
                // reaches its maximum once every counted item has started.
                counter++;
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        reportProgress();
                    }
                });
            }

            private void reportProgress() {
                SkuDownloadTask.this.progressDialog.setProgress(counter);
            }

            @Override
            public void onFinish() {}
        };
        private final Activity activity;
        private final ProgressDialog progressDialog;
        private final boolean checkForUpdate;

        private SkuDownloadTask(Activity activity, ProgressDialog progressDialog, boolean checkForUpdate) {
            // Both are required: the activity is used to post to the UI thread and to download
            // SKUs and looks, and the dialog shows progress.
            this.activity = Objects.requireNonNull(activity);
            this.progressDialog = Objects.requireNonNull(progressDialog);
            this.checkForUpdate = checkForUpdate;
        }

        private Completable downloadAll() {
            return Observable.fromCallable((Callable<Boolean>) () -> checkConsultationEnabled())
                    .b(new Function() {

                        @Override
                        public Object apply(Object e) throws Exception {
                            return check((Boolean) e);
                        }

                        public CompletableSource check(Boolean setting) {
                            // When consultation is disabled, nothing is downloaded and no
                            // preferences are touched.
                            if (!setting) {
                                logTest("Test_Log", "consultation didn't enable abort downloadSkuAndCustomerLogos");
                                return Completable.complete();
                            }

                            logTest("Test_Log", "need check update before download " + checkForUpdate);
                            final String primaryId = getPrimaryId();
                            final String language = getLanguage();
                            // The brand filter is set only when both the primary id and the
                            // language are non-empty; otherwise the current filter stays as it is.
                            if (!TextUtils.isEmpty(primaryId) && !TextUtils.isEmpty(language)) {
                                SkuManager2.getInstance().setBrandFilter(SkuMetadataUtils.createBrandFilter(primaryId, language));
                            }

                            return checkForUpdate ? refreshBrandSettingThenDownloadOthers() : downloadOthers(false);
                        }

                        private CompletableSource refreshBrandSettingThenDownloadOthers() {
                            return checkBrandSetting().flatMapCompletable(new Function<Boolean, CompletableSource>() {
                                @Override
                                public CompletableSource apply(Boolean updated) throws Exception {
                                    return onSettingChecked(updated);
                                }
                            });
                        }

                        private CompletableSource onSettingChecked(Boolean updated) throws Exception {
                            logTest("Test_Log", "finish check setting, sku and collage for update, start download sku and others");
                            return downloadOthers(updated.booleanValue());
                        }

                        // A run can skip downloading only when it is not forced and an earlier run
                        // was recorded as completed. In that case only the local SKU cache is
                        // refreshed.
                        private CompletableSource downloadOthers(boolean forceDownload) {
                            boolean downloadCompleted = QuickLaunchPreferenceHelper.QuickLaunchSettings.isDownloadCompleted();
                            if (!forceDownload && downloadCompleted) {
                                logTest("Test_Log", "no need to download, begin init sku local cache");
                                return SkuDownloader.refreshSkus();
                            }

                            // The completed flag is cleared before counting starts. A run that
                            // stops part way therefore leaves the flag unset, and the next run
                            // downloads again instead of trusting a partial set.
                            QuickLaunchPreferenceHelper.QuickLaunchSettings.setDownloadIncomplete();
                            logTest("Test_Log", "start get download counts");
                            return countDownloads();
                        }
                    }, true)
                    .b(() -> markDownloadFinished())
                    .e(() -> clearDownloadInProgress())
                    .subscribeOn(Schedulers.io());
        }

        private static Boolean checkConsultationEnabled() throws Exception {
            logTest("Test_Log", "downloadSkuAndCustomerLogos check consultation enabled");
            return QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled();
        }

        /**
         * This records both the completed flag and, on the first successful run only, the
         * first-download-done flag.
         */
        private static void markDownloadFinished() throws Exception {
            logTest("Test_Log", "download complete, set finish");
            QuickLaunchPreferenceHelper.QuickLaunchSettings.setDownloadCompleted();
            if (!QuickLaunchPreferenceHelper.QuickLaunchSettings.isFirstDownloadDone()) {
                QuickLaunchPreferenceHelper.QuickLaunchSettings.setFirstDownloadDone();
            }
        }

        private static void clearDownloadInProgress() throws Exception {
            ConsultationModeUnit.downloadInProgress = false;
        }

        private CompletableSource countDownloads() {
            return Single.zip(getCountSources(), getCountsMapper())
                    .observeOn(AndroidSchedulers.mainThread())
                    .e(items -> setTotalCount(items))
                    .observeOn(Schedulers.io())
                    .d(items -> deferDownloads(items));
        }

        private ConsultationItems setTotalCount(ConsultationItems consultationItems) throws Exception {
            logTest("Test_Log", "set total counts to progress dialog");
            progressDialog.setMax(consultationItems.count);
            return consultationItems;
        }

        private CompletableSource deferDownloads(ConsultationItems items) throws Exception {
            return Completable.defer((Callable<CompletableSource>) () -> runDownloads(items));
        }

        private CompletableSource runDownloads(ConsultationItems items) throws Exception {
            // The finish callback runs only after every kept task has completed.
            return Completable.concat(items.items).doOnComplete(() -> notifyDownloadsComplete());
        }

        private void notifyDownloadsComplete() throws Exception {
            logTest("Test_Log", "complete download completable");
            progressListenerImpl.onFinish();
        }

        private Single<Boolean> checkBrandSetting() {
            // Without a network the check reports no change. Whether anything downloads then
            // depends only on the stored completed flag.
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                logTest("Test_Log", "no network, skip brand setting checking");
                return Single.just(Boolean.valueOf(false));
            }

            return ConsultationModeUnit.startBrandCheck()
                    .b(ConsultationModeUnit.checkBrandUpdate())
                    .f(throwable -> onBrandCheckError(throwable))
                    .flatMap((Function<Boolean, SingleSource<? extends Boolean>>) changed -> onBrandSettingChecked(changed));
        }

        /**
         * Any failure while checking the brand is treated as "not changed". The run then carries
         * on with downloadOthers(false) instead of failing.
         */
        private static Boolean onBrandCheckError(Throwable throwable) throws Exception {
            return false;
        }

        private SingleSource onBrandSettingChecked(Boolean changed) throws Exception {
            logTest("Test_Log", "finish check brand setting for update");
            // A changed brand setting forces a full download, so the collage and SKU update checks
            // are skipped, and the flag is cleared so an interrupted run is redone.
            if (changed) {
                QuickLaunchPreferenceHelper.QuickLaunchSettings.setDownloadIncomplete();
                return Single.just(Boolean.valueOf(true));
            }
            logTest("Test_Log", "setting didn't change, start check collage and sku");
            return Single.zip(CollageTemplateDownloader.checkCollageUpdates(),
                    brandSkuTask.isSkuUpdateNeeded(),
                    ConsultationModeUnit.getSkuUpdateStatus(),
                    (collageUpdated, skuUpdated, isFinish) -> combineUpdateStatus(collageUpdated, skuUpdated, isFinish))
                    .a((Function) ((Function<Boolean, SingleSource>) downloadNeeded -> deleteIfUpdateNeeded(downloadNeeded)));
        }

        private static Boolean combineUpdateStatus(Boolean collageUpdated, Boolean skuUpdated, Boolean isFinish) throws Exception {
            logTest("Test_Log", "finish check sku and collage update status");
            // A download is needed if collages changed, SKUs changed, or the previous download
            // never finished. Only false, false, true gives false.
            return collageUpdated || skuUpdated || !isFinish;
        }

        private static SingleSource deleteIfUpdateNeeded(Boolean downloadNeeded) throws Exception {
            logTest("Test_Log", "finish check setting, sku and collage for update");
            // Old files are deleted before true is reported, so the forced download that follows
            // writes into a cleared store.
            if (downloadNeeded) {
                logTest("Test_Log", "need update sku ot collages, delete old files");
                return ConsultationModeUnit.deleteOldDownloads().b(Single.just(Boolean.valueOf(true)));
            }

            return Single.just(downloadNeeded);
        }

        private Function<Object[], ConsultationItems> getCountsMapper() {
            return new Function<Object[], ConsultationItems>() {
                @Override
                public ConsultationItems apply(Object[] integers) throws Exception {
                    return mapCounts(integers);
                }
            };
        }

        /**
         * Totals the per-source counts and keeps the download task at the same position for each
         * source whose count is above zero. For example, counts of 3, 0 and 2 give a total of 5
         * and keep the first and third tasks. The total becomes the progress dialog's maximum, and
         * each kept task advances the counter through onStart.
         */
        private ConsultationItems mapCounts(Object[] integers) throws Exception {
            List<CompletableSource> completableList = getDownloadTasks();
            List<CompletableSource> filtered = new ArrayList<>();
            int count = 0;
            int index = 0;
            // counts and download tasks share their order; keep only tasks with something to download
            for (Object o : integers) {
                Integer value = (Integer) o;
                count += value;
                if (value > 0) {
                    filtered.add(completableList.get(index));
                }
                index++;
            }
            logTest("Test_Log", "finish get download counts, total " + count);
            return new ConsultationItems(count, filtered);
        }

        private List<Single<Integer>> getCountSources() {
            // The order of these sources must match getDownloadTasks one for one, because
            // mapCounts pairs them by index. Adding, removing or reordering an entry here without
            // the same change there would start the wrong downloads.
            return ImmutableList.of(
                    brandSkuTask.getSkuCount(),
                    SettingDownloader.countSettings(),
                    WatermarkDownloader.countWatermark(),
                    SessionItemDownloader.countSessionItems(),
                    CollageTemplateDownloader.countCollages(),
                    ConsultationLookHowToUnit.countLookHowTos(),
                    ItemDownloader.countItems(),
                    CoBrandingLogoDownloader.countLogo(),
                    PromotionPageDownloader.getPageDownloadCount(),
                    CollageDownloader.countFilters(),
                    collageTask.getDownloadCount()
            );
        }

        private List<CompletableSource> getDownloadTasks() {
            // Keep this in the same order as getCountSources. mapCounts picks tasks by the index
            // of their count.
            return ImmutableList.of(
                    brandSkuTask.downloadSkus(activity, progressListenerImpl),
                    SettingDownloader.downloadSettings(progressListenerImpl),
                    WatermarkDownloader.downloadWatermark(progressListenerImpl),
                    SessionItemDownloader.downloadSessionItems(progressListenerImpl),
                    CollageTemplateDownloader.downloadCollagePage(progressListenerImpl),
                    ConsultationLookHowToUnit.downloadLookHowTos(progressListenerImpl),
                    ItemDownloader.downloadItems(progressListenerImpl),
                    CoBrandingLogoDownloader.downloadCoBrandingLogo(progressListenerImpl),
                    PromotionPageDownloader.downloadPromotionPage(progressListenerImpl),
                    CollageDownloader.downloadBrandSetting(progressListenerImpl),
                    collageTask.downloadLooks(activity, progressListenerImpl)
            );
        }

        private void runOnUi(Runnable runnable) {
            // If the access check fails, the runnable is not posted and that progress update is
            // lost. The counter has still been incremented, so the next update shows the correct
            // value.
            if (AccessChecker.of(activity).pass()) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    public static final class FixedTimer {
        /**
         * A start time of 0 means no session is running. Repeated start calls send only one
         * SessionClock event until stop resets the time.
         */
        public static void start() {
            if (SessionClock.getStartTime() == 0L) {
                SessionClock.setStartTime(System.currentTimeMillis());
                SessionClock.setStartNanoTime(System.nanoTime());
                SessionClock sessionClock = new SessionClock();
                sessionClock.send();
            }
        }

        public static void stop() {
            // An end event is sent only for a session that was started. Resetting both times to 0
            // lets the next start open a new session.
            if (SessionClock.getStartTime() > 0L) {
                SessionEndEvent sessionEndEvent = new SessionEndEvent();
                sessionEndEvent.send();
                SessionClock.setStartTime(0L);
                SessionClock.setStartNanoTime(0L);
            }
        }
    }

    @Keep
    public static final class TypedGuidList {
        private final String type;
        private final List<String> guidList;

        /**
         * The no-argument constructor gives an empty type and an empty list as defaults.
         */
        public TypedGuidList() {
            type = "";
            guidList = Collections.emptyList();
        }

        public String getType() {
            return type;
        }

        public List<String> getGuidList() {
            // Callers get a read-only view and cannot change the list.
            return Collections.unmodifiableList(guidList);
        }
    }

    private static final class BrandActivationFailedException extends RuntimeException {
        private BrandActivationFailedException(String message) {
            super(message);
        }

        private BrandActivationFailedException(Throwable cause) {
            super(getErrorMessage(), cause);
        }
    }

    @Keep
    public static final class ShadeFinderConfig {
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        private ShadeFinderConfig() {}
    }

    public static class LookButtonInfo {

        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;
        private final String promotionButtonThumbnail;
        private final String promotionButtonLink;

        LookButtonInfo(JSONObject jsonObject) {
            // optString returns an empty string for a missing key, so each field is an empty
            // string rather than null when its key is absent.
            this.guid = jsonObject.optString("guid");
            this.lookButtonType = jsonObject.optString("lookButtonType");
            this.lookButtonLink = jsonObject.optString("lookButtonLink");
            this.promotionButtonThumbnail = jsonObject.optString("promotionButtonThumbnail");
            this.promotionButtonLink = jsonObject.optString("promotionButtonLink");
        }

        public String getGuid() {
            return this.guid;
        }

        public String getLookButtonType() {
            return this.lookButtonType;
        }

        public String getLookButtonLink() {
            return this.lookButtonLink;
        }

        public String getPromotionButtonThumbnail() {
            return this.promotionButtonThumbnail;
        }

        public String getPromotionButtonLink() {
            return this.promotionButtonLink;
        }
    }

    public static class NoFaceIdleHelper {
        private boolean idle = false;
        /**
         * The timeout is read once, when the singleton is created, so later changes to the brand
         * setting do not reach this instance. A value of 0 disables the helper.
         */
        private final int timeoutSeconds = ConsultationModeUnit.getBrandSetting().getToleranceTime();
        private final Runnable timeoutRunnable;

        private NoFaceIdleHelper() {
            timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    onIdleTimeout();
                }
            };
        }

        /**
         * When the timeout fires, the session is ended and the helper returns to not idle, so it
         * can be started again.
         */
        private void onIdleTimeout() {
            FixedTimer.stop();
            idle = false;
        }

        private static final class InstanceHolder {
            private static final NoFaceIdleHelper INSTANCE = new NoFaceIdleHelper();
        }

        public static NoFaceIdleHelper getInstance() {
            return InstanceHolder.INSTANCE;
        }

        public boolean isIdle() {
            return idle;
        }

        /**
         * This is false while a timeout is already pending, so callers do not restart a running
         * timer through this check.
         */
        public boolean isEnabled() {
            return timeoutSeconds != 0 && !isIdle();
        }

        /**
         * Starts a timer that stops the session once the timeout passes without a face.
         */
        public void start() {
            new ToastUtils.Builder().text("NoFaceIdleHelper.start()").shortDuration().build().show();
            // Removing any pending timeout first keeps at most one callback queued. The delay is
            // in seconds; for example, 30 gives 30000 ms.
            stop();
            idle = true;
            Globals.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(timeoutSeconds));
        }

        /**
         * Cancels the pending timeout.
         */
        public void stop() {
            idle = false;
            Globals.removeCallbacks(timeoutRunnable);
        }
    }

    private static final class CollageItem {
        private final String guid;
        private final String itemType;

        private CollageItem(JSONObject jsonObject) {
            this.guid = jsonObject.optString("guid");
            this.itemType = jsonObject.optString("itemType");
        }

        private boolean isCollage() {
            // The match is exact and case-sensitive. A missing itemType becomes an empty string
            // and is never treated as a collage.
            return TextUtils.equals("Collages", itemType);
        }
    }

}

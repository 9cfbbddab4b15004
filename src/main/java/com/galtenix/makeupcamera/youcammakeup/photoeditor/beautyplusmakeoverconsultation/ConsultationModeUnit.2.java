package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import com.cyberlink.beautycircle.model.FileMetadata;
import com.cyberlink.beautycircle.model.network.NetworkFile;
import com.cyberlink.beautycircle.model.network.NetworkMisc;
import com.cyberlink.uma.UMAUniqueID;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.EventHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.RequestBuilderHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ConsultationModeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.FileDownloader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheProviders;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupItemTreeManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.CacheRequestBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.FileUploadRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProgressDialog;
import com.pf.common.AppContext;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ToastUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.CompletableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

import w.dialogs.AlertDialog;

public class ConsultationModeUnit {

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Status is checked before the error message. For OK or EXPIRED, the expiry and unblock are
     * persisted, and then the error check may still throw. saveActivation is reached only when
     * both checks pass.
     */
    private static Single<BrandActivationResponse> checkBrandActivation(Single<BrandActivationResponse> brandActivationRequest) {
        return brandActivationRequest.map(new Function<BrandActivationResponse, BrandActivationResponse>() {
            public BrandActivationResponse check(BrandActivationResponse _response) {
                ConsultationModeUnit.logDebug("Test_Log", "finish request brand activation, start check activation status");
                checkActivationStatus(_response);

                ConsultationModeUnit.logDebug("Test_Log", "finish request brand activation, start check activation error message");
                checkActivationError(_response);

                ConsultationModeUnit.logDebug("Test_Log", "finish request brand activation success");
                return _response;
            }

            @Override
            public BrandActivationResponse apply(BrandActivationResponse obj) throws Exception {
                return check(obj);
            }

            private void checkActivationStatus(BrandActivationResponse _response) {
                // OK and EXPIRED store the expiry and clear blocking. NOTFOUND, EXCEEDLIMITATION
                // and NOTALLOWED set blocking. Any other status fails the chain with
                // StatusErrorException, and no preference is changed.
                switch (_response.getStatus()) {
                    case OK:
                    case EXPIRED:
                        long expiredDate = _response.getExpiredDate();
                        ConsultationModeUnit.logDebug("Test_Log", "setExpiredDate:" + expiredDate);
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredDate(expiredDate);

                        ConsultationModeUnit.logDebug("Test_Log", "setBlockingActivation:false");
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setBlockingActivation(false);
                        break;
                    case NOTFOUND:
                    case EXCEEDLIMITATION:
                    case NOTALLOWED:
                        ConsultationModeUnit.logDebug("Test_Log", "setBlockingActivation:true");
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setBlockingActivation(true);
                        break;
                    default:
                        throw new YMKNetworkAPI.StatusErrorException();
                }
            }

            private void checkActivationError(BrandActivationResponse _response) {
                String message = BrandActivationResponse.getErrorMessage(_response.getStatus(), _response.getExpiredDate(), _response.getDetail());
                // Any non-empty message fails the chain, even after the preferences above were
                // already written.
                if (!TextUtils.isEmpty(message)) {
                    throw new BrandActivationFailedException(message);
                }
            }

        }).map(response -> {
            return saveActivation(response);
        });
    }

    /**
     * Marks the app activated only after the status and error checks above have passed.
     */
    private static BrandActivationResponse saveActivation(BrandActivationResponse _response) throws Exception {
        setActivated(true);
        logDebug("Test_Log", "finish request brand activation success, complete save activate data");
        return _response;
    }

    private static final class BrandActivationFailedException extends RuntimeException {
        private BrandActivationFailedException(String errorMessage) {
            super(errorMessage);
        }
        /**
         * Uses the generic activation error text and keeps the cause.
         */
        private BrandActivationFailedException(Throwable cause) {
            super(getActivationErrorMessage(), cause);
        }
    }

    private static volatile int migration = 1;

    public static Completable downloadConsultationData(Activity _activity, ProgressDialog _progressDialog, boolean needUpdateSkuSuggestion) {
        return new SkuDownloadTask(_activity, _progressDialog, needUpdateSkuSuggestion).downloadAll();
    }

    private static Completable buildCacheRequest() {

        return new CacheRequestBuilder()
                .setStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .toCompletable();
    }

    /**
     * fromCallable defers the preference read until subscription, so the value is current when the
     * chain runs, not when it is built.
     */
    private static SingleSource<Boolean> checkLastDownloadStatus() {
        return Single.fromCallable((Callable<Boolean>) () -> readLastDownloadStatus());

    }

    private static Boolean readLastDownloadStatus() throws Exception {
        logDebug("Test_Log", "start check last download status");
        Boolean result = QuickLaunchPreferenceHelper.ConsultationPrefs.getLastDownloadStatus();
        return result;
    }
    
    private static final List<BrandSetting> pendingCallbacks = new ArrayList<>();

    private static boolean downloadInProgress;

    private static Single<Boolean> checkBrandSettingUpdate() {

        logDebug("Test_Log", "start check brand setting for update");

        String brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();

        if (!TextUtils.isEmpty(brandId)) {

            logDebug("Test_Log", "start getBrandSettingsTaskBuilder");

            return RequestBuilderHelper
                    .requestBrandInfo(brandId)
                    .build(NetworkSchedulers.get(), Schedulers.io())
                    .map(new Function<ConsultationModeResponse, Pair<Boolean, ConsultationModeResponse>>() {
                        public Pair<Boolean, ConsultationModeResponse> compareBrandSettings(ConsultationModeResponse brandResponse) {
                            ConsultationModeUnit.logDebug("Test_Log", "finish getBrandSettingsTaskBuilder");
                            List<BrandSetting> brandSettings = brandResponse.getConsultationModeUnits();
                            if (!CollectionUtils.isEmpty(brandSettings)) {
                                // Only the first unit's timestamp is compared. The result is also
                                // stored in the static field as a side effect. Downstream code
                                // only reads it from the returned pair.
                                ConsultationModeUnit.downloadInProgress = isStale(brandSettings.get(0).getTimestamp());
                                ConsultationModeUnit.logDebug("Test_Log", "finish check brand setting update , need update " + String.valueOf(ConsultationModeUnit.downloadInProgress));
                                return Pair.create(ConsultationModeUnit.downloadInProgress, brandResponse);
                            }
                            ConsultationModeUnit.logDebug("Test_Log", "finish check brand setting update , need update false");
                            // An empty or missing unit list never triggers deletion or a save.
                            return Pair.create(false, brandResponse);
                        }

                        // Strictly greater: a server timestamp equal to the cached one means no
                        // update. For example, server 1500 against cached 1200 gives true, and
                        // 1200 against 1200 gives false.
                        private boolean isStale(long timestamp) {
                            return timestamp > ConsultationModeUnit.getBrandSetting().getTimestamp();
                        }

                        @Override
                        public Pair<Boolean, ConsultationModeResponse> apply(ConsultationModeResponse resString) throws Exception {
                            return compareBrandSettings(resString);
                        }
                    })
                    .flatMap(new Function<Pair<Boolean, ConsultationModeResponse>, SingleSource<? extends Boolean>>() {
                        @Override
                        public SingleSource<? extends Boolean> apply(Pair<Boolean, ConsultationModeResponse> pair) throws Exception {
                            return applyBrandSettings(pair);
                        }
                    });
        }
        // No brand id means no request is made; the Single fails at subscription instead.
        return Single.error(new RuntimeException("Brand Id is empty!"));
    }
    
    /**
     * Runs only after the map above. The old files are deleted first and the new settings are
     * saved afterwards, and only when the pair says an update is needed. When no update is needed,
     * nothing is deleted and the stored settings stay as they are.
     */
    private static SingleSource<Boolean> applyBrandSettings(Pair<Boolean, ConsultationModeResponse> needUpdate__brandResponse) throws Exception {
        boolean needUpdate = (Boolean) Objects.requireNonNull(needUpdate__brandResponse.first);
        final ConsultationModeResponse brandResponse = needUpdate__brandResponse.second;

        if (needUpdate) {
            logDebug("Test_Log", " need update start delete old files");
            // buildDeleteFilesTask() is called here, while the old brand setting is still cached,
            // so it collects the look guids to delete from the old settings. saveBrandSettings
            // runs only after the delete task completes. Saving first would replace the cache, and
            // the old guids would be lost.
            return buildDeleteFilesTask()
                    .andThen(Completable.fromRunnable((Runnable) () -> {
                                saveBrandSettings(brandResponse);
                            }
                    )).toSingleDefault(true);
        }
        logDebug("Test_Log", "don't need update");
        return Single.just(false);
    }

    private static void saveBrandSettings(ConsultationModeResponse brandResponse) {
        logDebug("Test_Log", "after delete old files, start save brand setting to json");
        // If the response has no units, updateBrandCache leaves pendingConfig unchanged, and
        // whatever it already held is written back to the preferences.
        if (brandResponse != null) {
            updateBrandCache(brandResponse);
            QuickLaunchPreferenceHelper.ConsultationPrefs.setBrandSettingJson(getPendingConfig());
        }

        logDebug("Test_Log", "finish save brand setting to json");
    }

    private static Completable buildDeleteFilesTask() {

        // Reads the current cached setting at build time, not at subscription. If nothing is
        // cached, this is the DEFAULT_INSTANCE's list.
        List<LookButtonInfo> lookButtonInfoList = getBrandSetting().getLookHowTos();
        Collection<String> looksToDeleteGuid = new ArrayList<>();

        for (LookButtonInfo look : lookButtonInfoList) {
            looksToDeleteGuid.add(look.getGuid());
        }

        logDebug("Test_Log", "create delete file completable");
        return Completable.merge(ImmutableList.of(
                CollageTemplateDownloader.downloadCollages(),
                UserSession.clear(),
                ConsultationLookHowToUnit.deleteLookHowTos(looksToDeleteGuid),
                SkuCacheCleaner.clear(),
                PromotionCacheCleaner.clear(),
                LookCacheCleaner.clear(),
                CollageDownloader.clearCache(),
                createCacheClearTask()
        ));
    }

    private static Completable createCacheClearTask() {
        // Deferred as well: the caches are cleared only when this Completable is subscribed.
        return Completable.fromRunnable((Runnable) () -> {
            clearCaches();
        });
    }

    /**
     * Clears both the JSON status cache and the makeup item tree.
     */
    private static void clearCaches() {
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.get().clear();
        MakeupItemTreeManager.INSTANCE.clear();
    }

    /**
     * Returns false and leaves both pendingConfig and the list untouched when the response has no
     * units.
     */
    public static boolean updateBrandCache(final ConsultationModeResponse response) {
        if (!response.getConsultationModeUnits().isEmpty()) {

            pendingConfig = response.getJson();
            setBrandSettings(response.getConsultationModeUnits());
            return true;
        }
        return false;
    }

    /**
     * After this, getBrandSetting reloads from the JSON stored in preferences on its next call.
     */
    private static void clearBrandSettings() {
        pendingConfig = null;
        setBrandSettings(Collections.emptyList());
    }
    
    private static JSONObject pendingConfig;

    private static JSONObject getPendingConfig() {
        return pendingConfig;
    }
    
    /**
     * Replaces the whole list; the first element is what getBrandSetting returns.
     */
    private static void setBrandSettings(List<BrandSetting> brandSettings) {
        pendingCallbacks.clear();
        pendingCallbacks.addAll(brandSettings);
    }
    
    /**
     * Lazy load order: in-memory list first, then pendingConfig, then the JSON stored in
     * preferences. If neither JSON exists, the list stays empty. An empty parse result also leaves
     * it empty, so the next call tries again.
     */
    private static void ensureBrandSettings() {
        if (pendingCallbacks.isEmpty()) {
            JSONObject json = getPendingConfig();

            if (json == null) {
                json = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandSettingJson();

                if (json == null) {
                    return;
                }
            }

            setBrandSettings(BrandSetting.parseBrandSettings(json));
        }
    }
    
    public static BrandSetting getBrandSetting() {
        ensureBrandSettings();
        // Callers never get null. With nothing cached, they get the shared DEFAULT_INSTANCE.
        return pendingCallbacks.isEmpty() ? BrandSetting.DEFAULT_INSTANCE : pendingCallbacks.get(0);
    }
    
    public static boolean isDefaultBrand(BrandSetting brandSetting) {
        // Identity comparison: only the shared DEFAULT_INSTANCE counts, not a setting with equal
        // values.
        return brandSetting == BrandSetting.DEFAULT_INSTANCE;
    }
    
    /**
     * The returned future always completes exactly once: with an exception if the file could not
     * be prepared, if the result is null, or on an error code. Otherwise it completes with the
     * original URL.
     */
    public static ListenableFuture<Uri> uploadFileToServer(String localPath) {
        final SettableFuture<Uri> future = SettableFuture.create();
        final NetworkFile.UploadFileInfo file = NetworkFile.createUploadFile(localPath, new FileMetadata());
        if (file == null) {
            future.setException(new IllegalStateException("file is null"));
            return future;
        }
        // The upload type comes from the current brand setting, or from the default setting when
        // none is cached.
        NetworkFile.uploadFile("", getBrandSetting().getFileType(), file)
                .then(new PromisedTask<NetworkFile.UploadFileResult, Void, NetworkFile.UploadFileResult>() {

                    @Override
                    public NetworkFile.UploadFileResult run(NetworkFile.UploadFileResult uploadFileResult) {
                        if (uploadFileResult == null) {
                            future.setException(new IllegalStateException("result is null"));
                        } else {
                            Log.d("ConsultationModeUnit", "uploadFile#success, url:" + uploadFileResult.originalUrl);
                            future.set(uploadFileResult.originalUrl);
                        }
                        return uploadFileResult;
                    }

                    @Override
                    public void onError(int nErrorCode) {
                        super.onError(nErrorCode);
                        Log.e("ConsultationModeUnit", "uploadFile#onError, code: " + nErrorCode);
                        future.setException(new IllegalStateException("has error code" + nErrorCode));
                    }
                });
        return future;
    }

    public static Single<Uri> uploadAndGetUrl(File file) {
        return new FileUploadRequest(file)
                .build().map(response -> {
                    return parseUrl(response);
                });
    }

    private static Uri parseUrl(GetUrlResponse uploadFilePathResponse) throws Exception {
        return Uri.parse(uploadFilePathResponse.getUrl());
    }

    public static ListenableFuture<Uri> createPhotoQrCode(long taskId, Uri photoUri) {
        final SettableFuture<Uri> future = SettableFuture.create();

        // Without a QR-code endpoint, the future fails at once and nothing is downloaded.
        if (NetworkMisc.misc == null || NetworkMisc.misc.qrCode == null) {
            future.setException(new IllegalStateException("misc or misc.qrCode is null"));
            return future;
        }

        final URI uri = URI.create(NetworkMisc.misc.qrCode + "?url=" + photoUri);
        final YMKNetworkAPI.DownloadRequest request = new YMKNetworkAPI.DownloadRequest(taskId, "photo_qrcode", uri);

        new FileDownloader.DownloadTask(request)
                .start()
                .subscribe((Consumer<File>) qrCodeFile -> {
                    onQrCodeDownloaded(future, qrCodeFile);
                }, e -> {
                    onQrCodeFailed(future, e);
                });

        return future;
    }

    private static void onQrCodeDownloaded(SettableFuture<Uri> future, File qrCodeFile) throws Exception {
        Log.d("ConsultationModeUnit", "queryAndDownloadPhotoQrCode#success, path: " + qrCodeFile.getPath());
        // Completes with a Uri built from the local file path of the downloaded image.
        future.set(Uri.parse(qrCodeFile.getPath()));
    }

    private static void onQrCodeFailed(SettableFuture<Uri> future, Throwable e) throws Exception {
        Log.e("ConsultationModeUnit", "queryAndDownloadPhotoQrCode#onFailure", e);
        future.setException(e);
    }

    public static final class SessionTimer {
        public static void start() {
            // A start time of 0 means no session is running. Repeated start calls neither reset
            // the clock nor send a second start event.
            if (SessionClock.getStartTime() == 0) {
                SessionClock.setStartTime(System.currentTimeMillis());
                SessionClock.setStartNanoTime(System.nanoTime());
                new SessionClock().send();
            }
        }

        public static void stop() {
            // The end event is sent only for a running session. Resetting to 0 lets the next start
            // begin a new one.
            if (SessionClock.getStartTime() > 0) {
                new SessionEndEvent().send();
                SessionClock.setStartTime(0);
                SessionClock.setStartNanoTime(0);
            }
        }
    }

    private static void dismissDeepLinkDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
    
    private static final class CollageItem {
        
        private final String guid;
        
        private final String itemType;
        
        private CollageItem(JSONObject json) {
            this.guid = json.optString("guid");
            this.itemType = json.optString("itemType");
        }

        private boolean isCollage() {
            // Exact, case-sensitive match. optString gives "" for a missing key, so items without
            // a type are not collages.
            return TextUtils.equals("Collages", itemType);
        }
    }
    
    private static final class BrandEntry {
        
        private final String key;
        
        private final long timestamp;

        private BrandEntry(String key, long timestamp) {
            this.key = key;
            this.timestamp = timestamp;
        }
    }
    
    private static final class ConsultationItems {
        
        private final int count;
        
        private final List<CompletableSource> items;

        private ConsultationItems(int count, List<CompletableSource> items) {
            this.count = count;
            // Items must be non-null; an empty list is allowed.
            this.items = Objects.requireNonNull(items);
        }
    }
    
    public static class LookButtonInfo {
        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;
        private final String promotionButtonThumbnail;
        private final String promotionButtonLink;

        /**
         * Missing keys become empty strings, not null.
         */
        LookButtonInfo(JSONObject json) {
            this.guid = json.optString("guid");
            this.lookButtonType = json.optString("lookButtonType");
            this.lookButtonLink = json.optString("lookButtonLink");
            this.promotionButtonThumbnail = json.optString("promotionButtonThumbnail");
            this.promotionButtonLink = json.optString("promotionButtonLink");
        }

        public String getGuid() {
            return guid;
        }

        public String getLookButtonType() {
            return lookButtonType;
        }

        public String getLookButtonLink() {
            return lookButtonLink;
        }

        public String getPromotionButtonThumbnail() {
            return promotionButtonThumbnail;
        }

        public String getPromotionButtonLink() {
            return promotionButtonLink;
        }
    }
    
    public static final class ConsultationConfig {

        private final boolean enableAnalytics;

        private final boolean enableLogging;

        private final boolean testBed;

        private final boolean skipPrefetch;

        private ConsultationConfig(Builder builder) {
            enableAnalytics = builder.enableAnalytics;
            enableLogging = builder.enableLogging;
            testBed = builder.testBed;
            skipPrefetch = builder.skipPrefetch;
        }
        
        private boolean getEnableAnalytics() {
            return enableAnalytics;
        }
        
        private boolean getEnableLogging() {
            return enableLogging;
        }

        private Server getServer() {
            // Builder defaults are all false, so an unconfigured build targets PRODUCTION.
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean getSkipPrefetch() {
            return skipPrefetch;
        }

        public static final class Builder {
            private boolean enableAnalytics;
            private boolean enableLogging;
            private boolean testBed;
            private boolean skipPrefetch;

            public Builder setEnableAnalytics(boolean enable) {
                enableAnalytics = enable;
                return this;
            }

            public Builder setEnableLogging(boolean enable) {
                enableLogging = enable;
                return this;
            }

            public Builder setTestBed(boolean test) {
                testBed = test;
                return this;
            }

            public Builder setSkipPrefetch(boolean skip) {
                skipPrefetch = skip;
                return this;
            }

            public ConsultationConfig build() {
                return new ConsultationConfig(this);
            }
        }
    }

    public static class NoFaceIdleHelper {

        /**
         * Read once, when the singleton is first created. Later changes to the brand setting do
         * not change it. A value of 0 disables the helper.
         */
        private final int timeoutSeconds;
        {
            timeoutSeconds = ConsultationModeUnit.getBrandSetting().getToleranceTime();
        }
        
        private boolean idle;

        private static final class InstanceHolder {
            private static final NoFaceIdleHelper INSTANCE = new NoFaceIdleHelper();
        }

        private NoFaceIdleHelper() {
        }
        
        public static NoFaceIdleHelper getInstance() {
            return InstanceHolder.INSTANCE;
        }
        
        public boolean isIdle() {
            return idle;
        }
        
        public boolean isEnabled() {
            return timeoutSeconds != 0 && !isIdle();
        }

        public void start() {
            new ToastUtils.Builder().setText("NoFaceIdleHelper.start()").debugOnly().build().show();

            // Cancels any earlier timeout so only one is pending. Restarting pushes the deadline
            // out by the full timeout.
            stop();
            idle = true;
            Globals.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(timeoutSeconds));
        }

        public void stop() {
            idle = false;
            Globals.removeCallbacks(timeoutRunnable);
        }

        private final Runnable timeoutRunnable = () -> onIdleTimeout();

        /**
         * Ends the session and clears idle. After this, isEnabled is true again if the timeout is
         * non-zero.
         */
        private void onIdleTimeout() {
            SessionTimer.stop();
            idle = false;
        }
    }

    /**
     * Cancels a pending idle timeout before ending the session. Without this, that timeout could
     * later fire and stop a newly started session.
     */
    public static void stopSessionAndIdle() {
        if (SessionClock.getStartTime() > 0) {
            if (NoFaceIdleHelper.getInstance().isIdle()) {
                NoFaceIdleHelper.getInstance().stop();
            }
            SessionTimer.stop();
        }
    }

    public static boolean isWebPageReady() {
        // Requires the brand's web-page flag and an existing local file; a null local file gives
        // false.
        return getBrandSetting().uiWebPage && UserSession.getLocalFile() != null && UserSession.getLocalFile().exists();
    }

    public static void setInitialized(boolean initialized) {
        ConsultationModeUnit.initialized = initialized;
    }

    private static boolean initialized;

    public static boolean isConsultationReady() {
        // Both the preference and the in-memory flag must be true.
        return QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationModeEnabled() && initialized;
    }

    public static void checkLocationPermission(Activity activity) {
        if (!AccessChecker.check(activity).pass()) {
            return;
        }

        // Reset whenever the access check passes, whatever the permission result.
        // isConsultationReady is false until setInitialized(true) is called.
        setInitialized(false);

        // The dialog only informs the user; no permission request is made here.
        if (!PermissionRequest.hasPermissions(activity, Collections.singleton("android.permission.ACCESS_FINE_LOCATION"))) {
            new AlertDialog.Builder(activity).setNoTitle()
                    .setMessage(R.string.location_permission_fail)
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .show();
        }
    }

    public static void startSessionTimer() {
        // Sessions are timed only in consultation mode with the PHOTO_MAKEUP camera type. Calls in
        // other states do nothing.
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationModeEnabled() && EventHelper.getCamType() == EventHelper.CamType.PHOTO_MAKEUP) {
            SessionTimer.start();
        }
    }

    public static void stopSessionTimer() {
        if (QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationModeEnabled() && EventHelper.getCamType() == EventHelper.CamType.PHOTO_MAKEUP) {
            SessionTimer.stop();
        }
    }

    public static void openActionUrl(Activity activity) {
        // Does nothing outside consultation mode or when the access check fails.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationModeEnabled() || !AccessChecker.check(activity).pass()) {
            return;
        }

        if (getBrandSetting().hasBrandUrl()) {

            // Any Throwable from the deep link is logged and shown as an unsupported-link dialog,
            // so it does not reach the caller.
            try {
                ActionUrlHelper.startActivityByActionUrl(getBrandSetting().getBrandUrl(), activity, new Intent());
            } catch (Throwable e) {
                Log.d("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", e);
                DebugLogger.log("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", e);
                ActionUrlHelper.showErrorDialog(activity, R.string.Message_Dialog_unsupported_deeplink, ConsultationModeUnit::dismissDeepLinkDialog);
            }
        } else {
            // Without a brand URL, the default page opens instead.
            ActivityHelper.openDefaultPage((Context) activity);
        }
    }

    public static boolean openConsultationLink(Activity activity) {
        if (!AccessChecker.check(activity).pass() || !isConsultationAvailable()) {
            return false;
        }

        // Returns true even when offline and only the retry dialog is shown. false means the
        // access check failed or consultation is unavailable.
        if (YMKNetworkAPI.isNetworkAvailable()) {
            // Adds the UMA id and the current activation state as query parameters to the brand's
            // consultation URL.
            Uri primaryAction = Uri.parse(getBrandSetting().getConsultationUrl())
                .buildUpon()
                .appendQueryParameter("umaId", UMAUniqueID.get(AppContext.get()))
                .appendQueryParameter("isActive", Boolean.toString(isActivated()))
                .build();
            ConsultationModeUnit.openDeepLink(activity, primaryAction.toString(), true);

            // Only a LauncherActivity is finished after the link opens; other callers stay on
            // screen.
            if (activity instanceof LauncherActivity) {
                activity.finish();
            }
        } else {
            new AlertDialog.Builder(activity).setNoTitle()
                .setMessage(R.string.network_not_available)
                .setPositiveButton(R.string.more_retry, (dialog, which) -> retryOpenConsultationLink(activity, dialog, which))
                .show();
        }
        return true;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.uma.UMA;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.CLFlurryAgentHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKHeartbeatEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListBrandResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper.QuickLaunchSettings;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.FileCleanupTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PeriodicTaskScheduler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request.GetUrlResponseRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request.ListBrandRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request.UploadFileRequest;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.annotation.SerializedModel;
import com.pf.common.utility.AutoNoUserActionChecker;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.Log;
import com.pf.common.utility.LanguageTags;
import com.pf.common.utility.LocaleUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.SkuSessionIds;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

import w.dialogs.AlertDialog;

public class ConsultationModeUnit {

    // Migration stage: 1 shows the "during" dialog, 2 the "after launcher" dialog
    private static volatile int migration = 1;

    public static final class ConsultationConfig {

        private final boolean allowTrial;
        private final boolean analyticsEnabled;
        private final boolean testBed;
        private final boolean debug;

        /**
         * Copies the builder's values, so later builder changes do not affect a built config.
         */
        private ConsultationConfig(Builder builder) {
            allowTrial = builder.allowTrial;
            analyticsEnabled = builder.analyticsEnabled;
            testBed = builder.testBed;
            debug = builder.debug;
        }

        private boolean getEnableAnalytics() {
            return allowTrial;
        }

        private boolean getEnableLogging() {
            return analyticsEnabled;
        }

        /**
         * The testBed flag picks the server: true gives TEST_BED, false gives PRODUCTION.
         */
        private Server getServer() {
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean getSkipPrefetch() {
            return debug;
        }

        /**
         * Every option left unset stays false.
         */
        public static final class Builder {
            private boolean allowTrial;
            private boolean analyticsEnabled;
            private boolean testBed;
            private boolean debug;

            public Builder setAllowTrial(final boolean allowTrial) {
                this.allowTrial = allowTrial;
                return this;
            }

            public Builder setAnalyticsEnabled(final boolean analyticsEnabled) {
                this.analyticsEnabled = analyticsEnabled;
                return this;
            }

            public Builder setTestBed(final boolean testbed) {
                this.testBed = testbed;
                return this;
            }

            public Builder setDebug(final boolean debug) {
                this.debug = debug;
                return this;
            }

            public ConsultationConfig build() {
                return new ConsultationConfig(this);
            }
        }
    }

    /**
     * optString gives "" for any missing key, so no getter here returns null.
     */
    public static class LookButtonInfo {

        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;
        private final String promotionButtonThumbnail;
        private final String promotionButtonLink;

        LookButtonInfo(JSONObject jsonObject) {
            guid = jsonObject.optString("guid");
            lookButtonType = jsonObject.optString("lookButtonType");
            lookButtonLink = jsonObject.optString("lookButtonLink");
            promotionButtonThumbnail = jsonObject.optString("promotionButtonThumbnail");
            promotionButtonLink = jsonObject.optString("promotionButtonLink");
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

    /**
     * The mapping defaults to an empty map, and the private constructor allows no direct creation.
     */
    @SerializedModel
    public static final class ShadeFinderConfig {

        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        private ShadeFinderConfig() {
        }
    }

    public static final class SessionTimer {

        public static void start() {
            // A start time of 0 means no session is running, so repeated calls keep the first
            // start and send the start event only once.
            if (SessionClock.getStartTime() == 0L) {
                SessionClock.setStartTime(System.currentTimeMillis());
                SessionClock.setStartNanoTime(System.nanoTime());
                new SessionClock().send();
            }
        }

        public static void stop() {
            // Runs only after a matching start; with the clock at 0 a second stop sends nothing.
            // The end event goes out before both start times are reset to 0.
            if (SessionClock.getStartTime() > 0) {
                new SessionEndEvent().send();
                SessionClock.setStartTime(0L);
                SessionClock.setStartNanoTime(0L);
            }
        }
    }

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static class AiRecommendHelper {

        private static AiRecommendConfig config = AiRecommendConfig.DEFAULT;

        /**
         * Immutable; it cannot be changed at runtime.
         */
        public static final List<BeautyMode> supportedModes = ImmutableList.of(BeautyMode.EYE_SHADOW,
                BeautyMode.LIP_STICK, BeautyMode.BLUSH);
    }

    /**
     * Every public check here also requires consultation mode to be on.
     */
    public static boolean isUserSessionActive() {
        return QuickLaunchSettings.isConsultationMode() && UserSession.isActive();
    }

    public static boolean isBrandOptionEnabled() {
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isOptionEnabled();
    }

    public static boolean isCollageAvailable() {
        // Besides the brand flag, collage needs a non-empty cache directory path.
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isCollageEnabled()
                && !TextUtils.isEmpty(CollageDownloader.getCacheDirPath());
    }

    public static boolean isActivationExpired() {
        // An expire time of 0 or less means no expiry. With an expire time of 1000 and a current
        // time of 1001, the activation counts as expired.
        return QuickLaunchPreferenceHelper.QuickLaunchSettings.getActivationExpireTime() > 0
                && System.currentTimeMillis() > QuickLaunchPreferenceHelper.QuickLaunchSettings.getActivationExpireTime();
    }

    public static boolean shouldActivateOnline() {
        return isActivationExpired() || QuickLaunchSettings.isActivationRequired();
    }

    public static String getSkuGuid() {
        final String skuGuid = QuickLaunchSettings.getCustomSkuGuid();
        // A non-empty custom SKU guid overrides the stored one; null or empty falls back.
        return TextUtils.isEmpty(skuGuid) ? QuickLaunchSettings.getSkuGuid() : skuGuid;
    }

    /**
     * Each message goes to three sinks: the debug log, DebugLogger and the video consultation log.
     */
    public static void log(final String tag, final String content) {
        Log.debug(tag, content);
        DebugLogger.log(tag, content);
        VideoConsultationUtility.log(tag, content);
    }

    public static void log(final String tag, final String msg, final Throwable t) {
        Log.debug(tag, msg, t);
        DebugLogger.log(tag, msg, t);
        // The throwable is appended through its toString, so the video consultation log gets no
        // stack trace.
        VideoConsultationUtility.log(tag, msg + ":" + t);
    }

    /**
     * Errors go only to the error log and DebugLogger, not to the video consultation log.
     */
    public static void logError(final String tag, final String msg, final Throwable t) {
        Log.e(tag, msg, t);
        DebugLogger.logError(tag, msg, t);
    }

    public static Collection<String> getLanguageCodes() {
        List<String> languageList = getBrandSetting().getLanguages();
        Collection<String> largeIboLanguages = Lists.newArrayList();
        for (String languageCode : languageList) {
            largeIboLanguages.add(LanguageTags.toTag(LocaleUtils.toLocale(languageCode)));
        }
        // Each brand language code is turned into a locale and then a tag. With no brand languages
        // the result is a single default entry, never an empty collection.
        return CollectionUtils.isEmpty(largeIboLanguages) ? Collections.<String>singleton(SkuSessionIds.getDefault()) : largeIboLanguages;
    }

    public static String getImageUrl(BeautyMode beautyMode, SkuUnit2.SkuItem2 skuItem2) {
        String imageUrl = "";
        // Custom SKUs always give ""; only non-custom ones are looked up by mode and guid.
        if (!skuItem2.isCustom()) {
            imageUrl = FileCleanupTask.find(beautyMode, skuItem2.getGuid()).getImageUrl();
        }
        return imageUrl;
    }

    public static String getH2hGuid(SkuUnit2.PatternSku pattern) {
        Map<String, String> h2hMap = getBrandSetting().getH2hMap();
        String h2hGuid = "";
        // Gives "" when the brand has no mapping or the pattern guid is not a key.
        if (!CollectionUtils.isEmpty(h2hMap) && h2hMap.containsKey(pattern.getGuid())) {
            h2hGuid = h2hMap.get(pattern.getGuid());
        }
        return h2hGuid;
    }

    public static Single<String> uploadForAi(String localPath) {
        File baseFile = new File(localPath);
        // A missing file gives an empty URL rather than an error, so callers must treat "" as
        // "nothing uploaded".
        if (!baseFile.exists()) {
            Log.debug("ConsultationModeUnit", "UploadForAI localPath file doesn't exist");
            return Single.just("");
        }

        return new UploadFileRequest(baseFile).fetch().e(GetUrlResponse::getUrl);
    }

    public static Completable refreshUrl() {
        String studioId = getStudioId();
        String originalUrl = getOriginalUrl();
        // Refreshing needs a studio id, an original URL and a network; if any is missing, no
        // request is made.
        if (!TextUtils.isEmpty(studioId) && !TextUtils.isEmpty(originalUrl) && YMKNetworkAPI.isNetworkAvailable()) {
            return new GetUrlResponseRequest(studioId, originalUrl)
                    .strategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                    .fetch()
                    .e()
                    .f();
        } else {
            return Completable.complete();
        }
    }

    public static Completable activateBrandAtLaunch(final Activity from) {
        final String studioId = getStudioId();
        // Activation is attempted only with a non-empty studio id, consultation mode on and the
        // brand not yet activated; in every other case the else branch is returned and nothing is
        // requested.
        if (!TextUtils.isEmpty(studioId) && isConsultationModeOn() && !isBrandActivated()) {
            log("Test_Log", "activateBrandAtLaunch");
            // Goes online when the stored activation has expired or the settings flag asks for it;
            // otherwise the brand is activated from local data with no request.
            if (shouldActivateOnline()) {
                return requestBrandActivation(studioId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .d(throwable -> onActivationError(from, throwable))
                        .c((Consumer<BrandActivationResponse>) brandActivationResponse -> {
                            onActivationSuccess(from, brandActivationResponse);
                        })
                        .observeOn(Schedulers.io())
                        .b((Action) ConsultationModeUnit::onActivationFinished)
                        .e()
                        .f();
            } else {
                // Local activation runs right away, when this method is called, while
                // onActivationFinished runs only once the returned Completable is subscribed.
                activateBrandLocally(studioId);
                return Completable.fromAction(ConsultationModeUnit::onActivationFinished)
                        .subscribeOn(Schedulers.io());
            }
        } else {
            return Completable.complete();
        }
    }

    /**
     * Hides the progress indicator on failure, as onActivationSuccess does on success, so it is
     * cleared however the request ends.
     */
    private static void onActivationError(Activity activity, Throwable throwable) throws Exception {
        BaseFragmentActivity.Support.hideProgress(activity);
    }

    private static void onActivationSuccess(Activity activity, BrandActivationResponse response) throws Exception {
        BaseFragmentActivity.Support.hideProgress(activity);
    }

    /**
     * Nothing starts until the Completable is subscribed.
     */
    public static Completable startIdleCheck() {
        return Completable
                .fromRunnable(() -> startIdleChecker())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The idle timeout and the listener both use the same brand setting snapshot taken here.
     */
    private static void startIdleChecker() {
        final BrandSetting brandSetting = getBrandSetting();
        AutoNoUserActionChecker.start(new AutoNoUserActionChecker.Config.Builder()
                .setIdleSeconds(brandSetting.idleSeconds)
                .setListener(new IdleListener(brandSetting))
                .build());
    }

    /**
     * Both steps are wrapped in fromAction, so neither runs until the result is subscribed.
     */
    public static CompletableSource initConsultationAnalytics() {
        return Completable.fromAction(ConsultationModeUnit::switchAnalyticsApiKey)
                .andThen(Completable.fromAction(ConsultationModeUnit::registerPeriodicTasks));
    }

    private static void switchAnalyticsApiKey() throws Exception {
        Log.debug("ConsultationModeUnit", "Api key changed because of enter CM");
        CLFlurryAgentHelper.switchApiKey();
    }

    /**
     * Each call registers two more lifecycle-callback schedulers and none are removed here. The
     * event interval is in milliseconds from the brand setting, and the device check interval is
     * in minutes from the test config.
     */
    private static void registerPeriodicTasks() throws Exception {
        Log.debug("ConsultationModeUnit", "register PeriodicalEventSender");
        Globals.getApplication().registerActivityLifecycleCallbacks(
                new PeriodicTaskScheduler.Builder(new PeriodicTaskScheduler.Task("PeriodicalEventSender",
                        () -> flushEvents()), getBrandSetting().getEventSendIntervalMillis(), TimeUnit.MILLISECONDS).build());
        Globals.getApplication().registerActivityLifecycleCallbacks(
                new PeriodicTaskScheduler.Builder(new PeriodicTaskScheduler.Task("PeriodicalDeviceStatusChecking",
                        DeviceStatusChecker::check),
                        Integer.valueOf(TestConfigHelper.getInstance().getDeviceCheckIntervalMinutes()), TimeUnit.MINUTES).build());
    }

    private static void flushEvents() {
        Log.debug("PeriodicalEventSender", "UMA.flush");
        new YMKHeartbeatEvent.Builder(YMKHeartbeatEvent.Operation.FLUSH).setSessionId(getSessionId()).send();
        try {
            // The 500 ms pause sits between queuing the heartbeat and UMA.flush. An interrupt or
            // other failure in the sleep is only logged, and the flush still runs.
            TimeUnit.MILLISECONDS.sleep(500);
        } catch (Throwable t) {
            Log.e("ConsultationModeUnit", "PeriodicalEventSender sleep before flush event error", t);
        }
        UMA.flush();
    }

    public static void showMigrationDialog(final Activity from) {
        // Both stages need consultation mode on and the launcher not installed; otherwise no
        // dialog is built.
        if (!PackageUtils.isLauncherInstalled() && QuickLaunchSettings.isConsultationMode()) {
            final DialogInterface.OnClickListener migrationClickListener = (dialog, which) -> onDownloadClicked(from, dialog, which);
            switch (migration) {
                case 1:
                    // Stage 1 is shown at most once; the flag is set when the dialog appears, so
                    // choosing "next time" does not bring it back.
                    if (hasShownMigrationDialog())
                        break;
                    AlertDialog migrationDialog = new AlertDialog.Builder(from)
                            .setTitle(R.string.migration_dialog_title)
                            .setPositiveButton(R.string.common_download_now, migrationClickListener)
                            .setNegativeButton(R.string.common_next_time,
                                    ConsultationModeUnit::onNextTimeClicked)
                            .setMessage(R.string.migration_dialog_message_during)
                            .setCancelable(false)
                            .create();
                    // The shown flag is recorded on display rather than on a button press, so
                    // either button counts as seen.
                    migrationDialog.setOnShowListener(di -> onMigrationDialogShown(di));
                    migrationDialog.show();
                    break;
                // Stage 2 has no shown flag and appears on every call while the launcher is
                // missing.
                case 2:
                    new AlertDialog.Builder(from)
                            .setNoTitle()
                            .setPositiveButton(R.string.common_download_now, migrationClickListener)
                            .setMessage(R.string.migration_dialog_message_after_launcher)
                            .setCancelable(false)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

    private static void onMigrationDialogShown(DialogInterface dialog) {
        setMigrationDialogShown();
    }

    /**
     * Leaves the dialog to close; the shown flag is already set by then.
     */
    private static void onNextTimeClicked(DialogInterface dialog, int which) {
    }

    private static void onDismissClicked(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        handleExit(activity);
    }

    private static void onDownloadClicked(Activity activity, DialogInterface dialogInterface, int button) {
        PackageUtils.openStore(activity, "xxxxxxxxxxxxxx", "", "");
    }

    public static void checkMigration(final Activity from, final BaseFragmentActivity.Support baseSupport) {
        // With the launcher installed this returns before any stage is checked, so consultation is
        // not started here either.
        if (PackageUtils.isLauncherInstalled()) {
            return;
        }

        switch (migration) {
            // Only stage 0 starts consultation; stages 1 and 2 show the download dialog instead.
            case 0:
                startConsultation(from, baseSupport);
                break;
            case 1:
            case 2:
                new AlertDialog.Builder(from)
                        .setTitle(R.string.migration_dialog_title)
                        .setPositiveButton(R.string.common_download_now,
                                (dialog, button) -> onDownloadNowClicked(from, dialog, button))
                        .setMessage(R.string.migration_dialog_message_during)
                        .show();
                break;
            default:
                break;
        }
    }

    private static void onDownloadNowClicked(Activity activity, DialogInterface dialog, int button) {
        PackageUtils.openStore(activity, "xxxxxxxxxxxxxx", "", "");
    }

    // Writes an HTML page listing the account's brands, with links into consultation mode
    public static Single<String> getBrandListPageUrl() {
        // A logged-in account with a non-empty uniqueId is required; without one the Single fails
        // at once and no request is made.
        if (AccountManager.getAccountInfo() == null || StringUtils.isEmpty(AccountManager.getAccountInfo().uniqueId)) {
            return Single.error(new RuntimeException("BC account not logged in!"));
        }

        return new ListBrandRequest(AccountManager.getAccountInfo().uniqueId)
                .fetch()
                .e(new Function<ListBrandResponse, String>() {
                    @Override
                    public String apply(ListBrandResponse response) throws Exception {
                        return writeBrandPage(response);
                    }

                    // The production flag chooses the Server query value, and Activate is always
                    // "false" in these links.
                    private Uri buildCMUri(String brandId, boolean production) {
                        return new Uri.Builder()
                                .scheme(AppContext.get().getString(R.string.appscheme))
                                .authority(AppContext.get().getString(R.string.host_consultation))
                                .appendQueryParameter("BrandId", brandId)
                                .appendQueryParameter("Server", production ? "production" : "testbed")
                                .appendQueryParameter("Activate", "false")
                                .appendQueryParameter("requiredAppVer", "5.46.0")
                                .build();
                    }

                    private void appendHeader(Writer writer) throws IOException {
                        writer.append("<tr>\n");
                        writer.append("<td style=\"width: 20%;\">\n");
                        writer.append("<h1><span style=\"font-size:36px;\"><strong><span style=\"color: #800000;\">Brand Id</span></strong></span></h1>\n");
                        writer.append("</td>\n");
                        writer.append("<td style=\"width: 40%;\">\n");
                        writer.append("<h1><span style=\"font-size:36px;\"><strong><span style=\"color: #800000;\">Description</span></strong></span></h1>\n");
                        writer.append("</td>\n");
                        writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                        writer.append("<h1><span style=\"font-size:36px;\"><strong><span style=\"color: #800000;\">Test Server</span></strong></span></h1>\n");
                        writer.append("</td>\n");
                        writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                        writer.append("<h1><span style=\"font-size:36px;\"><strong><span style=\"color: #800000;\">Production</span></strong></span></h1>\n");
                        writer.append("</td>\n");
                        writer.append("</tr>\n");
                    }

                    private void appendBrand(Writer writer, ListBrandResponse.BrandInfo brand) throws IOException {
                        writer.append("<tr>\n");
                        writer.append("<td style=\"width: 20%;\">\n");
                        // Values are HTML-escaped before insertion; String.valueOf turns a null
                        // field into the text "null".
                        writer.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(String.valueOf(brand.brandId))));
                        writer.append("</td>\n");
                        writer.append("<td style=\"width: 40%;\">\n");
                        writer.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(String.valueOf(brand.description))));
                        writer.append("</td>\n");
                        writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                        // A brand gets an Enter link only for a server it is available on; the
                        // other column shows N/A.
                        if (brand.testbed) {
                            writer.append(String.format("<h1><a href=\"%s\">Enter</a></h1>\n",
                                    buildCMUri(brand.brandId, false).toString()));
                        } else {
                            writer.append("<h1>N/A</h1>\n");
                        }
                        writer.append("</td>\n");
                        writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                        if (brand.production) {
                            writer.append(String.format("<h1><a href=\"%s\">Enter</a></h1>\n",
                                    buildCMUri(brand.brandId, true).toString()));
                        } else {
                            writer.append("<h1>N/A</h1>\n");
                        }
                        writer.append("</td>\n");
                        writer.append("</tr>\n");
                    }

                    public String writeBrandPage(ListBrandResponse response) throws Exception {
                        // A null response or an empty brand list returns "" and writes no file.
                        if (response == null || CollectionUtils.isEmpty(response.getBrands())) {
                            return "";
                        }

                        // The page always goes to the same cache file, which is deleted and
                        // recreated, so each call replaces the previous page.
                        File modelFile = new File(AppContext.get().getCacheDir().getPath() + File.separator + "cm_secret.html");
                        if (modelFile.exists()) {
                            modelFile.delete();
                        }
                        modelFile.createNewFile();
                        BufferedWriter writer = new BufferedWriter(new FileWriter(modelFile));

                        writer.append("<!doctype html>\n");
                        writer.append("<html>\n");
                        writer.append("<head><title></title></head>");
                        writer.append("<body>\n");
                        writer.append("<table border=\"1\" style=\"border-collapse: collapse; width: 100%;\">\n");
                        writer.append("<tbody>\n");
                        List<ListBrandResponse.BrandInfo> brandInfoList = response.getBrands();
                        appendHeader(writer);
                        for (ListBrandResponse.BrandInfo brand : brandInfoList) {
                            appendBrand(writer, brand);
                        }
                        writer.append("</tbody>\n");
                        writer.append("</table>\n");
                        writer.append("</body>\n");
                        writer.append("</html>\n");
                        writer.close();

                        return "file://" + modelFile.getAbsolutePath();
                    }
                });
    }

    public static boolean isExtraOptionEnabled() {
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isExtraOptionEnabled();
    }
}

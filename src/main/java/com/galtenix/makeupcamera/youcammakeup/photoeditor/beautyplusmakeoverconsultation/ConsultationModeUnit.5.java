package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import com.cyberlink.beautycircle.controller.activity.MainActivity;
import com.cyberlink.uma.countly.listener.SessionListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSessionBegin;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.recommend.RecommendMisc;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.recommend.RecommendedProduct;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.StoreProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ShadeFinderUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PromotionWebViewerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.pf.common.AppContext;
import com.pf.common.annotation.JsonModel;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PendingActionHelper;
import com.pf.common.utility.ToastUtils;
import com.pf.heartbeat.location.LocationProvider;
import com.pf.ymk.model.BeautyMode;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class ConsultationModeUnit {

    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static volatile int migration = 1;

    private static final class CollageItem {

        private final String guid;
        private final String itemType;

        private CollageItem(final JSONObject json) {
            // optString returns "" for a missing key, so these fields are never null.
            guid = json.optString("guid");
            itemType = json.optString("itemType");
        }

        private boolean isCollage() {
            // This is an exact, case-sensitive match, so a missing itemType never counts as a
            // collage.
            return TextUtils.equals("Collages", itemType);
        }

    }

    @JsonModel
    public static final class ShadeFinderConfig {

        /**
         * Defaults to an empty, unmodifiable map.
         */
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        private ShadeFinderConfig() {
        }

    }

    private static final class GuidHolder {

        private final String guid;

        private GuidHolder(final JSONObject json) {
            guid = json.optString("guid");
        }

        public String getGuid() {
            return guid;
        }

    }

    public static class LookButtonInfo {

        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;
        private final String promotionButtonThumbnail;
        private final String promotionButtonLink;

        LookButtonInfo(final JSONObject json) {
            guid = json.optString("guid");
            lookButtonType = json.optString("lookButtonType");
            lookButtonLink = json.optString("lookButtonLink");
            promotionButtonThumbnail = json.optString("promotionButtonThumbnail");
            promotionButtonLink = json.optString("promotionButtonLink");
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

    private static final class IndexedTasks {

        private final int index;
        private final List<CompletableSource> tasks;

        private IndexedTasks(final int index, final List<CompletableSource> tasks) {
            this.index = index;
            // A null task list fails here with a NullPointerException rather than at first use.
            this.tasks = Objects.requireNonNull(tasks);
        }

    }

    public static final class ConsultationConfig {

        private final boolean allowTrial;
        private final boolean analyticsEnabled;
        private final boolean testBed;
        private final boolean debug;

        private ConsultationConfig(final Builder builder) {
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
         * Returns production unless the builder set the test bed flag.
         */
        private Server getServer() {
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean getSkipPrefetch() {
            return debug;
        }

        /**
         * Every flag starts false. build() copies the current values, so changing the builder
         * afterwards does not affect configs already built.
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

            public Builder setTestBed(final boolean useTestBed) {
                this.testBed = useTestBed;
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

    public interface StateListener {

        // No-op listener.
        StateListener NONE = new StateListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }
        };

        void onStart();

        void onStop();

    }

    private static final class TimedEntry {

        private final String key;
        private final long time;

        private TimedEntry(final String key, final long time) {
            this.key = key;
            this.time = time;
        }

    }

    public static class AiRecommendHelper {

        /**
         * A fixed, unmodifiable list of the modes that AI recommendation covers.
         */
        public static final List<BeautyMode> supportedModes = ImmutableList.of(BeautyMode.EYE_SHADOW, BeautyMode.LIP_STICK, BeautyMode.BLUSH);
        private static RecommendationConfig config = RecommendationConfig.EMPTY;

        @JsonModel
        private static class RecommendationResponse {

            private final String photoURL;
            private final List<RecommendedProduct> products;
            private final RecommendMisc misc;

            /**
             * Every field starts empty and non-null.
             */
            private RecommendationResponse() {
                photoURL = "";
                products = Collections.emptyList();
                misc = new RecommendMisc();
            }

        }

        public static class RecommendationConfig {

            public static RecommendationConfig EMPTY = new RecommendationConfig(Collections.emptyList(), new RecommendMisc(), "");
            private final List<RecommendedProduct> products;
            private final RecommendMisc misc;
            private final String photoUrl;
            private final List<String> skuNames = new ArrayList<>();

            private RecommendationConfig(List<RecommendedProduct> models, RecommendMisc miscModel, String url) {
                // Null or empty inputs are replaced with empty defaults, so none of these fields
                // is ever null.
                products = (CollectionUtils.isEmpty(models) ? Collections.emptyList() : models);
                misc = (miscModel == null ? new RecommendMisc() : miscModel);
                photoUrl = (url == null ? "" : url);
            }

            // Drops SKUs already listed for the same beauty mode.
            public List<RecommendedProduct> getFilteredProducts() {
                if (CollectionUtils.isEmpty(products)) {
                    return Collections.emptyList();
                }
                final List<RecommendedProduct> results = new ArrayList<>();

                Map<BeautyMode, List<String>> duplicatedSku = new EnumMap<>(BeautyMode.class);
                for (RecommendedProduct product : products) {
                    // Null products, products with no SKU ids and products with no type are
                    // skipped without any report.
                    if (product == null || CollectionUtils.isEmpty(product.getSkuIds()) || TextUtils.isEmpty(product.getType())) {
                        continue;
                    }
                    BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(product.getType());
                    List<String> skuIds = duplicatedSku.get(beautyMode);
                    // A new list is stored in the map only once it has gained a SKU. A list that
                    // is already there is updated in place by the loop below.
                    if (skuIds == null) {
                        skuIds = new ArrayList<String>();
                    }

                    List<String> skus = new ArrayList<String>();
                    for (String sku : product.getSkuIds()) {
                        // Checking against the per-mode list also drops repeats inside one
                        // product's own SKU list. For example, with all products lipstick, A [s1,
                        // s2, s1] and B [s2, s3] and C [s1] give A [s1, s2] and B [s3], and C is
                        // left out.
                        if (skuIds.contains(sku)) {
                            continue;
                        }
                        skuIds.add(sku);
                        skus.add(sku);
                    }
                    // A product whose SKUs were all seen before is dropped. The others keep their
                    // input order and are rebuilt with only their new SKUs, so the input products
                    // are not modified here.
                    if (!skus.isEmpty()) {
                        duplicatedSku.put(beautyMode, skuIds);
                        results.add(new RecommendedProduct(product.getGuid(), product.getType(), product.getName(), product.getBrand(), product.getThumbnail(), product.getColor(), product.getPrice(), product.getUrl(), product.getDescription(), product.getCategory(), skus, product.getExtra()));
                    }
                }
                return results;
            }

            public RecommendMisc getMisc() {
                return misc;
            }

            public String getPhotoUrl() {
                return photoUrl;
            }

            /**
             * Returns the held list, not a copy. It starts empty, and any changes made through it
             * stay in this config.
             */
            public List<String> getSkuNames() {
                return skuNames;
            }

        }

    }

    public static final class SessionTracker {

        public static void start() {
            // A start time of zero means no session is open. This check stops a second start()
            // from resetting the clock or sending a second begin event.
            if (SessionClock.getStartTime() == 0L) {
                SessionClock.setStartTime(System.currentTimeMillis());
                // Both the wall-clock time and the monotonic time are recorded. The nano time does
                // not jump when the device clock is changed.
                SessionClock.setStartNanoTime(System.nanoTime());
                new SessionClock().send();
            }
        }

        public static void stop() {
            if (SessionClock.getStartTime() > 0L) {
                // The end event is sent before the start times are cleared. Calling stop() with no
                // open session sends nothing.
                new SessionEndEvent().send();
                SessionClock.setStartTime(0L);
                SessionClock.setStartNanoTime(0L);
            }
        }

    }

    public static class NoFaceIdleHelper {

        private boolean running;
        /**
         * Read once, when getInstance() first builds the singleton. Later changes to the current
         * setting do not reach this helper.
         */
        private final int idleSeconds = ConsultationModeUnit.getCurrentSetting().getIdleSeconds();
        private final Runnable timeoutRunnable;

        private NoFaceIdleHelper() {
            // The runnable is created once and kept, so removeCallbacks in stop() receives the
            // same object that was posted. A new method reference on each call would not match,
            // and the old timeout would still fire.
            timeoutRunnable = this::onTimeout;
        }

        /**
         * Fires once if stop() is not called within idleSeconds. It ends the tracked session and
         * marks the helper as not running.
         */
        private void onTimeout() {
            SessionTracker.stop();
            running = false;
        }

        public static NoFaceIdleHelper getInstance() {
            return Holder.INSTANCE;
        }

        public boolean isRunning() {
            return running;
        }

        public boolean canStart() {
            // An idle time of zero turns the helper off. A running helper cannot be started again
            // until it is stopped or times out.
            return idleSeconds != 0 && !isRunning();
        }

        public void start() {
            new ToastUtils.Builder().message("NoFaceIdleHelper.start()").shortDuration().build().show();
            // Cancelling first leaves at most one timeout pending. Calling start() again restarts
            // the full idle period instead of adding a second timeout.
            stop();
            running = true;
            Globals.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(idleSeconds));
        }

        public void stop() {
            running = false;
            Globals.removeCallbacks(timeoutRunnable);
        }

        private static final class Holder {
            private static final NoFaceIdleHelper INSTANCE = new NoFaceIdleHelper();
        }

    }

    public static class SessionEventHelper implements SessionListener {

        private LocationProvider locationProvider;

        @Override
        public void onSessionBegin(final String oldBrand, final String newBrand) {
            startSessionTracking();
        }

        @Override
        public void onSessionUpdate(final String oldBrand, final String newBrand) {
            // Each session update refreshes the outside-China flag from the current store.
            ConsultationModeUnit.setOutsideChina(!StoreProvider.CURRENT.isChina());
        }

        private void startSessionTracking() {
            // Nothing is requested or sent unless location reporting is enabled in the quick
            // launch settings and both location permissions are granted.
            if (canSendSession()) {
                locationProvider = new LocationProvider(AppContext.get());
                Single.fromFuture(locationProvider.requestLocation(), 10L, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .a(this::onLocationReceived, this::onLocationError);
            }
        }

        /**
         * Every error is reported with the REQUEST_TIMEOUT reason, whatever its cause.
         */
        private void onLocationError(final Throwable throwable) throws Exception {
            sendSessionEvent(null);
        }

        private void onLocationReceived(final Location location) throws Exception {
            sendSessionEvent(location);
        }

        private boolean canSendSession() {
            return QuickLaunchPreferenceHelper.QuickLaunchSettings.isLocationReportEnabled() && hasLocationPermission();
        }

        private void sendSessionEvent(final Location location) {
            if (location != null) {
                new YMKSessionBegin(location).send();
            } else {
                new YMKSessionBegin(YMKSessionBegin.FailReason.REQUEST_TIMEOUT).send();
            }
            Log.d("ConsultationModeUnit", "SessionEventHelper sendEventIfPass " + (location != null ? location.toString() : "location is null"));
        }

        static boolean hasLocationPermission() {
            // Before Android 6.0 (M), permissions are granted at install, so the check only runs
            // from M onward. Both fine and coarse location must be granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (final String permission : ImmutableList.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (Globals.getInstance().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    private static class IdleReturnAction implements PendingActionHelper.PendingAction {

        private static final Pattern MAKEUP_CAM_PATTERN = Pattern.compile("^ymk://action_makeupcam(?:(/\\??))?$");
        final BrandSetting setting;

        IdleReturnAction(final BrandSetting setting) {
            this.setting = setting;
        }

        @Override
        public void run(final Activity activity) {
            // Returns early when the current screen already is the link's target, so an idle
            // return does not restart it.
            if (!shouldHandle(activity)) {
                return;
            }
            int finishAfter = 0;
            // Pending actions stay disabled while this one launches. In this method, only the
            // blocked branch below turns them back on.
            PendingActionHelper.setEnabled(activity, false);
            final String link = setting.idleReturnLink;
            final String target;
            // Inside the camera, the try-looks link is rewritten to the camera's own look link.
            if (link.contains("ymk://action_trymakeupcamlooks") && activity instanceof CameraActivity) {
                target = "ymk://action_makeupcam/look";
            } else {
                target = link;
            }
            final Intent intent = new Intent("android.intent.action.VIEW", ActionUrlHelper.normalize(Uri.parse(target)));
            if (target.contains("ymk://launcher")) {
                intent.putExtra("TabPage", MainActivity.TabPage.ADD);
            }
            if (target.contains("ymk://action_trymakeupcamlooks") || target.contains("ymk://action_makeupcam/look")) {
                ConsultationModeUnit.onLookLinkOpened();
            }
            if (activity instanceof CameraActivity) {
                // These checks use the configured link, not the rewritten target. Switching
                // between the hair camera and the makeup camera finishes the current camera after
                // the new screen is started.
                if (MAKEUP_CAM_PATTERN.matcher(link).matches() && CameraCtrl.isHairCam(activity.getIntent())) {
                    finishAfter = 1;
                }
                if (link.contains("ymk://action/haircam") && !CameraCtrl.isHairCam(activity.getIntent())) {
                    finishAfter = 1;
                }
            }
            // When the launch is blocked, the web viewer handles the return itself. The action is
            // then re-enabled and rescheduled so it can run again later.
            if (!canLaunch(activity, target)) {
                onLaunchBlocked(activity);
                PendingActionHelper.setEnabled(activity, true);
                PendingActionHelper.reschedule(activity);
                return;
            }
            if (activity instanceof EditViewActivity) {
                ConsultationModeUnit.onLeaveEditView();
            }
            // Caches are released and intent flags are added only after the launch check has
            // passed.
            clearCache();
            intent.addFlags(268468224);
            if (ConsultationModeUnit.shouldResetShadeFinder()) {
                ShadeFinderUtils.reset();
            }
            activity.startActivity(intent);
            if (finishAfter != 0) {
                activity.finish();
            }
        }

        // Whether the current screen is not already the one the link leads to.
        private boolean shouldHandle(final Activity activity) {
            final String link = setting.idleReturnLink;
            final boolean isLauncherLink = link.contains("ymk://launcher");
            final boolean handled = false;
            // A launcher link is ignored only while the launcher is already showing its home page.
            if (isLauncherLink) {
                return !(activity instanceof LauncherActivity) || !((LauncherActivity) activity).isHomePageShown() ? true : handled;
            }
            if (!link.contains("ymk://action_makeupcam/look") && !link.contains("ymk://action_trymakeupcamlooks")) {
                // For the bare makeup camera link, a camera screen is handled only in hair camera
                // mode. For the hair camera link, it is handled only when not in hair camera mode.
                if (MAKEUP_CAM_PATTERN.matcher(link).matches() && activity instanceof CameraActivity) {
                    return CameraCtrl.isHairCam(activity.getIntent());
                }
                if (link.contains("ymk://action/haircam") && activity instanceof CameraActivity) {
                    return !CameraCtrl.isHairCam(activity.getIntent());
                }
                return true;
            }
            // Look links are ignored only while a camera screen is already in look mode.
            return !(activity instanceof CameraActivity) || !((CameraActivity) activity).isLookMode() ? true : handled;
        }

        private static void clearCache() {
            ViewEngine.getInstance().releaseCache(-10L);
            ViewEngine.getInstance().releaseCache(-11L);
        }

        /**
         * Blocks exactly one case: a launcher link while a promotion web viewer is open and the
         * current setting makes promotion the home page.
         */
        private static boolean canLaunch(final Activity activity, final String link) {
            return !(activity instanceof PromotionWebViewerActivity) || !ConsultationModeUnit.getCurrentSetting().isPromotionHome()
                || !link.contains("ymk://launcher");
        }

        private static void onLaunchBlocked(final Activity activity) {
            if (activity instanceof PromotionWebViewerActivity) {
                ((PromotionWebViewerActivity) activity).onIdleReturn();
            }
        }

    }

    public static class BrandSetting {

        /**
         * Keys are exact, case-sensitive category names. Guava's builder throws on a repeated key,
         * so each name may appear only once.
         */
        private static final Map<String, LiveCategoryCtrl.LiveCategory> liveCategoryMap =
            ImmutableMap.<String, LiveCategoryCtrl.LiveCategory>builder()
                .put("eye_shadow", LiveCategoryCtrl.LiveCategory.EYE_SHADOW)
                .put("eyelashes", LiveCategoryCtrl.LiveCategory.EYELASHES)
                .put("mascara", LiveCategoryCtrl.LiveCategory.MASCARA)
                .put("eye_line", LiveCategoryCtrl.LiveCategory.EYE_LINER)
                .put("look", LiveCategoryCtrl.LiveCategory.LOOKS)
                .put("lipstick", LiveCategoryCtrl.LiveCategory.LIP_COLOR)
                .put("blush", LiveCategoryCtrl.LiveCategory.BLUSH)
                .put("eye_contact", LiveCategoryCtrl.LiveCategory.EYE_CONTACT)
                .put("skin_toner", LiveCategoryCtrl.LiveCategory.FOUNDATION)
                .put("eye_brow", LiveCategoryCtrl.LiveCategory.EYE_BROW)
                .put("contour", LiveCategoryCtrl.LiveCategory.CONTOUR)
                .put("highlight", LiveCategoryCtrl.LiveCategory.HIGHLIGHT)
                .put("hair_dye", LiveCategoryCtrl.LiveCategory.HAIR_COLOR)
                .build();

        private static final Map<String, ShareActionProvider.ShareActionType> shareActionMap =
            ImmutableMap.<String, ShareActionProvider.ShareActionType>builder()
                .put("BeautyCircle", ShareActionProvider.ShareActionType.BEAUTY_CIRCLE)
                .put("Facebook", ShareActionProvider.ShareActionType.FACEBOOK)
                .put("Whatsapp", ShareActionProvider.ShareActionType.WHATS_APP)
                .put("Instagram", ShareActionProvider.ShareActionType.INSTAGRAM)
                .put("Instagram stories", ShareActionProvider.ShareActionType.INSTAGRAM_STORIES)
                .put("Email", ShareActionProvider.ShareActionType.EMAIL)
                .put("WeChat", ShareActionProvider.ShareActionType.WECHAT)
                .put("WeChat moments", ShareActionProvider.ShareActionType.WECHAT_MOMENT)
                .put("Line", ShareActionProvider.ShareActionType.LINE)
                .put("U", ShareActionProvider.ShareActionType.U)
                .put("Twitter", ShareActionProvider.ShareActionType.TWITTER)
                .put("Message", ShareActionProvider.ShareActionType.MESSAGES)
                .put("Weibo", ShareActionProvider.ShareActionType.WEIBO)
                .build();

        /**
         * "eye_lash" maps to the same EYELASHES category as "eyelashes" does in the map above.
         */
        private static final Map<String, LiveCategoryCtrl.LiveCategory> eyeLashCategories =
            ImmutableMap.<String, LiveCategoryCtrl.LiveCategory>builder()
                .put("eye_lash", LiveCategoryCtrl.LiveCategory.EYELASHES)
                .build();

        private static final BrandSetting DEFAULT_INSTANCE = new BrandSetting();
        private static final ShadeFinderOptions DEFAULT_SHADE_FINDER_CONFIG = new ShadeFinderOptions();
        private static final List<LiveCategoryCtrl.LiveCategory> defaultLiveCategories =
            ImmutableList.of(LiveCategoryCtrl.LiveCategory.EYE_BROW, LiveCategoryCtrl.LiveCategory.CONTOUR, LiveCategoryCtrl.LiveCategory.HIGHLIGHT, LiveCategoryCtrl.LiveCategory.HAIR_COLOR);

        private final boolean enterCollagePage;
        private final String brandCode;
        private final String brandUrl;
        private final boolean detailPage;
        private final boolean enableShare;
        private final boolean enableSave;
        private final boolean allowFlipTemp;
        private final String makeupCamDeepLink;
        private final boolean printEnabled;
        private final boolean allowFlip;
        private final int idleSeconds;
        private final String idleReturnLink;
        private int toleranceTime;
        private String orientation = "Portrait";

        private int cameraFacing;
        private Rect printBorderArea = new Rect();
        private String urlTemplate = "";
        private int faceWidth;
        private int faceHeight;
        private boolean disableFlip;
        private String helpText = "";
        private boolean beautifySettingHidden;
        private String headerTitle;

        private boolean colorChipsEnabled;
        private boolean skinSmoothEnabled = true;
        private int skinSmoothLevel = 0;
        private int faceReshape = -1000;
        private int eyeEnlarger = -1000;
        private boolean enableLookHowTo;
        private int layoutType;
        private String landscapeMode = "";
        private boolean hairColorIconShown;
        private String timestamp = "";
        private String bannerUrl = "";
        private List<String> baseIds = Collections.emptyList();
        private List<CollageItem> liveCategoryItems = Collections.emptyList();
        private List<GuidHolder> subTemplateNames = Collections.emptyList();
        private boolean facialRecognitionEnabled;
        private AiRecommendConfig downloadSettings = new AiRecommendConfig();
        private int skinSmootherIntensity = 70;
        private List<String> allowLangs = new ArrayList<>();
        private List<String> categoryIds = Collections.emptyList();
        private int previewCount = 2;
        private String mode = "";
        private List<String> lookIds = Collections.emptyList();
        private ShadeFinderConfig shadeFinderConfig = new ShadeFinderConfig();
        /**
         * Every setting left at its default shares this one ShadeFinderOptions instance.
         */
        private ShadeFinderOptions shadeFinderSettings = DEFAULT_SHADE_FINDER_CONFIG;
        private boolean enableCompare;

        private String compareText = "";
        private List<LookButtonInfo> lookHowTos = new ArrayList<>();
        private Map<String, String> patternNames = Collections.emptyMap();
        private List<Long> idTimes = Collections.emptyList();
        private List<String> makeupItemGuids = Collections.emptyList();
        private CustomCameraConfig compareSettings = new CustomCameraConfig();
        private ExtraProperties customProperties = new ExtraProperties();
        private boolean enterByDeeplink;
        private final List<LiveCategoryCtrl.LiveCategory> allLiveCategories = new ArrayList<>();

    }
}

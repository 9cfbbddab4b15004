package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.graphics.Rect;
import android.text.TextUtils;
import com.google.common.collect.ImmutableMap;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.MessageDialog;
import com.pf.common.json.JsonHelper;
import com.pf.common.json.JsonModel;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NumberUtils;
import com.pf.common.utility.TraceLog;
import io.reactivex.CompletableSource;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationModeUnit {

    static final String TAG = "ConsultationModeUnit";
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private static volatile int migration = 1;

    private static final MessageDialog brandIdDialog;

    // ================== Inner Classes ==================

    public static final class SessionTimer {
        public static void start() {
            // Only the first start() after a stop records the start times and sends the clock
            // event; repeated calls leave a running session untouched.
            if (SessionClock.getStartTime() == 0) {
                SessionClock.setStartTime(System.currentTimeMillis());
                SessionClock.setStartNanoTime(System.nanoTime());
                new SessionClock().send();
            }
        }

        public static void stop() {
            if (SessionClock.getStartTime() > 0) {
                // The end event is sent before the start times are reset to 0. The reset lets the
                // next start() open a new session.
                new SessionEndEvent().send();

                SessionClock.setStartTime(0);
                SessionClock.setStartNanoTime(0);
            }
        }
    }

    public static class NoFaceIdleHelper {

        public static NoFaceIdleHelper getInstance() {
            return InstanceHolder.INSTANCE;
        }

        private boolean idle;

        private final int timeoutSeconds;
        private final Runnable timeoutRunnable;

        private NoFaceIdleHelper() {
            // Read once, when the singleton is first created. Later brand settings do not change
            // the timeout. A value of 30 gives a delay of 30000 ms.
            timeoutSeconds = ConsultationModeUnit.getBrandSetting().getToleranceTime();
            timeoutRunnable = this::onIdleTimeout;
        }

        /**
         * Runs on the posted timeout: it ends the session and clears idle, so isEnabled() can
         * become true again.
         */
        private void onIdleTimeout() {
            SessionTimer.stop();
            idle = false;
        }

        public boolean isIdle() {
            return idle;
        }

        public boolean isEnabled() {
            // A tolerance of 0 turns the helper off. While a timeout is pending it also reports
            // disabled.
            return timeoutSeconds != 0 && !isIdle();
        }

        public void start() {
            new TraceLog.Builder()
                    .message("NoFaceIdleHelper.start()")
                    .withStackTrace()
                    .build()
                    .print();
            // Cancels any pending timeout first, so at most one is queued and each call restarts
            // the full countdown.
            stop();
            idle = true;
            Globals.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(timeoutSeconds));
        }

        public void stop() {
            idle = false;
            // Removes the same Runnable instance that start() posted, so the pending timeout is
            // cancelled.
            Globals.removeCallbacks(timeoutRunnable);
        }

        private static final class InstanceHolder {
            private static final NoFaceIdleHelper INSTANCE = new NoFaceIdleHelper();
        }
    }

    @JsonModel
    public static final class ShadeFinderConfig {
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();
        private ShadeFinderConfig() {}
    }

    @JsonModel
    public static final class LocalizedText {
        private final String lang;
        private final String text;

        private LocalizedText() {
            lang = "";
            text = "";
        }
    }

    @JsonModel
    public static final class TypedGuidList {
        private final String type;
        private final List<String> guidList;

        public TypedGuidList() {
            type = "";
            guidList = Collections.emptyList();
        }

        public String getType() {
            return type;
        }

        public List<String> getGuidList() {
            // Callers get a read-only view, so the list cannot be changed through it.
            return Collections.unmodifiableList(guidList);
        }
    }

    private static final class GuidHolder {

        private final String guid;

        private GuidHolder(JSONObject jo) {
            this.guid = jo.optString("guid");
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

        LookButtonInfo(JSONObject jo) {
            guid = jo.optString("guid");
            lookButtonType = jo.optString("lookButtonType");
            lookButtonLink = jo.optString("lookButtonLink");
            promotionButtonThumbnail = jo.optString("promotionButtonThumbnail");
            promotionButtonLink = jo.optString("promotionButtonLink");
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

    private static final class ConsultationItems {

        private final int count;
        private final List<CompletableSource> items;

        private ConsultationItems(int count, List<CompletableSource> items) {
            this.count = count;
            // A null list fails here, at construction, not later when the items are used.
            this.items = Objects.requireNonNull(items);
        }
    }

    public static final class InitOptions {

        private final boolean enabled;
        private final boolean debugMode;
        private final boolean testBed;
        private final boolean verbose;

        private InitOptions(Builder builder) {
            enabled = builder.enabled;
            debugMode = builder.debugMode;
            testBed = builder.testBed;
            verbose = builder.verbose;
        }

        private boolean isEnabled() {
            return enabled;
        }

        private boolean isDebugMode() {
            return debugMode;
        }

        private Server getServer() {
            // The test-bed flag picks TEST_BED; every other case uses PRODUCTION.
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean isVerbose() {
            return verbose;
        }

        public static final class Builder {
            private boolean enabled;
            private boolean debugMode;
            private boolean testBed;
            private boolean verbose;

            public Builder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public Builder setDebugMode(boolean debugMode) {
                this.debugMode = debugMode;
                return this;
            }

            public Builder setTestBed(boolean testBed) {
                this.testBed = testBed;
                return this;
            }

            public Builder setVerbose(boolean verbose) {
                this.verbose = verbose;
                return this;
            }

            public InitOptions build() {
                return new InitOptions(this);
            }
        }
    }

    public interface ModeListener {
        /**
         * A no-op listener that can be passed instead of null, so callers need no null checks.
         */
        ModeListener EMPTY = new ModeListener() {
            @Override
            public void onStart() {
                // nothing
            }

            @Override
            public void onFinish() {
                // nothing
            }
        };

        void onStart();

        void onFinish();
    }

    // Brand settings parsed from the server JSON.
    public static class BrandSetting {

        /**
         * Only the "eye_lash" name maps here. Matches go to allLiveCategories, not to the hidden
         * list.
         */
        private static final Map<String, LiveCategoryCtrl.LiveCategory> eyeLashCategories =
                ImmutableMap.<String, LiveCategoryCtrl.LiveCategory>builder()
                        .put("eye_lash", LiveCategoryCtrl.LiveCategory.EYELASHES).build();

        /**
         * Every field is empty, false or 0. This is the fallback when no server settings apply.
         */
        private static final BrandSetting DEFAULT_INSTANCE = new BrandSetting();

        private final String brandCode;
        private final String brandUrl;

        private final boolean detailPage;
        private final boolean enableShare;
        private final boolean enableSave;
        private final boolean allowFlip;
        private final String makeupCamDeepLink;
        private final boolean printEnabled;
        private final int idleSeconds;
        private final String idleReturnLink;
        private final boolean allowFlipTemp;
        private final List<CustomerInfo> customers;
        private final String title;
        private final boolean skipEditRoom;
        private final boolean enterCollagePage;
        private final boolean hasShareTo;
        private final List<ShareActionProvider.ShareActionType> shareTargets;
        private final String appVersion;
        private final String mailSubject;
        private final String mailContent;

        private final boolean hideLiveCamCategory;
        private final List<LiveCategoryCtrl.LiveCategory> liveCamCategories;
        private final String shopInfoUrl;
        private final String storeId;

        private final boolean showBanner;
        private final String captureButtonDeepLink;
        private final boolean uiWebPage;
        private final String uiWebPageZipUrl;
        private final String coBrandingLogoUrl;
        private final String sharedCollageResult;
        private final long lastModified;
        private final boolean detailButtonInMakeupCam;
        private final List<String> relatedGuids;
        private final long flushDelayInterval;
        private final String webPageForGetPhotoUrl;
        private final String s3Region;
        private final String aiUserUploadUrl;

        private boolean showLinkBar;
        private boolean accessibilityUiEnabled;
        private int layoutType;

        private boolean alwaysShowBrandWall;
        private List<String> makeupItemGuids = Collections.emptyList();

        private CustomCameraConfig compareSettings = new CustomCameraConfig();
        private boolean showTitle;
        private int toleranceTime;
        private int cameraFacing;
        private boolean disableFlip;
        private boolean beautifySettingHidden;
        private boolean colorChipsEnabled;
        private boolean hairColorIconShown;
        private ExtraProperties customProperties = new ExtraProperties();
        private boolean facialRecognitionEnabled;
        private String headerTitle;
        private String sharedCollageOrientation = "Portrait";
        private Rect printBorderArea = new Rect();
        private final List<LiveCategoryCtrl.LiveCategory> allLiveCategories = new ArrayList<>();

        private boolean showAdvanced;
        private boolean testing;

        /**
         * The value set used for DEFAULT_INSTANCE: empty strings, empty immutable lists, false and
         * 0.
         */
        private BrandSetting() {
            brandCode = "";
            brandUrl = "";
            detailPage = false;
            enableShare = false;
            enableSave = false;
            allowFlip = false;
            makeupCamDeepLink = "";
            printEnabled = false;
            idleSeconds = 0;
            idleReturnLink = "";
            allowFlipTemp = false;
            customers = Collections.emptyList();
            title = "";
            skipEditRoom = false;
            enterCollagePage = false;
            hasShareTo = false;
            shareTargets = Collections.emptyList();
            appVersion = "";
            mailSubject = "";
            mailContent = "";
            hideLiveCamCategory = false;
            liveCamCategories = Collections.emptyList();
            shopInfoUrl = "";
            storeId = "";
            showBanner = false;
            captureButtonDeepLink = "";
            uiWebPage = false;
            uiWebPageZipUrl = "";
            coBrandingLogoUrl = "";
            sharedCollageResult = "";
            lastModified = 0;
            detailButtonInMakeupCam = false;
            relatedGuids = Collections.emptyList();

            showLinkBar = false;
            accessibilityUiEnabled = false;

            alwaysShowBrandWall = false;
            makeupItemGuids = Collections.emptyList();

            compareSettings = new CustomCameraConfig();

            customProperties = new ExtraProperties();

            flushDelayInterval = 0;
            webPageForGetPhotoUrl = "";
            s3Region = "";
            aiUserUploadUrl = "";

            showAdvanced = false;
        }

        private BrandSetting(JSONObject jo) {
            brandCode = jo.optString("brandId");
            brandUrl = jo.optString("url");
            detailPage = jo.optBoolean("detailPage");
            enableShare = jo.optBoolean("showPerfect");
            enableSave = jo.optBoolean("showECLink");
            allowFlip = jo.optBoolean("luxury");
            makeupCamDeepLink = jo.optString("makeupCamDeepLink");
            printEnabled = jo.optBoolean("enablePrintFunction");
            idleSeconds = jo.optInt("idleSeconds");
            idleReturnLink = jo.optString("idleReturnLink");
            allowFlipTemp = jo.optBoolean("qrcode");
            customers = parseCustomers(jo);
            title = jo.optString("waterMark");
            skipEditRoom = jo.optBoolean("skipEditRoom");
            enterCollagePage = jo.optBoolean("enterCollagePage");
            // The same array feeds both fields. A missing or empty array leaves hasShareTo false,
            // yet shareTargets then holds every known target.
            JSONArray shareTos = jo.optJSONArray("shareTo");
            hasShareTo = isShareToConfigured(shareTos);
            shareTargets = parseShareTargets(shareTos);
            appVersion = jo.optString("version");
            mailSubject = jo.optString("mailSubject");
            mailContent = jo.optString("mailContent");
            hideLiveCamCategory = jo.optBoolean("hideLiveCamCategory");
            // This must run before parseCustomProperties. "showLiveCamCategoryItems" removes
            // entries from this list, so it has to be filled first.
            liveCamCategories = parseLiveCamCategories(jo);
            shopInfoUrl = jo.optString("shopInfoURL");
            storeId = jo.optString("webpageURL");
            showBanner = jo.optBoolean("showColorNumber");
            captureButtonDeepLink = jo.optString("captureButtonDeepLink");
            uiWebPage = jo.optBoolean("uiWebPage");
            uiWebPageZipUrl = jo.optString("uiWebPageZipURL");
            coBrandingLogoUrl = jo.optString("coBrandingLogoURL");
            sharedCollageResult = jo.optString("sharedCollageResult");
            lastModified = jo.optLong("lastModified");
            // The field stays false when the key is absent.
            detailButtonInMakeupCam = jo.optBoolean("detailButtonInMakeupCam", false);
            relatedGuids = parseAllowLangs(jo);
            testing = jo.optBoolean("testing", false);
            flushDelayInterval = jo.optLong("flushDelayInterval");
            webPageForGetPhotoUrl = jo.optString("webPageForGetPhotoURL");
            s3Region = jo.optString("s3Region");
            aiUserUploadUrl = jo.optString("aiUserUploadURL");

            // A missing array gives an empty list. The null dereference is caught inside the
            // parser.
            makeupItemGuids = parseMakeupItemGuids(jo.optJSONArray("makeupItemGUIDs"));
            parseCustomProperties(jo);

            // Runs after parseCustomProperties and reads the same JSON object separately.
            customProperties = ExtraProperties.parse(jo);

            // The freeJSON and extraInfo blocks are parsed last. A failure in them leaves every
            // field set above unchanged.
            parseFreeJson(jo);
            parseExtraInfo(jo);
        }

        private static List<CustomerInfo> parseCustomers(JSONObject jo) {
            List<CustomerInfo> customers = new ArrayList<>();

            try {
                // getJSONArray throws when "customerList" is missing, so the result is an empty
                // list. Customers read before a failing element are kept.
                JSONArray ja = jo.getJSONArray("customerList");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject customer = (JSONObject) ja.get(i);
                    customers.add(new CustomerInfo.CustomerInfoBuilder()
                            .customerId(customer.optLong("customerId"))
                            .imageUrl(customer.optString("imgURL"))
                            .build());
                }
            } catch (JSONException e) {
                Log.e(TAG, "parseCustomerList exception", e);
            }

            return customers;
        }

        private static boolean isShareToConfigured(JSONArray ja) {
            // Null and zero-length arrays both count as not configured.
            return ja != null && ja.length() > 0;
        }

        private static List<ShareActionProvider.ShareActionType> parseShareTargets(JSONArray ja) {
            List<ShareActionProvider.ShareActionType> targets = new ArrayList<>();

            try {
                int length = ja != null ? ja.length() : 0;

                // Names not in shareTypeMap are skipped silently.
                for (int i = 0; i < length; ++i) {
                    String type = ja.getString(i);
                    ShareActionProvider.ShareActionType target = shareTypeMap.get(type);
                    if (target != null) {
                        targets.add(target);
                    }
                }

                /*
                  Enable all by default for missing or empty input.
                 */
                if (length == 0) {
                    // This applies only to a missing or zero-length array. An array holding only
                    // unknown names gives an empty list, not all targets.
                    targets.addAll(shareTypeMap.values());
                }
            } catch (JSONException e) {
                Log.e(TAG, "parseShareTo exception", e);
            }

            return targets;
        }

        /**
         * Not static, because it also adds to allLiveCategories. That field is initialized before
         * the constructor body calls this method.
         */
        private List<LiveCategoryCtrl.LiveCategory> parseLiveCamCategories(JSONObject jo) {
            JSONArray ja = jo.optJSONArray("hideLiveCamCategoryItems");
            // Starts from hiddenLiveCamCategories and appends the mapped names. The result is a
            // mutable ArrayList, which the removals in applyCustomProperty depend on.
            List<LiveCategoryCtrl.LiveCategory> categories = new ArrayList<>(hiddenLiveCamCategories);

            try {
                int length = ja != null ? ja.length() : 0;

                for (int i = 0; i < length; ++i) {
                    String category = ja.getString(i);

                    if (!TextUtils.isEmpty(category)) {
                        LiveCategoryCtrl.LiveCategory liveCategory = eyeLashCategories.get(category);
                        if (liveCategory != null) {
                            allLiveCategories.add(liveCategory);
                        }
                    }

                    // Unlike the eye-lash lookup above, an empty name is still looked up here.
                    LiveCategoryCtrl.LiveCategory liveCategory = liveCategoryMap.get(category);
                    if (liveCategory != null) {
                        categories.add(liveCategory);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "parseHideLiveCamCategoryItems exception", e);
            }

            return categories;
        }

        private static List<String> parseMakeupItemGuids(JSONArray ja) {
            List<String> guids = new ArrayList<>();

            try {
                // A null array throws here, and the empty list is returned. Entries that are not
                // strings are converted with optString.
                for (int i = 0; i < ja.length(); ++i) {
                    guids.add(ja.optString(i));
                }
            } catch (Throwable th) {
                Log.e(TAG, "parseMakeupItemGUIDs exception", th);
            }

            return guids;
        }

        private void parseCustomProperties(JSONObject jo) {
            JSONArray ja = jo.optJSONArray("customProperties");
            int length = ja != null ? ja.length() : 0;

            // The first malformed entry ends parsing; later entries are ignored. Entries already
            // applied stay in effect.
            for (int i = 0; i < length; ++i) {
                try {
                    applyCustomProperty(ja.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e(TAG, "parseCustomProperties exception", e);
                    return;
                }
            }
        }

        private void applyCustomProperty(JSONObject jo) {
            String name = jo.optString("name");
            // Entries with no name are skipped. Unknown names fall through the switch and change
            // nothing.
            if (TextUtils.isEmpty(name)) {
                return;
            }

            switch (name) {
                case "toleranceTime":
                    toleranceTime = jo.optInt("value");
                    break;
                case "sharedCollageResultOrientation":
                    // A missing value keeps the "Portrait" default.
                    sharedCollageOrientation = jo.optString("value", "Portrait");
                    break;
                case "printBorderArea":
                    printBorderArea = parsePrintBorderArea(jo.optString("value"));
                    break;
                case "photoOnSrvDays":
                    cameraFacing = jo.optInt("value");
                    break;
                case "parameterOfECLink":
                    urlTemplate = jo.optString("value");
                    break;
                case "isDisableFlipCamBtn":
                    disableFlip = jo.optBoolean("value");
                    break;
                case "purQRwithStoreInfoURL":
                    helpText = jo.optString("value");
                    break;
                case "printSize":
                    parsePrintSize(jo.optString("value"));
                    break;
                case "isHideBeautifySetting":
                    beautifySettingHidden = jo.optBoolean("value");
                    break;
                case "beautifySettingCameraTimer":
                    skinSmoothLevel = parseCameraTimer(jo.optString("value"));
                    break;
                case "beautifySettingIsEnableSkinSmooth":
                    skinSmoothEnabled = jo.optBoolean("value");
                    break;
                case "beautifySettingFaceReShape":
                    // -1000 is stored when "value" is absent, to tell "not set" apart from a real
                    // level.
                    faceReshape = jo.optInt("value", -1000);
                    break;
                case "beautifySettingEyeEnlarger":
                    eyeEnlarger = jo.optInt("value", -1000);
                    break;
                case "ymkOrientation":
                    landscapeMode = jo.optString("value");
                    break;
                case "testIdAfterDaysShowWatermark":
                    layoutType = jo.optInt("value");
                    break;
                case "beautifySettingSkinSmootherIntensity":
                    skinSmootherIntensity = jo.optInt("value");
                    break;
                case "hairColorCamIsShowIcon":
                    hairColorIconShown = jo.optBoolean("value");
                    break;
                case "isEnableColorChips":
                    colorChipsEnabled = jo.optBoolean("value");
                    break;
                case "expiredPageURL":
                    compareText = jo.optString("value");
                    break;
                case "isEnableStoreFilter":
                    showLinkBar = jo.optBoolean("value");
                    break;
                case "enableProductNameTwoRow":
                    // split() always returns at least one element, so an empty value gives a
                    // one-element list holding "". The list is fixed-size.
                    allowLangs = Arrays.asList(jo.optString("value").split(","));
                    break;
                case "isEnableAccessibilityUI":
                    accessibilityUiEnabled = jo.optBoolean("value");
                    break;
                case "isAlwaysShowBrandWall":
                    alwaysShowBrandWall = jo.optBoolean("value");
                    break;
                case "removeAutoApplyByCategory":
                    categoryIds = Arrays.asList(jo.optString("value").split(","));
                    break;
                case "brandWallStyle":
                    // Defaults to 2 when "value" is absent.
                    previewCount = jo.optInt("value", 2);
                    break;
                case "uiModeForEyebrowMakeupCam":
                    mode = jo.optString("value");
                    break;
                case "enableKissTryCategoryItems":
                    lookIds = Arrays.asList(jo.optString("value").split(","));
                    break;
                case "isTrialBrandID":
                    showTitle = jo.optBoolean("value");
                    break;
                case  "showLiveCamCategoryItems":
                    try {
                        // Each listed name that maps to a category removes one matching entry from
                        // liveCamCategories. Unknown names are ignored.
                        List<String> showItems = Arrays.asList(jo.optString("value").split(","));
                        if (CollectionUtils.isEmpty(showItems)) {
                            break;
                        }
                        for (int i = 0; i < showItems.size(); i++) {
                            String keyName = showItems.get(i);
                            LiveCategoryCtrl.LiveCategory liveCategory = liveCategoryMap.get(keyName);
                            if (liveCategory != null) {
                                // remove(Object) drops only the first occurrence. A category
                                // listed twice in the hidden list stays once.
                                liveCamCategories.remove(liveCategory);
                            }
                        }

                    } catch (Throwable e) {
                        Log.b(TAG, "" + e);
                    }
                    break;

                case "isEnableFacialRecognition":
                    facialRecognitionEnabled = jo.optBoolean("value");
                    break;
                case "virtualTryonFilterURL":
                    headerTitle = jo.optString("value");
                    break;

                case "isUseCamera2API":
                    showAdvanced = jo.optBoolean("value");
                    break;
            }
        }

        private void parsePrintSize(String size) {
            if (TextUtils.isEmpty(size)) {
                return;
            }

            // "1200x1800" and "1200X1800" give 1200 and 1800. Any input that does not split into
            // exactly two parts leaves both fields unchanged.
            String[] wh = size.split("[xX]");
            if (wh.length == 2) {
                faceWidth = NumberUtils.parseInteger(wh[0].trim());
                faceHeight = NumberUtils.parseInteger(wh[1].trim());
            }
        }

        private static int parseCameraTimer(String v) {
            // An empty value or "off", in any case, disables the timer.
            if (TextUtils.isEmpty(v) || "off".equalsIgnoreCase(v)) {
                return 0;
            }

            // Every non-digit is stripped, so "3s" gives 3 and "10 sec" gives 10. A result not in
            // CameraCtrl.TIMER_SECONDS becomes 0.
            int value = NumberUtils.parseInt(v.replaceAll("\\D+", ""), 0);
            if (!CameraCtrl.TIMER_SECONDS.contains(value)) {
                value = 0;
            }
            return value;
        }

        private static Rect parsePrintBorderArea(String area) {
            if (TextUtils.isEmpty(area)) {
                return new Rect();
            }

            final int numComp = 4;
            Integer[] comp = new Integer[numComp];
            // Components missing from the input stay 0.
            Arrays.fill(comp, 0);

            List<String> area2 = Arrays.asList(area.split(","));
            // At most four values are read; any extra ones are ignored.
            int length = area2.size() <= numComp ? area2.size() : numComp;

            // For example, "10,20,30,40" gives Rect(left 40, top 10, right 30, bottom 20).
            for (int i = 0; i < length; ++i) {
                comp[i] = NumberUtils.parseInteger(area2.get(i).trim());
            }
            // Input order is top, bottom, right, left.
            return new Rect(comp[3], comp[0], comp[2], comp[1]);
        }

        private void parseFreeJson(JSONObject jo) {
            try {
                // Throws when "freeJSON" is missing, so none of the fields below are set. A
                // failure partway keeps the fields assigned before it.
                JSONObject jo2 = jo.getJSONObject("freeJSON");

                this.lookHowTos = parseLookHowTo(jo2);
                this.chooseGuideWebpageUrl = jo2.optString("chooseGuideWebpageURL");
                this.bannerUrl = jo2.optString("itemPurchaseRedirect");
                this.baseIds = parseAllowLangsList(jo2);
                this.liveCategoryItems = parseItemList16x9(jo2);
                this.subTemplateNames = parseItemSets(jo2);

                String aiRecommend = jo2.optString("aiRecommend");
                // Any non-empty "aiRecommend" string turns this on and is parsed as
                // AiRecommendConfig. An empty one gives a default config.
                enableCompare = !TextUtils.isEmpty(aiRecommend);

                downloadSettings = !enableCompare
                        ? new AiRecommendConfig()
                        : JsonHelper.DEFAULT.fromJson(aiRecommend, AiRecommendConfig.class);

                this.patternNames = parsePatternNames(jo2);
                parseSkinCare(jo2);
                parseBrandWall(jo2);

                String s = jo2.optString("customCameraBtn");
                compareSettings = TextUtils.isEmpty(s)
                        ? new CustomCameraConfig()
                        : JsonHelper.DEFAULT.fromJson(s, CustomCameraConfig.class);

                String s3 = jo2.optString("shadeFinder");
                // A missing or empty "shadeFinder" reuses the shared defaultShadeFinderSettings
                // instance, not a new object.
                shadeFinderSettings = TextUtils.isEmpty(s3)
                        ? defaultShadeFinderSettings
                        : JsonHelper.DEFAULT.fromJson(s3, ShadeFinderSettings.class);
            } catch (JSONException e) {
                Log.e(TAG, "parseFreeJson exception", e);
            }
        }

        private void parseExtraInfo(JSONObject jo) {
            String extraInfo = jo.optString("extraInfo");
            // An empty or missing "extraInfo" gives a fresh ShadeFinderConfig with an empty
            // mapping.
            this.extraInfo = TextUtils.isEmpty(extraInfo)
                    ? new ConsultationModeUnit.ShadeFinderConfig()
                    : JsonHelper.DEFAULT.fromJson(extraInfo, ConsultationModeUnit.ShadeFinderConfig.class);
        }

        private void parseBrandWall(JSONObject jo) {
            try {
                List<Long> cmsIdList = new ArrayList<>();
                // A missing "brandWall" object or "cmsIdList" array throws inside the try. idTimes
                // then keeps its previous value.
                JSONObject jo2 = jo.optJSONObject("brandWall");
                JSONArray ja = jo2.optJSONArray("cmsIdList");
                for (int i = 0; i < ja.length(); ++i) {
                    cmsIdList.add(ja.optLong(i));
                }
                // Assigned only after the whole array is read, so a partial list is never stored.
                idTimes = cmsIdList;
            } catch (Throwable th) {
                Log.e(TAG, "parseBrandWall exception", th);
            }
        }

        private void parseSkinCare(JSONObject jo) {
            try {
                // When "skinCare" is missing, hideSkinAge keeps its previous value.
                JSONObject jo2 = jo.getJSONObject("skinCare");
                hideSkinAge = jo2.optBoolean("isHideSkinAge");
            } catch (JSONException e) {
                Log.e(TAG, "parseSkinCare exception", e);
            }
        }

        private static List<String> parseAllowLangsList(JSONObject jo) {
            List<String> allowLangs = new ArrayList<>();
            // Empty entries in this array are dropped. A missing array gives an empty mutable
            // list.
            String key = "collagesList";
            JSONArray ja = jo.optJSONArray(key);

            if (ja != null) {
                for (int i = 0; i < ja.length(); ++i) {
                    String lang = ja.optString(i);
                    if (!TextUtils.isEmpty(lang)) {
                        allowLangs.add(lang);
                    }
                }
            }

            return allowLangs;
        }

        private static List<GuidHolder> parseItemSets(JSONObject jo) {

            JSONArray ja = jo.optJSONArray("itemSetList");

            if (ja != null) {
                List<GuidHolder> itemSets = new ArrayList<>();

                // All or nothing: one bad element gives an empty list, not a partial one.
                try {
                    for (int i = 0; i < ja.length(); ++i) {
                        itemSets.add(new GuidHolder(ja.getJSONObject(i)));
                    }
                } catch (Throwable th) {
                    return Collections.emptyList();
                }
                return itemSets;
            } else {
                return Collections.emptyList();
            }
        }

        private static List<CollageItem> parseItemList16x9(JSONObject jo) {

            JSONArray ja = jo.optJSONArray("itemList_16x9");

            if (ja != null) {
                List<CollageItem> list = new ArrayList<>();

                // All or nothing: any element that fails to parse or build gives an empty list.
                try {
                    for (int i = 0; i < ja.length(); ++i) {
                        list.add(new CollageItem(ja.getJSONObject(i)));
                    }
                } catch (Throwable th) {
                    return Collections.emptyList();
                }
                return list;
            } else {
                return Collections.emptyList();
            }
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import com.cyberlink.beautycircle.model.network.NetworkFile;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ActionUrlHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.WebViewerExActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.MessageDialog;
import com.pf.common.annotation.Keep;
import com.pf.common.utility.Log;
import com.pf.common.utility.ToastUtils;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import io.reactivex.CompletableSource;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationModeUnit {

    private final static String TAG = "ConsultationModeUnit";

    private static volatile int migration = 1;

    /**
     * Formats as year/month/day with 24-hour time in the default time zone. SimpleDateFormat keeps
     * mutable state, so use from several threads needs outside synchronization.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    private static CameraMode cameraMode = CameraMode.DEFAULT;

    private static final MessageDialog messageDialog;


    public interface ModeListener {
        /**
         * A no-op listener for callers that must pass one but need no callbacks.
         */
        ModeListener EMPTY = new ModeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        };

        void onStart();

        void onFinish();
    }

    private static final class ConsultationItems {
        private final int count;
        private final List<CompletableSource> items;

        private ConsultationItems(
                final int count,
                @NonNull final List<CompletableSource> items) {

            this.count = count;
            // A null list fails here with NullPointerException, at construction rather than at
            // first use.
            this.items = Objects.requireNonNull(items);
        }
    }

    private static final class CollageItem {
        private final String guid;
        private final String itemType;

        private CollageItem(@NonNull final JSONObject object) {
            // optString gives "" for missing keys, so an item without itemType is never a collage.
            guid = object.optString("guid");
            itemType = object.optString("itemType");
        }

        private boolean isCollage() {
            // Exact, case-sensitive comparison with "Collages".
            return TextUtils.equals("Collages", itemType);
        }
    }

    @Keep
    public static final class ShadeFinderMappingHolder {
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        private ShadeFinderMappingHolder() {
        }
    }

    @Keep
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
            // Returns a read-only view. Callers cannot change the list through it.
            return Collections.unmodifiableList(guidList);
        }
    }

    public static class LookButtonInfo {
        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;
        private final String promotionButtonThumbnail;
        private final String promotionButtonLink;

        LookButtonInfo(final JSONObject object) {
            // Missing keys give "" rather than throwing, so a partial entry still yields a
            // LookButtonInfo.
            guid = object.optString("guid");
            lookButtonType = object.optString("lookButtonType");
            lookButtonLink = object.optString("lookButtonLink");
            promotionButtonThumbnail = object.optString("promotionButtonThumbnail");
            promotionButtonLink = object.optString("promotionButtonLink");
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

        private final boolean allowTrial;
        private final boolean analyticsEnabled;
        private final boolean testBed;
        private final boolean debug;

        private ConsultationConfig(@NonNull final ConsultationConfig.Builder builder) {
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

        @NonNull
        private Server getServer() {
            // The testBed flag alone picks the server. It is false unless the builder sets it.
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean isDebug() {
            return debug;
        }

        public static final class Builder {

            /**
             * Every flag defaults to false when its setter is not called.
             */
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

            public Builder setTestBed(final boolean testBed) {
                this.testBed = testBed;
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

    public static final class SessionTimer {

        public static void start() {
            // A start time of 0 means no session is running, so repeated calls do not restart the
            // clock or send a second start event.
            if (SessionClock.getStartTime() == 0) {
                SessionClock.setStartTime(System.currentTimeMillis());
                SessionClock.setStartNanoTime(System.nanoTime());
                new SessionClock().send();
            }
        }

        public static void stop() {
            // The end event is sent only when a session was started. Resetting the times to 0
            // afterwards lets the next start() begin a new session.
            if (SessionClock.getStartTime() > 0) {
                // The end event is sent while the start times are still set. They are cleared only
                // after it.
                new SessionEndEvent().send();
                SessionClock.setStartTime(0);
                SessionClock.setStartNanoTime(0);
            }
        }
    }

    public static class NoFaceIdleHelper {

        private boolean idle;
        /**
         * Read once, when the singleton is first built, from whatever getBrandSetting() and
         * cameraMode return at that moment. Later changes to the brand or camera mode do not
         * change this timeout.
         */
        private final int timeoutSeconds = ConsultationModeUnit.getBrandSetting().getToleranceTime();

        /**
         * One Runnable instance is kept so that removeCallbacks in stop() matches the one that
         * start() posted.
         */
        private final Runnable timeoutRunnable = () -> onIdleTimeout();

        private NoFaceIdleHelper() {
        }

        /**
         * When no face is seen for the whole tolerance time, the session is ended and the helper
         * leaves the idle state.
         */
        private void onIdleTimeout() {
            SessionTimer.stop();
            idle = false;
        }

        public static NoFaceIdleHelper getInstance() {
            return InstanceHolder.INSTANCE;
        }

        private static final class InstanceHolder {
            /**
             * The holder idiom builds the instance lazily, on the first getInstance() call, with
             * class initialization making that first build thread-safe.
             */
            private static final NoFaceIdleHelper INSTANCE = new NoFaceIdleHelper();
        }

        public boolean isIdle() {
            return idle;
        }

        /**
         * False when no tolerance is configured (0) or while a timeout is already pending.
         */
        public boolean isEnabled() {
            return timeoutSeconds != 0 && !isIdle();
        }

        /**
         * stop() runs first, so at most one timeout is ever pending and each call restarts the
         * full countdown.
         */
        public void start() {
            new ToastUtils.Builder().setMessage("NoFaceIdleHelper.start()").setShortDuration().build().show();
            stop();

            idle = true;

            // With a tolerance of 0 this posts with no delay. isEnabled() reports false in that
            // case, so callers can check it before calling start().
            Globals.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(timeoutSeconds));
        }

        public void stop() {
            idle = false;

            Globals.removeCallbacks(timeoutRunnable);
        }
    }

    public static class BrandSetting {
        final private static Map<String, LiveCategoryCtrl.LiveCategory> eyeLashCategories = ImmutableMap.<String, LiveCategoryCtrl.LiveCategory>builder()
                .put("eye_lash", LiveCategoryCtrl.LiveCategory.EYELASHES)
                .build();
        private static final BrandSetting DEFAULT_INSTANCE = new BrandSetting();
        private ShadeFinderConfig2 shadeFinderSettings = ConsultationModeUnit.BrandSetting.DEFAULT_SHADE_FINDER_SETTINGS;

        private final String brandCode;
        private final String brandUrl;
        private final boolean detailPage;
        private final boolean enableShare;
        private final boolean enableSave;
        private final boolean allowFlipTemp;
        private final String makeupCamDeepLink;
        private final boolean printEnabled;
        private final int idleSeconds;
        private final String idleReturnLink;
        private final boolean allowFlip;
        private final List<CustomerInfo> customers;
        private final String title;
        private final boolean skipEditRoom;
        private final boolean enterCollagePage;
        private final boolean hasShareTo;
        private final String coverImage;
        private final String coverLink;

        private static Map<String, String> parsePatternNames(@NonNull final JSONObject object) {
            // A missing "patternName" array gives an empty map. Entries lacking either guid or
            // name are skipped. A repeated guid keeps the last name.
            final JSONArray array = object.optJSONArray("patternName");
            Map<String, String> map = new HashMap<String, String>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    final JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        final String guid = item.optString("guid");
                        final String name = item.optString("name");
                        if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(name))
                            map.put(guid, name);
                    }

                }
            }
            return map;
        }

        private static List<LookButtonInfo> parseLookHowTo(@NonNull final JSONObject object) {
            List<LookButtonInfo> list = new ArrayList<LookButtonInfo>();
            try {
                // getJSONArray throws when "lookHowto" is missing. The catch then returns an empty
                // list, or the entries parsed before a failure.
                JSONArray jsonArray = object.getJSONArray("lookHowto");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    list.add(new LookButtonInfo(item));
                }
            } catch (JSONException e) {
                Log.e(TAG, "parseLookHowTo exception", e);
            }
            return list;
        }

        /**
         * A missing "allowLangs" array gives an empty list. Empty entries are dropped, and order
         * is kept.
         */
        private static List<String> parseAllowLangs(@NonNull final JSONObject object) {
            List<String> list = new ArrayList<>();
            final JSONArray array = object.optJSONArray("allowLangs");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String lang = array.optString(i);
                    if (!TextUtils.isEmpty(lang))
                        list.add(lang);
                }
            }
            return list;
        }

        public static List<BrandSetting> parseBrandSettings(final JSONObject object) {
            List<BrandSetting> list = new ArrayList<BrandSetting>();
            // A null input gives an empty list, not an exception.
            if (object == null) {
                return list;
            }
            try {
                JSONArray jsonArray = object.getJSONArray("brandList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    list.add(new BrandSetting(item));
                }
            } catch (Throwable e) {
                Log.e(TAG, "parseBrandSetting exception", e);
            }
            return list;
        }

        public String getBrandCode() {
            return brandCode;
        }

        @NonNull
        public String getBrandUrl() {
            return brandUrl;
        }

        public boolean hasBrandUrl() {
            return !TextUtils.isEmpty(brandUrl);
        }

        public boolean isActionUrl() {
            // True for either an internal or an external action URL.
            return ActionUrlHelper.isActionUrl(getBrandUrl()) || ActionUrlHelper.isExternalActionUrl(getBrandUrl());
        }

        public boolean isEnableTemplates() {
            return detailPage;
        }

        public boolean isEnableShare() {
            return enableShare;
        }

        public boolean isEnableSave() {
            return enableSave;
        }

        @NonNull
        public String getShareText() {
            return makeupCamDeepLink;
        }

        public boolean isShowTutorial() {
            return printEnabled;
        }

        public boolean isAllowFlipTemp() {
            return allowFlip;
        }

        @NonNull
        public List<CustomerInfo> getSkus() {
            return customers;
        }

        @NonNull
        public String getTitle() {
            return title;
        }


        /**
         * Mode-dependent getters follow one pattern: SHADE_FINDER reads shadeFinderSettings, while
         * DEFAULT and any other mode use this brand's own fields. cameraMode is static, so
         * switching it changes what every BrandSetting returns. A null cameraMode would make the
         * switch throw NullPointerException.
         */
        public boolean isSkipEditRoom() {
            switch (cameraMode) {
                case DEFAULT:
                    return skipEditRoom;
                case SHADE_FINDER:
                    return shadeFinderSettings.skipEditRoom;
            }
            return skipEditRoom;
        }

        public boolean isHideCameraBar() {
            return enterCollagePage;
        }

        public boolean isShowHelp() {
            return hasShareTo;
        }

        public List<ShareActionProvider.ShareActionType> getShareTypes() {
            return shareTargets;
        }

        @NonNull
        public String getCoverImage() {
            return coverImage;
        }

        public String getCoverLink() {
            return coverLink;
        }

        public boolean isHideLiveCamCategory() {
            switch (cameraMode) {
                case DEFAULT:
                    return hideLiveCamCategory;
                case SHADE_FINDER:
                    return shadeFinderSettings.hideLiveCamCategory;
            }
            return hideLiveCamCategory;
        }

        public List<LiveCategoryCtrl.LiveCategory> getLiveCategories() {
            switch (cameraMode) {
                case DEFAULT:
                    return liveCamCategories;
                case SHADE_FINDER:
                    return shadeFinderSettings.getLiveCategories();
            }
            return liveCamCategories;
        }

        public List<LiveCategoryCtrl.LiveCategory> getAllLiveCategories() {
            switch (cameraMode) {
                case DEFAULT:
                    return allLiveCategories;
                case SHADE_FINDER:
                    return shadeFinderSettings.getAllLiveCategories();
            }
            return allLiveCategories;
        }

        public String getStoreId() {
            return storeId;
        }

        public String getTagline() {
            return tagline;
        }

        public String getSubtitle() {
            return s3Region;
        }

        public String getFooter() {
            return aiUserUploadUrl;
        }

        public boolean isShowBanner() {
            return showBanner;
        }

        public String getPattern() {
            return captureButtonDeepLink;
        }

        public int getToleranceTime() {
            switch (cameraMode) {
                case DEFAULT:
                    return toleranceTime;
                case SHADE_FINDER:
                    return shadeFinderSettings.toleranceTime;
            }
            return toleranceTime;
        }

        public Rect getPrintBorderArea() {
            switch (cameraMode) {
                case DEFAULT:
                    return printBorderArea;
                case SHADE_FINDER:
                    // In shade finder mode the border is parsed again from the raw setting on
                    // every call.
                    return parsePrintBorderArea(shadeFinderSettings.printBorderArea);
            }
            return printBorderArea;
        }

        public int getCameraFacing() {
            switch (cameraMode) {
                case DEFAULT:
                    return cameraFacing;
                case SHADE_FINDER:
                    return shadeFinderSettings.getCameraFacing();
            }
            return cameraFacing;
        }

        @NonNull
        public NetworkFile.FileType getFileType() {
            // Only the exact values 1, 3, 7 and 30 select a TTL file type. Any other value,
            // including 0 or a negative one, gives Share. The value follows cameraMode, because
            // getCameraFacing() reads the shade finder settings in SHADE_FINDER mode.
            switch (getCameraFacing()) {
                case 1:
                    return NetworkFile.FileType.TTL1;
                case 3:
                    return NetworkFile.FileType.TTL3;
                case 7:
                    return NetworkFile.FileType.TTL7;
                case 30:
                    return NetworkFile.FileType.TTL30;
                default:
                    return NetworkFile.FileType.Share;
            }
        }

        @NonNull
        public String getResolvedUrl() {
            // Every "{storeID}" in urlTemplate is replaced by getLanguage(), matched
            // case-insensitively, so "{STOREID}" is replaced too. If getLanguage() returns "en",
            // "a/{storeID}/b" becomes "a/en/b". replaceAll treats '$' and '\' in the replacement
            // as group syntax, so a value holding them is not inserted as typed.
            return Pattern.compile("\\{storeID\\}", Pattern.CASE_INSENSITIVE).matcher(urlTemplate).replaceAll(getLanguage());
        }

        public String getHelpText() {
            return helpText;
        }

        public int getFaceWidth() {
            switch (cameraMode) {
                case DEFAULT:
                    return faceWidth;
                case SHADE_FINDER:
                    return shadeFinderSettings.getFaceWidth();
            }
            return faceWidth;
        }

        public int getFaceHeight() {
            switch (cameraMode) {
                case DEFAULT:
                    return faceHeight;
                case SHADE_FINDER:
                    return shadeFinderSettings.getFaceHeight();
            }
            return faceHeight;
        }

        /**
         * Both dimensions must be positive. A zero or negative width or height counts as no face
         * size.
         */
        public boolean hasFaceSize() {
            switch (cameraMode) {
                case DEFAULT:
                    return faceWidth > 0 && faceHeight > 0;
                case SHADE_FINDER:
                    return shadeFinderSettings.getFaceWidth() > 0 && shadeFinderSettings.getFaceHeight() > 0;
            }
            return faceWidth > 0 && faceHeight > 0;
        }

        public boolean isDisableFlip() {
            switch (cameraMode) {
                case DEFAULT:
                    return disableFlip;
                case SHADE_FINDER:
                    return shadeFinderSettings.isDisableFlipCamBtn;
            }
            return disableFlip;
        }

        public boolean isHideBeautify() {
            switch (cameraMode) {
                case DEFAULT:
                    return beautifySettingHidden;
                case SHADE_FINDER:
                    return shadeFinderSettings.isHideBeautifySetting;
            }
            return beautifySettingHidden;
        }

        public boolean isSkinSmoothEnabled() {
            switch (cameraMode) {
                case DEFAULT:
                    return skinSmoothEnabled;
                case SHADE_FINDER:
                    return shadeFinderSettings.beautifySettingIsEnableSkinSmooth;
            }
            return skinSmoothEnabled;
        }

        public int getSkinSmoothLevel() {
            switch (cameraMode) {
                case DEFAULT:
                    return skinSmoothLevel;
                case SHADE_FINDER:
                    return shadeFinderSettings.getSkinSmoothLevel();
            }
            return skinSmoothLevel;
        }

        public int getFaceReshape() {
            switch (cameraMode) {
                case DEFAULT:
                    return faceReshape;
                case SHADE_FINDER:
                    return shadeFinderSettings.beautifySettingFaceReShape;
            }
            return faceReshape;
        }

        public int getEyeEnlarger() {
            switch (cameraMode) {
                case DEFAULT:
                    return eyeEnlarger;
                case SHADE_FINDER:
                    return shadeFinderSettings.beautifySettingEyeEnlarger;
            }
            return eyeEnlarger;
        }

        public List<LookButtonInfo> getLookHowTos() {
            return lookHowTos;
        }

        public int getSkinSmootherIntensity() {
            switch (cameraMode) {
                case DEFAULT:
                    return skinSmootherIntensity;
                case SHADE_FINDER:
                    return shadeFinderSettings.beautifySettingSkinSmootherIntensity;
            }
            return skinSmootherIntensity;
        }

        public boolean isShowLinkBar() {
            return showLinkBar;
        }

        public List<String> getAllowLangs() {
            return allowLangs;
        }

        public boolean isShowLogo() {
            return accessibilityUiEnabled;
        }

        public boolean isShowPriceTag() {
            return alwaysShowBrandWall;
        }

        public List<String> getCategoryIds() {
            return categoryIds;
        }

        public List<String> getRecipeIds() {
            return compareModeConfig.recipeIds;
        }

        public List<String> getLookIds() {
            return lookIds;
        }

        public boolean isShowTitle() {
            return showTitle;
        }

        public int getPreviewCount() {
            return previewCount;
        }

        public boolean isAdvanced() {
            // Exact, case-sensitive match, so "advanced" is false. A null or empty mode is false.
            return !TextUtils.isEmpty(mode) && "Advanced".equals(mode);
        }

        public boolean isLandscape() {
            // Exact, case-sensitive match, unlike isPortrait(), which ignores case.
            return !TextUtils.isEmpty(landscapeMode) && "Landscape".equals(landscapeMode);
        }

        public int getLayoutType() {
            return layoutType;
        }

        public boolean isShowNotice() {
            return showNotice;
        }

        public int getLandscapeAsInt() {
            // Encodes the orientation as 1 for landscape and 0 otherwise.
            return isLandscape() ? 1 : 0;
        }

        @Nullable
        public String getBannerUrl() {
            return bannerUrl;
        }

        public long getTimestamp() {
            return lastModified;
        }

        @NonNull
        public List<String> getAllIds() {
            // Base ids come first, then the collage ids, in list order. Duplicates are kept.
            // Guava's ImmutableList rejects null elements with NullPointerException.
            return ImmutableList.<String>builder()
                    .addAll(getBaseIds())
                    .addAll(getLiveCategoryIds())
                    .build();
        }

        @NonNull
        public List<String> getBaseIds() {
            return baseIds;
        }

        @NonNull
        public List<String> getLiveCategoryIds() {
            // A new list is built on each call. Only items whose itemType is exactly "Collages"
            // contribute their guid.
            final List<String> list = new ArrayList<>();
            for (CollageItem item : liveCategoryItems) {
                if (item.isCollage()) {
                    list.add(item.guid);
                }
            }

            return list;
        }

        @NonNull
        public List<Long> getIdTimes() {
            return Collections.unmodifiableList(idTimes);
        }

        public void openWebViewer(@NonNull final Activity activity) {
            // Nothing opens unless both the base URL and the brand code are set. The call returns
            // silently otherwise.
            if (TextUtils.isEmpty(webViewerBaseUrl) || TextUtils.isEmpty(brandCode)) {
                return;
            }

            // With base "b", brand code "X", language "en" and brand id "7", this gives
            // "b/X/en/7".
            final String url = webViewerBaseUrl + "/" + brandCode + "/" + getLanguage() + "/" + getBrandId();

            final Intent intent = new Intent(activity, WebViewerExActivity.class);
            intent.putExtra("RedirectUrl", url);
            intent.putExtra("HideTopBar", true);
            activity.startActivity(intent);

            // The activity tag is set only after the viewer has been started.
            StatusManager.getInstance().setActivityTag("webViewerExActivity");
        }

        public String getUiWebPageZipUrl() {
            return uiWebPageZipUrl;
        }

        public String getCoBrandingLogoUrl() {
            return coBrandingLogoUrl;
        }

        public String getHeaderTitle() {
            return headerTitle;
        }

        public boolean isPhotoOnly() {
            switch (cameraMode) {
                case DEFAULT:
                    // An empty or null sharedCollageResult allows all three flags: photo-only,
                    // co-branding logo and product detail. Otherwise each flag is a case-sensitive
                    // substring test. For example, "photoOnly,ProductDetail" enables photo-only
                    // and product detail but not the co-branding logo.
                    return TextUtils.isEmpty(sharedCollageResult) || sharedCollageResult.contains("photoOnly");
                case SHADE_FINDER:
                    return TextUtils.isEmpty(shadeFinderSettings.sharedCollageResult) || shadeFinderSettings.sharedCollageResult.contains("photoOnly");
            }
            return TextUtils.isEmpty(sharedCollageResult) || sharedCollageResult.contains("photoOnly");
        }

        public boolean isCoBrandingLogoAllowed() {
            switch (cameraMode) {
                case DEFAULT:
                    return TextUtils.isEmpty(sharedCollageResult) || sharedCollageResult.contains("CoBrandingLogo");
                case SHADE_FINDER:
                    return TextUtils.isEmpty(shadeFinderSettings.sharedCollageResult) || shadeFinderSettings.sharedCollageResult.contains("CoBrandingLogo");
            }
            return TextUtils.isEmpty(sharedCollageResult) || sharedCollageResult.contains("CoBrandingLogo");
        }

        public boolean isProductDetailAllowed() {
            switch (cameraMode) {
                case DEFAULT:
                    return TextUtils.isEmpty(sharedCollageResult) || sharedCollageResult.contains("ProductDetail");
                case SHADE_FINDER:
                    return TextUtils.isEmpty(shadeFinderSettings.sharedCollageResult) || shadeFinderSettings.sharedCollageResult.contains("ProductDetail");
            }
            return TextUtils.isEmpty(sharedCollageResult) || sharedCollageResult.contains("ProductDetail");
        }

        public boolean isPortrait() {
            return "Portrait".equalsIgnoreCase(orientation);
        }

        public boolean isDetailButtonInMakeupCam() {
            return detailButtonInMakeupCam;
        }

        @NonNull
        public List<String> getRelatedGuids() {
            return relatedGuids;
        }

        public boolean isCompareModeEnabled() {
            switch (cameraMode) {
                case DEFAULT:
                    return compareModeConfig.enableCompareMode;
                case SHADE_FINDER:
                    return shadeFinderSettings.isEnableCompareMode;
            }
            return compareModeConfig.enableCompareMode;
        }

        public boolean isCompareLocation() {
            switch (cameraMode) {
                case DEFAULT:
                    return compareModeConfig.isCompareLocation();
                case SHADE_FINDER:
                    // Shade finder mode compares its raw location string with the same constant
                    // that DEFAULT mode uses.
                    return CompareModeConfig.COMPARE_LOCATION.equals(shadeFinderSettings.compareModeLocation);
            }
            return compareModeConfig.isCompareLocation();
        }

        public String getCompareModeText() {
            switch (cameraMode) {
                case DEFAULT:
                    return compareModeConfig.getCompareModeText();
                case SHADE_FINDER:
                    return shadeFinderSettings.compareModeText;
            }
            return compareModeConfig.getCompareModeText();
        }

        public String getCompareText() {
            return compareText;
        }

        public Map<String, String> getPatternNames() {
            return patternNames;
        }

        public List<String> getProductIds() {
            return Collections.unmodifiableList(makeupItemGuids);
        }

        public CustomCameraConfig getCompareSettings() {
            return compareSettings;
        }

        public boolean isShowCompare() {
            return showAdvanced;
        }

        public boolean isEnableCompare() {
            return enableCompare;
        }

        public AiRecommendConfig getDownloadSettings() {
            return downloadSettings;
        }

        @NonNull
        public List<TemplateUtils.DownloadComponent> getDownloadComponents() {
            // Empty guids are skipped. Every component is an ID_SYSTEM download whose category
            // comes from its list's type. No guid lists give an empty result.
            final List<TemplateUtils.DownloadComponent> list = new ArrayList<>();
            for (TypedGuidList typedList : getDownloadSettings().getGuidLists()) {
                for (String guid : typedList.getGuidList()) {
                    if (!TextUtils.isEmpty(guid)) {
                        list.add(new TemplateUtils.DownloadComponent(guid, TemplateUtils.DownloadComponent.Type.ID_SYSTEM, TemplateConsts.toCategory(typedList.getType()), YMKPrimitiveData.SourceType.DOWNLOAD));
                    }
                }
            }

            return list;
        }

        public List<String> getSubTemplateNames() {
            final List<String> list = new ArrayList<>();
            // One guid per holder, in order, with no filtering of empty values.
            for (GuidHolder holder : subTemplateNames) {
                list.add(holder.getGuid());
            }

            return list;
        }

        public ShadeFinderConfig2 getShadeFinderSettings() {
            return shadeFinderSettings;
        }


        public boolean isShowAdvancedFlag() {
            return showAdvancedFlag;
        }

        public long getDefaultTimeoutMs() {
            // 300000 ms = 5 × 60 × 1000, independent of brand and camera mode.
            return 300000L; // 5 minutes
        }
    }

}

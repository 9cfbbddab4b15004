package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.graphics.Color;
import android.text.TextUtils;
import com.google.gson.annotations.SerializedName;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.pf.common.annotation.KeepMembers;
import com.pf.common.utility.Log;
import com.pf.common.utility.LocaleUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.CommonTaskHelper;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.SkuSessionIds;

import io.reactivex.CompletableSource;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultationModeUnit  {

    private static volatile int state = 1;
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public static final class SessionTracker {
        /**
         * Records the session start time and sends the start event, once per session.
         */
        public static void start() {
            // A start time of 0 marks "no open session", so repeated start() calls keep the first
            // start time and send only one start event.
            if (SessionClock.getStartTimeMillis() == 0L) {
                SessionClock.setStartTimeMillis(System.currentTimeMillis());
                // nanoTime is monotonic, unlike currentTimeMillis, so it stays usable for elapsed
                // time if the wall clock changes.
                SessionClock.setStartTimeNanos(System.nanoTime());
                new SessionClock().send();
            }
        }

        /**
         * Sends the end event and clears the start time, if a session was started.
         */
        public static void end() {
            // Does nothing when no session is open. The end event is sent before the start time is
            // cleared back to 0, which lets the next start() open a new session.
            if (SessionClock.getStartTimeMillis() > 0L) {
                new SessionEndEvent().send();
                SessionClock.setStartTimeMillis(0L);
                SessionClock.setStartTimeNanos(0L);
            }
        }
    }

    private static final class ConsultationItems {
        private final int count;
        private final List<CompletableSource> items;

        private ConsultationItems(int count, List<CompletableSource> items) {
            this.count = count;
            // A null list fails here with NullPointerException instead of later on use.
            this.items = Objects.requireNonNull(items);
        }
    }

    private static final class CollageItem {
        private final String guid;
        private final String itemType;

        /**
         * optString gives "" for a missing key, so both fields are never null.
         */
        private CollageItem(JSONObject json) {
            guid = json.optString("guid");
            itemType = json.optString("itemType");
        }

        /**
         * The match is exact and case-sensitive, and optString gives "" for a missing itemType, so
         * such an item is never a collage.
         */
        private boolean isCollage() {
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

    public static final class ConsultationConfig {
        private final boolean allowTrial;
        private final boolean analyticsEnabled;
        private final boolean testBed;
        private final boolean debug;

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

        private Server getServer() {
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean getSkipPrefetch() {
            return debug;
        }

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
    }

    private static final class GuidHolder {
        private final String guid;

        /**
         * A missing "guid" key gives "".
         */
        private GuidHolder(JSONObject json) {
            this.guid = json.optString("guid");
        }

        public String getGuid() {
            return guid;
        }
    }

    @KeepMembers
    public static final class ShadeFinderConfig {
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        private ShadeFinderConfig() {
        }
    }

    @KeepMembers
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

        /**
         * Callers get a read-only view; trying to change it throws UnsupportedOperationException.
         */
        public List<String> getGuidList() {
            return Collections.unmodifiableList(guidList);
        }
    }

    @KeepMembers
    public static final class AiRecommendConfig {
        private final String captureBtnStyle;
        private final List<LocalizedText> captureBtnText;
        private final List<TypedGuidList> patternList = Collections.emptyList();

        public AiRecommendConfig() {
            captureBtnStyle = "";
            captureBtnText = Collections.emptyList();
        }

        /**
         * Read-only view; with no "patternList" in the source this is an empty list.
         */
        public List<TypedGuidList> getPatternList() {
            return Collections.unmodifiableList(patternList);
        }

        /**
         * True only for the exact style "text" and when the resolved text is non-empty, which
         * includes the resource fallback.
         */
        public boolean isTextCaptureButton() {
            return "text".equals(captureBtnStyle) && !TextUtils.isEmpty(getCaptureButtonText());
        }

        /**
         * Matches on the language part of the session locale only, so "en_US" matches an entry
         * with lang "en". Entries with empty text are skipped and the search goes on. With no
         * usable entry, the bundled string resource is returned.
         */
        public String getCaptureButtonText() {
            final String lang = SkuSessionIds.getLocaleString();
            if (!CollectionUtils.isEmpty(captureBtnText)) {
                final Locale locale = LocaleUtils.toLocale(lang);
                for (LocalizedText entry : captureBtnText) {
                    if (entry != null && TextUtils.equals(locale.getLanguage(), entry.lang)) {
                        if (!TextUtils.isEmpty(entry.text)) {
                            return entry.text;
                        }
                    }
                }
            }
            return ResourceUtils.getString(R.string.ai_recommend_see_product_details);
        }
    }

    @KeepMembers
    public static final class ShadeFinderConfig2 {
        public final boolean isEnableSurveyForm;

        public final String enableSurveyForm;
        public final boolean isEnableDetectSkinToneInLiveCam;

        public final boolean isDisableCaptureBtnWOMakeupEffect;

        public final String captureBtnStyle;

        private final List<LocalizedText> captureBtnText;

        public final boolean isDisableFlipCamBtn;

        public final boolean isHideBeautifySetting;

        private final String beautifySettingCameraTimer;

        public final boolean beautifySettingIsEnableSkinSmooth;

        public final int beautifySettingFaceReShape;
        public final int beautifySettingEyeEnlarger;
        public final int beautifySettingSkinSmootherIntensity;

        public final boolean hideLiveCamCategory;
        private final List<String> hideLiveCamCategoryItems;

        public final boolean isHideEffectPanelBtn;

        public final boolean isRemoveCategoryName;

        public final boolean skipEditRoom;

        public final int toleranceTime;

        public final boolean isEnableCompareMode;
        @SerializedName("compareMode_EffectArea")
        public final String compareModeEffectArea;
        public final boolean isEnableCompareModeDefault;
        @SerializedName("compareMode_Location")
        public final String compareModeLocation;
        @SerializedName("compareMode_Text")
        public final String compareModeText;
        public final boolean isHideFlashLightBtn;

        public final String sharedCollageResult;

        public final String getPhotoTitle;

        public final String getPhotoBody;

        private final List<Object> getPhotoEmail;

        private final String printSize;
        public final String printBorderArea;
        private final String photoOnSrvDays;

        private final List<Object> customApplyLook;

        public ShadeFinderConfig2() {
            isEnableSurveyForm = false;
            enableSurveyForm = "";
            isEnableDetectSkinToneInLiveCam = false;
            isDisableCaptureBtnWOMakeupEffect = false;
            captureBtnStyle = "";
            captureBtnText = Collections.emptyList();
            isDisableFlipCamBtn = false;
            isHideBeautifySetting = false;
            beautifySettingCameraTimer = "";
            beautifySettingIsEnableSkinSmooth = false;
            beautifySettingFaceReShape = 0;
            beautifySettingEyeEnlarger = 0;
            beautifySettingSkinSmootherIntensity = 0;
            hideLiveCamCategory = false;
            hideLiveCamCategoryItems = Collections.emptyList();
            isHideEffectPanelBtn = false;
            isRemoveCategoryName = false;
            skipEditRoom = false;
            toleranceTime = 0;
            isEnableCompareMode = false;
            compareModeEffectArea = ExtraProperties.EFFECT_AREA_DEFAULT;
            isEnableCompareModeDefault = false;
            compareModeLocation = ExtraProperties.LOCATION_DEFAULT;
            compareModeText = "";
            isHideFlashLightBtn = false;
            sharedCollageResult = "";
            getPhotoTitle = "";
            getPhotoBody = "";
            getPhotoEmail = Collections.emptyList();
            printSize = "";
            printBorderArea = "";
            photoOnSrvDays = "0";
            customApplyLook = Collections.emptyList();
        }

        public int getPhotoOnSrvDays() {
            try {
                // A missing or non-numeric value gives 0. Negative numbers such as "-1" parse and
                // are returned as they are.
                return Integer.parseInt(photoOnSrvDays);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public int getPrintWidth() {
            if (TextUtils.isEmpty(printSize)) {
                return 0;
            }
            // The size is split on "x" or "X" and must yield exactly two parts, so "4x6" and "4 X
            // 6" give width 4 and height 6, while "4x6x8" gives 0.
            final String[] a = printSize.split("[xX]");
            if (a.length != 2) {
                return 0;
            }
            return CommonTaskHelper.parseInt(a[0].trim());
        }

        public int getPrintHeight() {
            if (TextUtils.isEmpty(printSize)) {
                return 0;
            }
            // Same split as getPrintWidth; the height is the second part, so "4x6" gives 6.
            final String[] a = printSize.split("[xX]");
            if (a.length != 2) {
                return 0;
            }
            return CommonTaskHelper.parseInt(a[1].trim());
        }

        /**
         * Camera timer in seconds; 0 when off, empty or not a supported value.
         */
        private int getCameraTimerSeconds() {
            if (TextUtils.isEmpty(beautifySettingCameraTimer)) {
                return 0;
            }
            if ("off".equalsIgnoreCase(beautifySettingCameraTimer)) {
                return 0;
            }
            // Every non-digit is stripped before parsing, so "3s" gives 3 and "10 sec" gives 10,
            // but "1.5s" gives 15. The result is kept only if CameraCtrl.supportedTimerSeconds
            // contains it.
            final int seconds = CommonTaskHelper.parseIntOrDefault(beautifySettingCameraTimer.replaceAll("\\D+", ""), 0);
            if (!CameraCtrl.supportedTimerSeconds.contains(seconds)) {
                return 0;
            }
            return seconds;
        }

        /**
         * Returns a new list, so callers can change it without touching LiveCategoryTable. Every
         * category in allLiveCategories comes first, followed by the entries of
         * hideLiveCamCategoryItems found in liveCategoryMap. Null or empty names and names without
         * a mapping are skipped.
         */
        private List<LiveCategoryCtrl.LiveCategory> getAllLiveCategoriesWithHidden() {
            List<LiveCategoryCtrl.LiveCategory> categories = new ArrayList<>(LiveCategoryTable.allLiveCategories);
            final int size = CollectionUtils.isEmpty(hideLiveCamCategoryItems) ? 0 : hideLiveCamCategoryItems.size();
            for (int i = 0; i < size; ++i) {
                final String shortName = hideLiveCamCategoryItems.get(i);
                if (!TextUtils.isEmpty(shortName)) {
                    final LiveCategoryCtrl.LiveCategory category = (LiveCategoryCtrl.LiveCategory) LiveCategoryTable.liveCategoryMap.get(shortName);
                    if (category != null) {
                        categories.add(category);
                    }
                }
            }
            return categories;
        }

        /**
         * Looks each name of hideLiveCamCategoryItems up in LiveCategoryTable.eyeLashCategories.
         * Empty names and names not found there are skipped, and an empty or null list gives an
         * empty result.
         */
        private List<LiveCategoryCtrl.LiveCategory> getHiddenLiveCategories() {
            List<LiveCategoryCtrl.LiveCategory> categories = new ArrayList<>();
            final int size = CollectionUtils.isEmpty(hideLiveCamCategoryItems) ? 0 : hideLiveCamCategoryItems.size();
            for (int i = 0; i < size; ++i) {
                final String shortName = hideLiveCamCategoryItems.get(i);
                if (!TextUtils.isEmpty(shortName)) {
                    final LiveCategoryCtrl.LiveCategory category = (LiveCategoryCtrl.LiveCategory) LiveCategoryTable.eyeLashCategories.get(shortName);
                    if (category != null) {
                        categories.add(category);
                    }
                }
            }
            return categories;
        }
    }

    @KeepMembers
    public static final class LocalizedText {
        private final String lang;
        private final String text;

        private LocalizedText() {
            lang = "";
            text = "";
        }
    }

    public static class LookButtonInfo {
        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;

        private final String promotionButtonThumbnail;
        private final String promotionButtonLink;

        /**
         * Every field is "" when its key is absent.
         */
        LookButtonInfo(JSONObject json) {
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

    @KeepMembers
    public static final class CustomCameraConfig {
        private static final TextBtnConfig EMPTY_TEXT_BTN = new TextBtnConfig();

        @KeepMembers
        static final class TextBtnConfig {
            private final List<TextEntry> textList = Collections.emptyList();
            private final String bgColor;
            private final String textColor;

            private TextBtnConfig() {
                bgColor = "";
                textColor = "";
            }

            /**
             * The first entry whose language matches wins, even if its text is empty. Returns ""
             * when the list is empty or nothing matches.
             */
            private String textFor(String lang) {
                String text = "";
                if (!CollectionUtils.isEmpty(textList)) {
                    final Locale locale = LocaleUtils.toLocale(lang);
                    for (TextEntry entry : textList) {
                        if (entry != null && TextUtils.equals(locale.getLanguage(), entry.lang)) {
                            text = entry.text;
                            break;
                        }
                    }
                }
                return text;
            }
        }

        @KeepMembers
        static final class TextEntry {
            private final String lang;
            private final String text;

            private TextEntry() {
                lang = "";
                text = "";
            }
        }

        private final TextBtnConfig textBtn = CustomCameraConfig.EMPTY_TEXT_BTN;

        private CustomCameraConfig() {
        }

        public boolean hasText() {
            // While textBtn still holds the shared EMPTY_TEXT_BTN instance, no text button was
            // configured, so this is false even before the text is looked up.
            return textBtn != null && textBtn != EMPTY_TEXT_BTN && !TextUtils.isEmpty(getText());
        }

        public int getTextColor() {
            return parseColor(textBtn.textColor, Color.TRANSPARENT);
        }

        public int getBgColor() {
            return parseColor(textBtn.bgColor, Color.TRANSPARENT);
        }

        public String getText() {
            final String lang = SkuSessionIds.getLocaleString();
            return textBtn.textFor(lang);
        }

        /**
         * Any failure, including an empty or malformed string, yields defaultColor. Every caller
         * passes Color.TRANSPARENT.
         */
        private int parseColor(final String colorString, final int defaultColor) {
            try {
                return Color.parseColor(colorString);
            }
            catch (Throwable e) {
                return defaultColor;
            }
        }
    }

    public static final class ExtraProperties {
        public static String EFFECT_AREA_LEFT = "left";
        public static String EFFECT_AREA_RIGHT = "right";
        /**
         * The defaults alias the other constants, so comparing against EFFECT_AREA_RIGHT also
         * matches the default.
         */
        public static String EFFECT_AREA_DEFAULT = EFFECT_AREA_RIGHT;

        public static String LOCATION_UP = "up";
        public static String LOCATION_DOWN = "down";
        public static String LOCATION_DEFAULT = LOCATION_DOWN;

        /**
         * Used as they are when the JSON has no matching property, or when parsing stops early.
         */
        private String effectArea = EFFECT_AREA_DEFAULT;
        private boolean enableCompareMode;
        private String text = "";
        private String location = LOCATION_DEFAULT;

        private List<String> categories = Collections.emptyList();

        private ExtraProperties() {
        }

        String getText() {
            return text;
        }

        boolean isLocationUp() {
            return LOCATION_UP.equals(location);
        }

        /**
         * Reads the "customProperties" array of name/value objects. Unknown or empty names are
         * skipped, and a repeated name overwrites the earlier value. If an element is not a JSON
         * object, getJSONObject throws and the loop stops there. The properties parsed before that
         * point are kept, and the rest stay at their defaults.
         */
        static ExtraProperties parse(final JSONObject json) {
            ExtraProperties properties = new ExtraProperties();
            try {
                final JSONArray array = json.optJSONArray("customProperties");
                final int size = array == null ? 0 : array.length();
                for (int i = 0; i < size; ++i) {
                    JSONObject o = array.getJSONObject(i);
                    String name = o.optString("name");
                    if (TextUtils.isEmpty(name)){
                        continue;
                    }
                    switch (name) {
                        case "isEnableCompareMode":
                            properties.enableCompareMode = o.optBoolean("value");
                            break;
                        case "turnOnComparedModeCategory":
                            // The value is split on commas with no trimming, so "a, b" gives "a"
                            // and " b", and an empty value gives a one-element list holding "".
                            // Arrays.asList returns a fixed-size list.
                            properties.categories = Arrays.asList(o.optString("value").split(","));
                            break;
                        case "compareMode_EffectArea":
                            properties.effectArea = o.optString("value");
                            // Only the exact lowercase "left" or "right" is accepted; anything
                            // else, including a missing value, falls back to EFFECT_AREA_DEFAULT.
                            if (!EFFECT_AREA_LEFT.equals(properties.effectArea) && !EFFECT_AREA_RIGHT.equals(properties.effectArea)) {
                                properties.effectArea = EFFECT_AREA_DEFAULT;
                            }

                            break;
                        case "compareMode_Location":
                            properties.location = o.optString("value");
                            // Only the exact "up" or "down" is accepted; anything else falls back
                            // to LOCATION_DEFAULT.
                            if (!LOCATION_UP.equals(properties.location) && !LOCATION_DOWN.equals(properties.location)) {
                                properties.location = LOCATION_DEFAULT;
                            }
                            break;
                        case "compareMode_Text":
                            properties.text = o.optString("value");
                            if (TextUtils.isEmpty(properties.text)) {
                                properties.text = "";
                            }
                            break;
                    }
                }
            } catch (JSONException e) {
                Log.e("ConsultationModeUnit", "parseCustomProperties exception", e);
            }
            return properties;
        }
    }
}

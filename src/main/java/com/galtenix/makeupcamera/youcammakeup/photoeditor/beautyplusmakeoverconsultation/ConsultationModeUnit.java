package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionEndEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.SessionClock;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper.QuickLaunchSettings;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.KeyParser;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.appinfo.AppVersionInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.MessageDialog;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.annotation.KeepFields;
import com.pf.common.debug.NotAnError;
import com.pf.common.rx.RxSchedulers2;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.TraceLogger;

import io.reactivex.CompletableSource;
import io.reactivex.Single;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

import w.dialogs.AlertDialog;

public class ConsultationModeUnit {
    public static final class SessionTimer
    {
        public static void start()
        {
            // A start time of 0 means no session is running. A second start() while one runs sends
            // nothing and keeps the first timestamps.
            if (SessionClock.getStartTime() == 0) {
                SessionClock.setStartTime(System.currentTimeMillis());
                SessionClock.setStartNanoTime(System.nanoTime());
                (new SessionClock()).send();
            }
        }

        public static void stop()
        {
            // The end event is sent before the start time is cleared. A stop() with no running
            // session does nothing, so the end event is never sent twice.
            if (SessionClock.getStartTime() > 0) {
                (new SessionEndEvent()).send();
                SessionClock.setStartTime(0);
                SessionClock.setStartNanoTime(0);
            }
        }
    }

    public static class NoFaceIdleHelper
    {
        /**
         * Read once, when the holder class first creates the instance. Later changes to the
         * tolerance setting do not reach this value. Zero keeps isEnabled() false.
         */
        private final int timeoutSeconds = ConsultationModeUnit.getSetting().getToleranceTime();
        private boolean idle;
        private final Runnable timeoutRunnable;

        private NoFaceIdleHelper()
        {
            timeoutRunnable = this::onIdleTimeout;
        }

        /**
         * Fires only if stop() or a new start() did not remove it first. It ends the session and
         * clears idle, so the helper is enabled again.
         */
        private void onIdleTimeout()
        {
            SessionTimer.stop();
            idle = false;
        }

        public static NoFaceIdleHelper getInstance()
        {
            return ConsultationModeUnit.NoFaceIdleHelper.InstanceHolder.INSTANCE;
        }

        public boolean isIdle()
        {
            return idle;
        }

        public boolean isEnabled()
        {
            return timeoutSeconds != 0 && !isIdle();
        }

        /**
         * stop() runs first so that at most one timeout is ever pending. Calling start() again
         * restarts the countdown instead of adding a second one.
         */
        public void start()
        {
            new TraceLogger.Builder().message("NoFaceIdleHelper.start()").includeStackTrace().build().print();
            stop();
            idle = true;
            // A tolerance of 5 seconds posts the timeout 5,000 ms ahead. While that is pending,
            // isIdle() is true and isEnabled() is false.
            Globals.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(timeoutSeconds));
        }

        public void stop()
        {
            idle = false;
            Globals.removeCallbacks(timeoutRunnable);
        }

        /**
         * The holder class creates the single instance lazily on the first getInstance() call.
         */
        private static final class InstanceHolder
        {
            private static final ConsultationModeUnit.NoFaceIdleHelper INSTANCE = new ConsultationModeUnit.NoFaceIdleHelper();

        }
    }

    @KeepFields
    public static final class ShadeFinderConfig
    {
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        private ShadeFinderConfig()
        {
        }
    }

    @KeepFields
    public static final class LocalizedText
    {
        private final String lang;
        private final String text;

        private LocalizedText()
        {
            lang = "";
            text = "";
        }
    }

    @KeepFields
    public static final class TypedGuidList
    {
        private final String type;
        private final List<String> guidList;

        public TypedGuidList()
        {
            type = "";
            guidList = Collections.emptyList();
        }

        public String getType()
        {
            return type;
        }

        public List<String> getGuidList()
        {
            // Callers get a read-only view, and any attempt to modify it throws.
            return Collections.unmodifiableList(guidList);
        }
    }

    private static final class GuidHolder
    {
        private final String guid;

        private GuidHolder(JSONObject j)
        {
            // optString returns "" when "guid" is absent, so guid is never null.
            guid = j.optString("guid");
        }

        public String getGuid()
        {
            return guid;
        }
    }


    private static final class CollageItem
    {
        private final String guid;
        private final String itemType;

        private CollageItem(JSONObject j)
        {
            guid =  j.optString("guid");
            itemType = j.optString("itemType");
        }

        private boolean isCollage()
        {
            // Case-sensitive exact match against "Collages". Missing itemType is "" and gives
            // false.
            return TextUtils.equals("Collages", itemType);
        }
    }

    public static class LookButtonInfo
    {
        private final String guid;
        private final String lookButtonType;
        private final String lookButtonLink;
        private final String promotionButtonThumbnail;
        private final String promotionButtonLink;

        LookButtonInfo(JSONObject j)
        {
            guid  =  j.optString("guid");
            lookButtonType  =  j.optString("lookButtonType");
            lookButtonLink  =  j.optString("lookButtonLink");
            promotionButtonThumbnail  =  j.optString("promotionButtonThumbnail");
            promotionButtonLink  =  j.optString("promotionButtonLink");
        }

        public String getGuid()
        {
            return guid;
        }

        public String getLookButtonType()
        {
            return lookButtonType;
        }

        public String getLookButtonLink()
        {
            return lookButtonLink;
        }

        public String getPromotionButtonThumbnail()
        {
            return promotionButtonThumbnail;
        }

        public String getPromotionButtonLink()
        {
            return promotionButtonLink;
        }
    }

    private static final class BrandEntry
    {
        private final String key;
        private final long timestamp;

        private BrandEntry(String k, long t)
        {
            key = k;
            timestamp = t;
        }
    }

    private static final class ConsultationItems
    {
        private final int count;
        private final List<CompletableSource> items;

        private ConsultationItems(int count, List<CompletableSource> items)
        {
            this.count = count;
            // A null item list throws NullPointerException here, at construction time.
            this.items = Objects.requireNonNull(items);
        }
    }

    public static final class ConsultationConfig
    {
        private final boolean allowTrial;
        private final boolean analyticsEnabled;
        private final boolean testBed;
        private final boolean debug;

        private ConsultationConfig(Builder b)
        {
            allowTrial = b.allowTrial;
            analyticsEnabled = b.analyticsEnabled;
            testBed = b.testBed;
            debug =  b.debug;
        }

        private boolean getEnableAnalytics()
        {
            return allowTrial;
        }

        private boolean getEnableLogging()
        {
            return analyticsEnabled ;
        }

        private Server getServer()
        {
            // TEST_BED only when testBed is set. Everything else goes to PRODUCTION.
            return testBed ? Server.TEST_BED : Server.PRODUCTION;
        }

        private boolean getSkipPrefetch()
        {
            return debug;
        }

        public static final class Builder
        {
            private boolean allowTrial;
            private boolean analyticsEnabled;
            private boolean testBed;
            private boolean debug;

            public Builder setAllowTrial(boolean v)
            {
                allowTrial = v;
                return this;
            }

            public Builder setAnalyticsEnabled(boolean v)
            {
                analyticsEnabled = v;
                return this;
            }

            public Builder setTestBed(boolean v)
            {
                testBed = v;
                return this;
            }

            public Builder setDebug(boolean v)
            {
                debug = v;
                return this;
            }

            public ConsultationModeUnit.ConsultationConfig build()
            {
                return new ConsultationModeUnit.ConsultationConfig(this);
            }
        }
    }

    public interface ModeListener
    {
        void onStart();

        void onFinish();

        /**
         * A no-op listener for callers that have nothing to react to.
         */
        ConsultationModeUnit.ModeListener EMPTY = new ConsultationModeUnit.ModeListener()
        {
            @Override
            public void onStart()
            {
            }

            @Override
            public void onFinish()
            {
            }
        };
    }

    public enum CameraMode
    {
        DEFAULT,
        SHADE_FINDER
    }

    private static volatile int migrationState = 1;
    private static boolean fromDeepLink;
    private static Location lastLocation;
    private static boolean locationChecked;
    private static JSONObject configJson;
    /**
     * Formats and parses in UTC whatever the device zone is. One shared SimpleDateFormat instance
     * holds mutable state, so concurrent callers need outside synchronization.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private static CameraMode cameraMode = CameraMode.DEFAULT;
    private static final MessageDialog brandIdDialog = new MessageDialog();
    private static final List<BrandSetting> pendingCallbacks = new ArrayList<>();
    private static boolean initialized = true;

    static
    {
        // Must run before any use of dateFormat. Without it, times would follow the device's
        // default zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Once the server time reaches the sunset time, or the local time passes it, the state becomes
     * 2. Nothing here ever sets it back to 1, so the switch is one-way for the life of the
     * process. The server check uses >= and the local check uses >, so a local time exactly equal
     * to the sunset time does not trigger it.
     */
    public static void checkMigration(long currentTime, long serverTime, long sunsetTime)
    {
        if (serverTime >= sunsetTime || currentTime > sunsetTime)
        {
            migrationState = 2;
        }
        log("Test_Log", "serverTime: (" + serverTime + "), sunsetTime: " + sunsetTime + "(" + sunsetTime + "), current time:" + currentTime);
        log("Test_Log", "sMigration: " + migrationState);
    }

    public static void markFromDeepLink ()
    {
        fromDeepLink = true;
    }

    public static boolean isFromDeepLink ()
    {
        return fromDeepLink;
    }

    public static void updatePreviewText(View v)
    {
        // On the test server the preview flag decides. Elsewhere trial expiry decides. Either way
        // the text is shown only in consultation mode.
        boolean preview = YMKNetworkAPI.isTestServer() ? isPreviewMode() : isTrialExpired();
        v.findViewById(R.id.consultation_mode_preview_text).setVisibility(QuickLaunchSettings.isConsultationMode() && preview ? View.VISIBLE : View.GONE);
    }

    private static void saveCountryBrandId()
    {
        KeyParser.Result result = KeyParser.parse(AppVersionInfo.current());

        // String.valueOf turns a null country into "null". For example, country "US" with brand id
        // "123" gives the key "US123".
        String key = String.valueOf(result.country) + result.brandId;
        QuickLaunchSettings.setCountryBrandKey(key);

    }

    private static boolean isBrandIdChanged()
    {
        KeyParser.Result result = KeyParser.parse(AppVersionInfo.current());

        String key = String.valueOf(result.country) + result.brandId;
        String old = QuickLaunchSettings.getCountryBrandKey();
        // With no saved key, as on first use, this reports no change even though the keys differ.
        return !TextUtils.isEmpty(old) && StringUtils.isDifferent(key, old);
    }

    public static boolean isEnabled()
    {
        return QuickLaunchSettings.isFromDeepLink();
    }

    public static void setFromDeepLink (boolean b)
    {
        logWithStack("Test_Log", "setFromDeepLink " + b, new NotAnError());
        QuickLaunchSettings.setFromDeepLink(b);
    }

    public static boolean isActivated()
    {
        return QuickLaunchSettings.isActivated();
    }

    private static void setActivated(boolean activated)
    {
        log("Test_Log", "setActivate " + activated);
        QuickLaunchSettings.setActivated(activated);

        if (activated)
        {
            QuickLaunchSettings.setActivateTime(System.currentTimeMillis());
        }
    }

    public static void setCameraMode(ConsultationModeUnit.CameraMode cameraMode)
    {
        ConsultationModeUnit.cameraMode = cameraMode;
    }

    public static boolean isShadeFinderMode()
    {
        return ConsultationModeUnit.CameraMode.SHADE_FINDER == cameraMode;
    }

    public static boolean isServerChanged()
    {
        return BrandSetting.DEFAULT_SHADE_FINDER_SETTINGS != getSetting().getShadeFinderSettings();
    }

    private static boolean isTrialExpired()
    {
        // getLayoutType() is read as a number of days. For example, 3 becomes 259,200,000 ms, and
        // the trial counts as expired only when the notice flag is set and more than that long has
        // passed since the saved activate time.
        long endTime = TimeUnit.DAYS.toMillis(getSetting().getLayoutType());
        long startTime = QuickLaunchSettings.getActivateTime();
        boolean trialExpired = getSetting().isShowNotice();
        return trialExpired && System.currentTimeMillis() > startTime + endTime;
    }

    public static boolean isPreviewMode()
    {
        return QuickLaunchSettings.isPreviewMode();
    }

    public static void setPreviewMode(boolean v)
    {
        logWithStack("Test_Log", "setPreviewMode " + v, new NotAnError());
        QuickLaunchSettings.setPreviewMode(v);
    }

    public static boolean shouldShowLookButton()
    {
        return QuickLaunchSettings.isConsultationMode() && getSetting().isSkipEditRoom();
    }

    public static boolean hasActionUrl()
    {
        return QuickLaunchSettings.isConsultationMode() && !TextUtils.isEmpty(getSetting().getPattern());
    }

    public static boolean isTryLooksLink()
    {
        String actionUrl = getSetting().getPattern();
        if (QuickLaunchSettings.isConsultationMode() && !TextUtils.isEmpty(actionUrl))
        {
            Uri uri = Uri.parse(actionUrl);
            String host = uri.getHost();
            List<String> paths = uri.getPathSegments();
            // hasContent guards paths.get(0) against an empty path. Because && binds tighter than
            // ||, a matching trylooks host alone is enough.
            boolean hasContent = Globals.getInstance().getString(R.string.action).equals(host) && !CollectionUtils.isEmpty((Collection<?>) paths);
            // The host match is case-sensitive. The first path segment is compared
            // case-insensitively.
            return Globals.getInstance().getString(R.string.host_trylooks).equals(host)
                    || hasContent && Globals.getInstance().getString(R.string.a_trylooks).equalsIgnoreCase(paths.get(0));

        }

        return false;
    }

    public static boolean hasPromotion()
    {
        return QuickLaunchSettings.isConsultationMode() && !TextUtils.isEmpty(getSetting().getStoreId());
    }

    public static boolean isPendingActivation()
    {
        return hasPromotion() && !isActivationDone();
    }

    public static boolean isBannerShown()
    {
        return QuickLaunchSettings.isConsultationMode() && getSetting().isDisableFlip();
    }

    public static boolean isPromoEnabled()
    {
        return QuickLaunchSettings.isConsultationMode() && getSetting().isHideBeautify();
    }

    public static boolean isFeatureHidden()
    {
        // True when the feature-disabled flag is false.
        return QuickLaunchSettings.isConsultationMode() && !getSetting().isFeatureDisabled();
    }

    public static boolean isLiveLookEnabled()
    {
        return QuickLaunchSettings.isConsultationMode() && getSetting().isShowLogo();
    }

    public static boolean isCountryAllowed()
    {
        return QuickLaunchSettings.isConsultationMode() && getSetting().isShowPriceTag();
    }

    public static boolean isBrandSupported(String brandId)
    {
        List<String> brandList = getSetting().getRecipeIds();
        // A null or empty recipe id list makes every brand unsupported.
        return QuickLaunchSettings.isConsultationMode() && !CollectionUtils.isEmpty((Collection<?>) brandList)
                && brandList.contains(brandId);
    }

    public static boolean isHairColorAllowed()
    {
        // True only when HAIR_COLOR is absent from the live categories.
        return QuickLaunchSettings.isConsultationMode() && !getSetting().getLiveCategories().contains(LiveCategoryCtrl.LiveCategory.HAIR_COLOR);
    }

    public static void setBrandId(String brandId)
    {
        QuickLaunchSettings.setBrandId(brandId);
    }

    public static String getBrandId()
    {
        return QuickLaunchSettings.getBrandId();
    }

    public static void setCountry(String country)
    {
        QuickLaunchSettings.setCountry(country);
    }

    public static String getCountry()
    {
        return QuickLaunchSettings.getCountry();
    }

    public static void setLanguage(String language)
    {
        QuickLaunchSettings.setLanguage(language);
    }

    public static String getLanguage()
    {
        return QuickLaunchSettings.getLanguage();
    }

    public static void setBrandName(String brandName)
    {
        QuickLaunchSettings.setBrandName(brandName);
    }

    public static String getBrandName()
    {
        return QuickLaunchSettings.getBrandName();
    }

    public static void setCampaign(String campaign)
    {
        QuickLaunchSettings.setCampaign(campaign);
    }

    public static String getCampaign()
    {
        return QuickLaunchSettings.getCampaign();
    }

    public static void setToken(String token)
    {
        QuickLaunchSettings.setToken(token);
    }

    public static String getToken()
    {
        return QuickLaunchSettings.getToken();
    }

    public static String getPrimaryId()
    {
        return QuickLaunchSettings.getPrimaryId();
    }

    public static long getTrialEndTime()
    {
        return QuickLaunchSettings.getTrialEndTime();
    }

    public static void showAlreadyEnabledDialog(Activity activity, DialogInterface.OnClickListener callback)
    {
        if (ActivityUtils.isAlive(activity))
        {
            // Nothing is shown for an activity that is finishing or destroyed.
            new AlertDialog.Builder(activity).hideTitle().setMessageRes(R.string.business_error_already_enabled).setPositiveButton(R.string.dialog_Ok, callback).show();
        }
    }

    public static void showBrandIdInput(Activity activity, BaseFragmentActivity.Support support)
    {
        String current = QuickLaunchSettings.getPrimaryId();

        if (AccessChecker.check(activity).pass() && activity instanceof FragmentActivity)
        {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // A missing or destroyed manager cannot host the dialog.
            if (fm == null || fm.isDestroyed())
            {
                return;
            }

            // The dialog is one shared static instance. It is skipped while already added, so a
            // second call cannot show it twice.
            if (brandIdDialog.isAdded())
            {
                return;
            }

            brandIdDialog.setHint(R.string.brand_id_enter_hint);
            brandIdDialog.setText(current);
            // Integer.MAX_VALUE leaves the input with no practical length limit.
            brandIdDialog.setMaxLength(Integer.MAX_VALUE);
            brandIdDialog.setPositiveText(R.string.dialog_Ok);
            brandIdDialog.setNegativeText(R.string.dialog_Cancel);
            brandIdDialog.setInputListener(new MessageDialog.InputListener()
            {
                @Override
                public boolean onPositive(View view, String input)
                {
                    // All whitespace is removed, including whitespace inside the text. For
                    // example, " AB 12 " becomes "AB12".
                    String brandId = input.replaceAll("\\s+", "");
                    String primaryId = QuickLaunchSettings.getPrimaryId();

                    // An unchanged id sends no request. The dialog still closes, because
                    // onPositive returns true.
                    if (!TextUtils.equals(brandId, primaryId))
                    {
                        new NetworkCacheRequests.ChangeBrandIdRequest(primaryId, brandId).request()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .a(
                                        (StatusResponse t) -> {
                                            // A status that is not OK and a failed request both
                                            // show the same already-enabled message. Only an OK
                                            // status goes on to verify the brand id.
                                            if (t.isStatusOk())
                                            {
                                                ConsultationModeUnit.onBrandIdVerified(activity, support, brandId);
                                            }
                                            else
                                            {
                                                showAlreadyEnabledDialog(activity, null);
                                            }
                                        },
                                        (Throwable t) -> showAlreadyEnabledDialog(activity, null)

                                );
                    }

                    return true;
                }

                @Override
                public boolean onNegative(View view, String data)
                {
                    return true;
                }

                @Override
                public boolean onNeutral(View view, String data)
                {
                    return false;
                }
            });
            brandIdDialog.setOnDismissListener((DialogInterface.OnDismissListener) null);

            FragmentTransaction ft = fm.beginTransaction();
            // Any earlier fragment under the same tag is removed so the new dialog replaces it.
            Fragment prev = fm.findFragmentByTag("HintInputTextDialog");
            if (prev != null)
            {
                ft.remove(prev);
            }
            // DialogFragment.show commits a transaction, and committing after onSaveInstanceState
            // throws. Showing is skipped in that state.
            if (!fm.isStateSaved())
            {
                ft.addToBackStack(null);
                brandIdDialog.show(fm, "HintInputTextDialog");
            }
        }
    }

    /**
     * Throws in two cases: outside a business package or trial, and when the trial is still
     * running but its info was already shown. Callers must catch these instead of expecting null.
     */
    public static AlertDialog showTrialDialog(Activity activity, DialogInterface.OnDismissListener callback)
    {
        if (!PackageUtils.isBusinessPackage() || !getSetting().isTrial())
        {
            throw new RuntimeException("Not a trial");
        }

        long end = getTrialEndTime();
        // Formats in the device's default locale and time zone, unlike the shared UTC dateFormat.
        final String format = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(end));

        // An expired trial gets a dialog that cannot be cancelled or closed by touching outside.
        // Its only way out is the contact-us button.
        if (Calendar.getInstance().getTimeInMillis() > end)
        {
            return new AlertDialog.Builder(activity).hideTitle()
                    .setMessage(AppContext.get().getString(R.string.business_trial_expired, format))
                    .setPositiveButton(R.string.business_dialog_contact_us, (dialog, which) -> onContactUsClicked(activity, dialog, which))
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setOnDismissListener(callback)
                    .create();
        }
        else if (!QuickLaunchSettings.isTrialInfoShown())
        {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.business_trial_title)
                    .setMessage(AppContext.get().getString(R.string.business_trial_info, format))
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .setOnDismissListener(callback)
                    .create();

            // The info is marked as shown only when the dialog actually appears. A dialog that is
            // created but never shown will be offered again.
            dialog.setOnShowListener(ConsultationModeUnit::onTrialDialogShown);

            return dialog;
        }

        throw new RuntimeException("No need to show the dialog");
    }

    private static void onContactUsClicked(Activity activity, DialogInterface dialog, int which)
    {
        Single.fromFuture(YMKNetworkAPI.getContactUsUrl())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .a(RxHangUpSingle.bindTo(ActivityUtils.toHangUpCondition(activity)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .a(RxSchedulers2.subscriber(s -> openContactUrl(activity, s)));

    }

    /**
     * The page opened comes from the cached init-domain response. Nothing opens when that
     * response, its business part or its contact URL is missing.
     */
    private static void openContactUrl(Activity activity, String s) throws Exception
    {
        InitDomainResponse response = YMKInitDomainHandler.getResponse();

        if (response != null && response.getBusiness() != null && !TextUtils.isEmpty(response.getBusiness().contactUsUrl))
        {
            ActivityHelper.openUrl(activity, response.getBusiness().contactUsUrl, false);
        }
    }

    private static void onTrialDialogShown(DialogInterface dialog)
    {
        QuickLaunchSettings.markTrialInfoShown();
    }

    private static ConsultationModeUnit.ConsultationConfig createConfig()
    {
        boolean debug = YMKNetworkAPI.isTestServer();
        return new ConsultationModeUnit.ConsultationConfig.Builder()
                .setDebug(!debug)
                .setAllowTrial(false)
                .setAnalyticsEnabled(debug)
                .setTestBed(debug)
                .build();
    }

    public static io.reactivex.Completable enterConsultationMode(Activity activity)
    {
        Log.debug("Test_Log", "start enterConsultationModeWithBuildInBrandID");
        // An empty brand id is passed through to requestBrand.
        return enterConsultationModeWithBrandId(activity, "");
    }

    public static io.reactivex.Completable enterConsultationModeWithBrandId(Activity activity, String brandId)
    {
        Log.debug("Test_Log", "start enterConsultationModeWithBuildInBrandID");
        // When already in consultation mode, this returns at once without any brand request.
        if (QuickLaunchSettings.isConsultationMode())
        {
            Log.debug("Test_Log", "already in Consultation mode");
            return io.reactivex.Completable.complete();
        }

        Log.debug("Test_Log", "start get supported country");
        return requestBrand(activity, brandId, createConfig())
                .c((BrandEntry t) -> onBrandRequestSuccess(t))
                .g((Throwable t) -> handleBrandRequestError(t))
                .e();
    }

    private static void onBrandRequestSuccess(ConsultationModeUnit.BrandEntry t) throws Exception
    {
        Log.debug("Test_Log", "finish request brand, start clearAndSetConsultationData");
        // Stores the key and timestamp returned by the brand request.
        clearAndSetConsultationData(t.key, t.timestamp);
    }

}

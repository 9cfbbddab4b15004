/*
 * Runs consultation mode through static state shared by every screen. Brand settings arrive from
 * the server as JSON. updateBrandCache keeps that JSON in pendingConfig and the parsed
 * BrandSetting list in pendingCallbacks, and the JSON is also saved to ConsultationPrefs so
 * getBrandSetting can rebuild the list when memory is empty. Most public predicates pair
 * QuickLaunchSettings.isConsultationMode with a field of the first BrandSetting, whose getters
 * switch to shadeFinderSettings while cameraMode is SHADE_FINDER. Entering goes requestBrand, then
 * clearAndSetConsultationData, then startConsultation, which deletes old files and runs
 * SkuDownloadTask before restartConsultation relaunches the launcher.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import java.lang.ref.WeakReference;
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
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.collageBasicView.CollageTemplateSource;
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import com.cyberlink.beautycircle.model.FileMetadata;
import com.cyberlink.beautycircle.model.network.NetworkFile;
import com.cyberlink.beautycircle.model.network.NetworkMisc;
import com.cyberlink.uma.UMAUniqueID;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.EventHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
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
import com.pf.common.permission.PermissionRequest;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ToastUtils;
import io.reactivex.Completable;
import io.reactivex.SingleSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.net.URI;
import java.util.concurrent.Callable;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.uma.UMA;
import com.google.common.collect.Lists;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.CLFlurryAgentHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKHeartbeatEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListBrandResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.FileCleanupTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PeriodicTaskScheduler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request.GetUrlResponseRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request.ListBrandRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.request.UploadFileRequest;
import com.pf.common.annotation.SerializedModel;
import com.pf.common.utility.AutoNoUserActionChecker;
import com.pf.common.utility.LanguageTags;
import com.pf.common.utility.LocaleUtils;
import com.pf.common.utility.SkuSessionIds;
import com.pf.ymk.model.BeautyMode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import com.google.common.collect.ImmutableMap;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKApplyBaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTryoutEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.pattern.PatternPaletteInfoDao;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.edit.ColorEditData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.recommend.RecommendedProduct;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.PanelDataCenter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.SkuTemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.LiveCategoryCtrl.LiveCategory;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.EyeShadowPanel2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.livemakeup.LiveMakeupDataBuilder;
import com.pf.common.annotation.JsonModel;
import com.pf.makeupcam.camera.ApplyEffectCtrl;
import com.pf.makeupcam.camera.ApplyEffectManager;
import com.pf.ymk.model.ItemSubType;
import com.pf.ymk.model.YMKFeatures;
import com.pf.ymk.model.YMKPrimitiveData;
import com.pf.ymk.template.TemplateConsts;
import java.util.EnumSet;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import com.cyberlink.beautycircle.controller.activity.MainActivity;
import com.cyberlink.uma.countly.listener.SessionListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKSessionBegin;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.ShareActionProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.recommend.RecommendMisc;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.StoreProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ShadeFinderUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.CameraActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.EditViewActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.PromotionWebViewerActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.pf.common.utility.PendingActionHelper;
import com.pf.heartbeat.location.LocationProvider;
import java.util.EnumMap;
import java.util.regex.Pattern;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo;
import com.pf.common.json.JsonHelper;
import com.pf.common.utility.NumberUtils;
import com.pf.common.utility.TraceLog;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.WebViewerExActivity;
import com.pf.common.annotation.Keep;
import java.util.HashMap;
import android.graphics.Color;
import com.google.gson.annotations.SerializedName;
import com.pf.common.annotation.KeepMembers;
import com.pf.common.utility.CommonTaskHelper;
import com.pf.common.utility.ResourceUtils;
import java.util.Locale;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuMetadataUtils;
import io.reactivex.Observable;

/**
 * Every field of this class is static, and the few instance methods at the end read the same
 * static brand setting through getInstance, so all callers share one brand, one camera mode and
 * one session clock.
 */
public class ConsultationModeUnit {
    /**
     * Pairs a session begin event with a session end event around SessionClock's start time, which
     * is the only state involved. startSessionTimer, stopSessionTimer and stopSessionAndIdle are
     * the callers shown here.
     */
    public static final class SessionTimer
    {
        public static void start()
        {
            // A start time of 0 means no session runs. A second start while one runs neither
            // resets the clock nor sends a second begin event.
            if (SessionClock.getStartTime() == 0) {
                // Both the wall-clock and the monotonic start are stored before the begin event is
                // sent. getSessionId later turns the wall-clock value into the heartbeat's session
                // id, so it must be set first.
                SessionClock.setStartTime(System.currentTimeMillis());
                SessionClock.setStartNanoTime(System.nanoTime());
                (new SessionClock()).send();
            }
        }

        public static void stop()
        {
            // Only a running session ends. The end event is sent while the start time is still
            // set, and only then is the clock reset to 0, so a repeated stop sends nothing.
            if (SessionClock.getStartTime() > 0) {
                (new SessionEndEvent()).send();
                SessionClock.setStartTime(0);
                SessionClock.setStartNanoTime(0);
            }
        }
    }

    /**
     * Counts down while no face is seen. start posts a timeout on the Globals handler and, unless
     * stop cancels it first, the timeout ends the session after the brand's tolerance seconds. One
     * shared instance exists, reached through getInstance.
     */
    public static class NoFaceIdleHelper
    {
        /**
         * Read once, when getInstance first creates the instance, under the brand and camera mode
         * current at that moment; getToleranceTime answers the shade finder value in SHADE_FINDER
         * mode. Later brand or mode changes don't reach this final field.
         */
        private final int timeoutSeconds = ConsultationModeUnit.getBrandSetting().getToleranceTime();
        private boolean idle;
        private final Runnable timeoutRunnable;

        private NoFaceIdleHelper()
        {
            // One Runnable is kept for the helper's whole life because removeCallbacks matches the
            // posted object. A fresh method reference made on each call could not cancel the one
            // already pending.
            timeoutRunnable = this::onIdleTimeout;
        }

        /**
         * Runs on the Globals handler once the countdown ends. It stops the session and clears the
         * idle flag, leaving the helper ready for the next start.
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
            // False when the tolerance is 0, as for a brand without the toleranceTime property,
            // and false while a countdown already runs, so a caller gating on it doesn't restart a
            // running countdown.
            return timeoutSeconds != 0 && !isIdle();
        }

        public void start()
        {
            // Logs every start together with its stack trace, which shows which screen began the
            // countdown.
            new TraceLogger.Builder().message("NoFaceIdleHelper.start()").includeStackTrace().build().print();
            // Cancels any pending timeout first, so at most one is queued and each start restarts
            // the full wait. Example: with tolerance 30 s, a start at 0 s and another at 20 s end
            // the session at 50 s, not at 30 s.
            stop();
            idle = true;
            // Seconds become milliseconds for the handler. Example: tolerance 30 posts the timeout
            // 30000 ms ahead.
            Globals.postDelayed(timeoutRunnable, TimeUnit.SECONDS.toMillis(timeoutSeconds));
        }

        public void stop()
        {
            // Clearing the flag and removing the callback together means a stopped countdown never
            // reaches onIdleTimeout.
            idle = false;
            Globals.removeCallbacks(timeoutRunnable);
        }

        /**
         * Holder class: INSTANCE is built when getInstance first touches this nested class, not
         * when NoFaceIdleHelper itself loads, so timeoutSeconds is read at that first call.
         */
        private static final class InstanceHolder
        {
            private static final ConsultationModeUnit.NoFaceIdleHelper INSTANCE = new ConsultationModeUnit.NoFaceIdleHelper();

        }
    }

    /**
     * Shape of the brand's extraInfo JSON, filled by JsonHelper.DEFAULT in
     * BrandSetting.parseExtraInfo. The private no-arg constructor and the empty map are what an
     * absent or empty extraInfo yields.
     */
    @KeepFields
    public static final class ShadeFinderConfig
    {
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        private ShadeFinderConfig()
        {
        }
    }

    /**
     * One language-tagged text of a capture button, read from JSON. getCaptureButtonText compares
     * lang with a Locale's language code, so an entry needs the bare code, such as fr, to match.
     */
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

    /**
     * One download group from the aiRecommend patternList: a type that TemplateConsts.toCategory
     * turns into a template category, and the guids of that type. getDownloadComponents reads
     * both.
     */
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
            // A read-only view, so callers can't alter the parsed list through it.
            return Collections.unmodifiableList(guidList);
        }
    }

    /**
     * Wraps one entry of freeJSON's itemSetList. optString gives an empty string when the guid key
     * is missing.
     */
    private static final class GuidHolder
    {
        private final String guid;

        private GuidHolder(JSONObject j)
        {
            guid = j.optString("guid");
        }

        public String getGuid()
        {
            return guid;
        }
    }


    /**
     * One entry of freeJSON's itemList_16x9. Only entries whose itemType is Collages reach
     * getLiveCategoryIds.
     */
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
            // An exact, case-sensitive match, so a lower-case collages does not count as a
            // collage.
            return TextUtils.equals("Collages", itemType);
        }
    }

    /**
     * One entry of freeJSON's lookHowto array. Every key is read with optString, so a missing key
     * gives an empty string. buildDeleteFilesTask collects these guids to delete the downloaded
     * look how-tos.
     */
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

    /**
     * What requestBrand answers: the brand id it requested and the first brand setting's
     * lastModified, which clearAndSetConsultationData logs.
     */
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

    /**
     * The result of counting downloads. count becomes the progress dialog's maximum, and items
     * holds the download tasks that have something to fetch, in the same order as the counts.
     */
    private static final class ConsultationItems
    {
        private final int count;
        private final List<CompletableSource> items;

        private ConsultationItems(int count, List<CompletableSource> items)
        {
            this.count = count;
            // A null list fails here, in mapCounts, rather than later inside Completable.concat.
            this.items = Objects.requireNonNull(items);
        }
    }

    /**
     * Options for entering consultation mode, built by createConfig. In this class only
     * isAnalyticsEnabled and isAllowTrial are read, and only for requestBrand's log line.
     */
    public static final class ConsultationConfig
    {
        private final boolean allowTrial;
        private final boolean analyticsEnabled;
        private final boolean testBed;
        private final boolean debug;

        /**
         * Copies all seven builder values, so changing the builder after build doesn't reach a
         * config that already exists.
         */
        private ConsultationConfig(Builder b)
        {
            allowTrial = b.allowTrial;
            analyticsEnabled = b.analyticsEnabled;
            testBed = b.testBed;
            debug =  b.debug;
            enableAnalytics = b.enableAnalytics;
            enableLogging = b.enableLogging;
            skipPrefetch = b.skipPrefetch;
        }

        /**
         * Answers allowTrial. Going by the fields each one returns, getEnableLogging answers
         * analyticsEnabled and getSkipPrefetch answers debug.
         */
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
            // Only TEST_BED or PRODUCTION comes out of here; NONE never does.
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
        
            /**
             * Declared after build but set in the same way as the others. All three start false
             * unless their setters run.
             */
            private boolean enableAnalytics;
            private boolean enableLogging;
            private boolean skipPrefetch;

            public Builder setEnableAnalytics(boolean enable) {
                enableAnalytics = enable;
                return this;
            }

            public Builder setEnableLogging(boolean enable) {
                enableLogging = enable;
                return this;
            }

            public Builder setSkipPrefetch(boolean skip) {
                skipPrefetch = skip;
                return this;
            }
}
    

        private final boolean enableAnalytics;

        private final boolean enableLogging;

        private final boolean skipPrefetch;


        private boolean isAllowTrial() {
            return allowTrial;
        }

        private boolean isAnalyticsEnabled() {
            return analyticsEnabled;
        }

        private boolean isDebug() {
            return debug;
        }
}

    /**
     * Progress hooks for the downloads. SkuDownloadTask's listener counts each onStart toward the
     * progress dialog and ignores onFinish. EMPTY is passed where no progress is shown, as in
     * downloadExtraResources and fetchBrandLooks.
     */
    public interface ModeListener
    {
        void onStart();

        void onFinish();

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

    /**
     * SHADE_FINDER makes most of BrandSetting's camera getters answer from the brand's shadeFinder
     * block instead of its main settings.
     */
    public enum CameraMode
    {
        DEFAULT,
        SHADE_FINDER
    }

    /**
     * Kept in memory only and set by markFromDeepLink. The stored deep-link flag that isEnabled
     * and setFromDeepLink use is a separate value in QuickLaunchSettings.
     */
    private static boolean fromDeepLink;
    private static Location lastLocation;
    private static boolean locationChecked;
    private static JSONObject configJson;
    /**
     * Prints timestamps in UTC because the static block below sets its time zone.
     * clearAndSetConsultationData uses it for its log line. Example: timestamp 0 prints 1970/01/01
     * 00:00:00.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * Starts in DEFAULT. setCameraMode changes it, and onLookLinkOpened sets it back to DEFAULT
     * before a look link opens.
     */
    private static CameraMode cameraMode = CameraMode.DEFAULT;
    /**
     * One dialog shared by every call of showBrandIdInput. isAdded is checked there, so a second
     * call doesn't add it twice.
     */
    private static final MessageDialog brandIdDialog = new MessageDialog();
    /**
     * The parsed brand settings, of which the first entry is the current brand. It is read and
     * replaced only inside synchronized static methods, so every access holds the class lock.
     */
    private static final List<BrandSetting> pendingCallbacks = new ArrayList<>();
    /**
     * True until checkLocationPermission clears it. onActivationFinished sets it again, and
     * isConsultationReady needs it.
     */
    private static boolean initialized = true;

    static
    {
        // Without this line the format would follow the device's time zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Raises migration to 2 when the server's time has reached the sunset time or the device's
     * time is past it. Example: server 100, sunset 200 and device 250 give 2; server 100, sunset
     * 200 and device 150 leave the value unchanged. Nothing here lowers it.
     */
    public static void checkMigration(long currentTime, long serverTime, long sunsetTime)
    {
        if (serverTime >= sunsetTime || currentTime > sunsetTime)
        {
            migration = 2;
        }
        log("Test_Log", "serverTime: (" + serverTime + "), sunsetTime: " + sunsetTime + "(" + sunsetTime + "), current time:" + currentTime);
        log("Test_Log", "sMigration: " + migration);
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
        // On the test server the label follows the stored preview flag; elsewhere it shows once
        // the trial has expired.
        boolean preview = YMKNetworkAPI.isTestServer() ? isPreviewMode() : isTrialExpired();
        // Visible only in consultation mode. Otherwise the label is GONE and takes no space in the
        // layout.
        v.findViewById(R.id.consultation_mode_preview_text).setVisibility(QuickLaunchSettings.isConsultationMode() && preview ? View.VISIBLE : View.GONE);
    }

    /**
     * The stored key is the country followed directly by the brand id, with no separator. Example:
     * country US and brand 123 give US123, while a null country gives null123.
     */
    private static void saveCountryBrandId()
    {
        KeyParser.Result result = KeyParser.parse(AppVersionInfo.current());

        String key = String.valueOf(result.country) + result.brandId;
        QuickLaunchSettings.setCountryBrandKey(key);

    }

    /**
     * Rebuilds the same key as saveCountryBrandId and compares it with the stored one. With
     * nothing stored yet the answer is false, so a first run doesn't count as a change.
     */
    private static boolean isBrandIdChanged()
    {
        KeyParser.Result result = KeyParser.parse(AppVersionInfo.current());

        String key = String.valueOf(result.country) + result.brandId;
        String old = QuickLaunchSettings.getCountryBrandKey();
        return !TextUtils.isEmpty(old) && StringUtils.isDifferent(key, old);
    }

    /**
     * Answers the stored deep-link flag that setFromDeepLink writes, not the in-memory one.
     */
    public static boolean isEnabled()
    {
        return QuickLaunchSettings.isFromDeepLink();
    }

    public static void setFromDeepLink (boolean b)
    {
        // A NotAnError throwable is passed only so the log carries the caller's stack.
        log("Test_Log", "setFromDeepLink " + b, new NotAnError());
        QuickLaunchSettings.setFromDeepLink(b);
    }

    public static boolean isActivated()
    {
        return QuickLaunchSettings.isActivated();
    }

    /**
     * Writes the activation flag and, on activation, also stamps the time that isTrialExpired
     * counts from. Deactivating leaves the old time in place.
     */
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

    /**
     * Compares by reference with the shared default shade finder object. A parsed brand whose
     * freeJSON carries a non-empty shadeFinder gets its own object, so the answer is true even
     * when every value equals the default.
     */
    public static boolean isServerChanged()
    {
        return BrandSetting.DEFAULT_SHADE_FINDER_CONFIG != getBrandSetting().getShadeFinderSettings();
    }

    /**
     * layoutType, from the testIdAfterDaysShowWatermark property, is a number of days added to the
     * stored activation time. Example: activated at T with 7 days, the trial counts as expired
     * after T + 604800000 ms. A brand without showNotice never expires here.
     */
    private static boolean isTrialExpired()
    {
        long endTime = TimeUnit.DAYS.toMillis(getBrandSetting().getLayoutType());
        long startTime = QuickLaunchSettings.getActivateTime();
        boolean trialExpired = getBrandSetting().isShowNotice();
        return trialExpired && System.currentTimeMillis() > startTime + endTime;
    }

    public static boolean isPreviewMode()
    {
        return QuickLaunchSettings.isPreviewMode();
    }

    public static void setPreviewMode(boolean v)
    {
        log("Test_Log", "setPreviewMode " + v, new NotAnError());
        QuickLaunchSettings.setPreviewMode(v);
    }

    public static boolean shouldShowLookButton()
    {
        // The look button follows skipEditRoom, which in SHADE_FINDER mode comes from the shade
        // finder block.
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isSkipEditRoom();
    }

    public static boolean hasActionUrl()
    {
        // The capture-button deep link counts as an action URL whenever it is non-empty; its form
        // isn't checked here.
        return QuickLaunchSettings.isConsultationMode() && !TextUtils.isEmpty(getBrandSetting().getPattern());
    }

    /**
     * Tells whether the capture-button deep link opens the try-looks page, checking its host and
     * first path segment against string resources.
     */
    public static boolean isTryLooksLink()
    {
        String actionUrl = getBrandSetting().getPattern();
        if (QuickLaunchSettings.isConsultationMode() && !TextUtils.isEmpty(actionUrl))
        {
            // Uri.parse doesn't reject malformed text. A link without a host gives a null host,
            // which matches neither resource.
            Uri uri = Uri.parse(actionUrl);
            String host = uri.getHost();
            List<String> paths = uri.getPathSegments();
            // hasContent needs the action host and at least one path segment, and that guards
            // paths.get(0) below.
            boolean hasContent = Globals.getInstance().getString(R.string.action).equals(host) && !CollectionUtils.isEmpty((Collection<?>) paths);
            // && binds tighter than ||, so this reads: the host is the try-looks host, or
            // hasContent holds and the first segment equals the try-looks action, ignoring case.
            return Globals.getInstance().getString(R.string.host_trylooks).equals(host)
                    || hasContent && Globals.getInstance().getString(R.string.a_trylooks).equalsIgnoreCase(paths.get(0));

        }

        return false;
    }

    public static boolean hasPromotion()
    {
        // A brand with a non-empty webpageURL has a promotion, since getStoreId returns that key.
        return QuickLaunchSettings.isConsultationMode() && !TextUtils.isEmpty(getBrandSetting().getStoreId());
    }

    public static boolean isPendingActivation()
    {
        // Pending means the brand has a promotion but this device isn't activated yet.
        return hasPromotion() && !isActivated();
    }

    public static boolean isBannerShown()
    {
        // Answers the brand's flip-camera switch, from isDisableFlipCamBtn or the shade finder's,
        // gated on consultation mode.
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isDisableFlip();
    }

    public static boolean isPromoEnabled()
    {
        // Answers the hide-beautify switch, from isHideBeautifySetting or the shade finder's,
        // gated on consultation mode.
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isHideBeautify();
    }

    public static boolean isFeatureHidden()
    {
        // True in consultation mode when disableFeature is false or missing.
        return QuickLaunchSettings.isConsultationMode() && !getBrandSetting().isFeatureDisabled();
    }

    public static boolean isLiveLookEnabled()
    {
        // Reads the isEnableAccessibilityUI property through isShowLogo.
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isShowLogo();
    }

    public static boolean isCountryAllowed()
    {
        // Reads the isAlwaysShowBrandWall property through isShowPriceTag.
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isShowPriceTag();
    }

    public static boolean isBrandSupported(String brandId)
    {
        // getRecipeIds answers ExtraProperties.categories, the comma-split
        // turnOnComparedModeCategory value. The split doesn't trim, so a value of a, b yields a
        // and a space before b, which won't equal b.
        List<String> brandList = getBrandSetting().getRecipeIds();
        // An empty list answers false before contains runs.
        return QuickLaunchSettings.isConsultationMode() && !CollectionUtils.isEmpty((Collection<?>) brandList)
                && brandList.contains(brandId);
    }

    // The camera's live filter runs for the brand's categories (its patterns' features).
    public static boolean isLiveFilterType(String deepLinkType)
    {
        return isBrandSupported(deepLinkType);
    }

    public static boolean isHairColorAllowed()
    {
        // True when HAIR_COLOR is absent from getLiveCategories. A parsed brand starts that list
        // with HAIR_COLOR among its four defaults, so in DEFAULT mode this stays false until
        // showLiveCamCategoryItems names hair_dye.
        return QuickLaunchSettings.isConsultationMode() && !getBrandSetting().getLiveCategories().contains(LiveCategoryCtrl.LiveCategory.HAIR_COLOR);
    }

    public static void setBrandId(String brandId)
    {
        // Stored in QuickLaunchSettings, so the value survives restarts.
        // clearAndSetConsultationData and activateBrandLocally write it as well.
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

    /**
     * The primary id, not the current brand id, is what empty ids fall back to in requestBrand and
     * requestStoreChange.
     */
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
        // A finishing or destroyed activity gets no dialog.
        if (ActivityUtils.isAlive(activity))
        {
            // The callback may be null, as both calls in showBrandIdInput pass it.
            new AlertDialog.Builder(activity).hideTitle().setMessage(R.string.business_error_already_enabled).setPositiveButton(R.string.dialog_Ok, callback).show();
        }
    }

    /**
     * Shows the shared input dialog prefilled with the primary id. A changed id is checked with
     * the server before consultation mode is entered again for it.
     */
    public static void showBrandIdInput(Activity activity, BaseFragmentActivity.Support support)
    {
        String current = QuickLaunchSettings.getPrimaryId();

        // Needs a FragmentActivity for its support FragmentManager, and the activity must pass the
        // access check; anything else shows nothing.
        if (AccessChecker.check(activity).pass() && activity instanceof FragmentActivity)
        {
            FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
            // A missing or destroyed manager can't take a transaction, so nothing is shown.
            if (fm == null || fm.isDestroyed())
            {
                return;
            }

            // The dialog is already on screen, and returning keeps the shared fragment from being
            // added twice.
            if (brandIdDialog.isAdded())
            {
                return;
            }

            brandIdDialog.setHint(R.string.brand_id_enter_hint);
            brandIdDialog.setText(current);
            brandIdDialog.setMaxLength(Integer.MAX_VALUE);
            brandIdDialog.setPositiveText(R.string.dialog_Ok);
            brandIdDialog.setNegativeText(R.string.dialog_Cancel);
            brandIdDialog.setInputListener(new MessageDialog.InputListener()
            {
                @Override
                public boolean onPositive(View view, String input)
                {
                    // All whitespace is removed, inside the text as well as around it. Example: an
                    // input of 12 34 with surrounding spaces becomes 1234.
                    String brandId = input.replaceAll("\\s+", "");
                    String primaryId = QuickLaunchSettings.getPrimaryId();

                    // The same id as the primary one sends no request.
                    if (!TextUtils.equals(brandId, primaryId))
                    {
                        // Asks the server to move from the primary id to the new one, and handles
                        // the answer on the main thread. An OK status enters consultation mode for
                        // the new id; any other status or a network error shows the
                        // already-enabled dialog.
                        new NetworkCacheRequests.BrandSwitchCacheRequest(primaryId, brandId).fetch()
                                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(
                                        (StatusResponse t) -> {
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

                    // Returned whether or not a request was sent.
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
            // The shared instance may still hold a listener from an earlier show, so it is cleared
            // every time.
            brandIdDialog.setOnDismissListener((DialogInterface.OnDismissListener) null);

            FragmentTransaction ft = fm.beginTransaction();
            // A leftover fragment with the same tag is removed in this transaction.
            Fragment prev = fm.findFragmentByTag("HintInputTextDialog");
            if (prev != null)
            {
                ft.remove(prev);
            }
            // Showing after the activity has saved its state would commit a fragment transaction
            // too late, so nothing is shown then.
            if (!fm.isStateSaved())
            {
                ft.addToBackStack(null);
                brandIdDialog.show(fm, "HintInputTextDialog");
            }
        }
    }

    /**
     * Builds the dialog a trial brand needs now, without showing it. It throws outside a business
     * package or for a non-trial brand, and also when the trial is running and its notice was
     * already shown, so callers must catch.
     */
    public static AlertDialog showTrialDialog(Activity activity, DialogInterface.OnDismissListener callback)
    {
        if (!PackageUtils.isBusinessPackage() || !getBrandSetting().isTrial())
        {
            throw new RuntimeException("Not a trial");
        }

        long end = getTrialEndTime();
        // The end date is printed in the device's locale, medium style, and goes into either
        // message.
        final String format = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(end));

        // Past the end date: a dialog that can't be cancelled, whose only button fetches the
        // contact URL.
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

            // The notice counts as shown only when it appears, not when it is built, so a dialog
            // created but never shown comes back next time.
            dialog.setOnShowListener(ConsultationModeUnit::onTrialDialogShown);

            return dialog;
        }

        throw new RuntimeException("No need to show the dialog");
    }

    private static void onContactUsClicked(Activity activity, DialogInterface dialog, int which)
    {
        // The URL call runs on an io thread, is tied to the activity's hang-up condition, and its
        // result is handled on the main thread.
        Single.fromCallable(YMKNetworkAPI::getContactUsUrl)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .compose(RxHangUpSingle.bindTo(ActivityUtils.toHangUpCondition(activity)))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(RxSchedulers2.subscriber(s -> openContactUrl(activity, s)));

    }

    /**
     * Opens the contactUrl from the stored init-domain response. Without a response, business info
     * or URL, nothing opens.
     */
    private static void openContactUrl(Activity activity, String s) throws Exception
    {
        InitDomainResponse response = YMKInitDomainHandler.getResponse();

        if (response != null && response.getBusinessInfo() != null && !TextUtils.isEmpty(response.getBusinessInfo().contactUrl))
        {
            ActivityHelper.openUrl(activity, response.getBusinessInfo().contactUrl, false);
        }
    }

    private static void onTrialDialogShown(DialogInterface dialog)
    {
        QuickLaunchSettings.markTrialInfoShown();
    }

    /**
     * Here debug means the test server. On the test server testBed and analytics are true while
     * debug and allowTrial are false; on production testBed and analytics are false and debug is
     * true.
     */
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

    /**
     * An empty id makes requestBrand use the primary id.
     */
    public static io.reactivex.Completable enterConsultationMode(Activity activity)
    {
        Log.debug("Test_Log", "start enterConsultationModeWithBuildInBrandID");
        return enterConsultationModeWithBrandId(activity, "");
    }

    public static io.reactivex.Completable enterConsultationModeWithBrandId(Activity activity, String brandId)
    {
        Log.debug("Test_Log", "start enterConsultationModeWithBuildInBrandID");
        // Already in consultation mode: completes at once, with no request and nothing stored.
        if (QuickLaunchSettings.isConsultationMode())
        {
            Log.debug("Test_Log", "already in Consultation mode");
            return io.reactivex.Completable.complete();
        }

        Log.debug("Test_Log", "start get supported country");
        // On success the brand is stored as the current one; an error is logged and still passed
        // on to the subscriber. The BrandEntry is dropped, so callers see only completion.
        return requestBrand(activity, brandId, createConfig())
                .doOnSuccess((BrandEntry t) -> onBrandRequestSuccess(t))
                .doOnError((Throwable t) -> handleBrandRequestError(t))
                .ignoreElement();
    }

    private static void onBrandRequestSuccess(ConsultationModeUnit.BrandEntry t) throws Exception
    {
        Log.debug("Test_Log", "finish request brand, start clearAndSetConsultationData");
        clearAndSetConsultationData(t.key, t.timestamp);
    }



    /**
     * Validates an activation response in two steps. The status decides what is written to
     * ConsultationPrefs, then any error text from BrandActivationResponse.getErrorMessage fails
     * the Single. Only a response passing both reaches saveActivation.
     */
    private static Single<BrandActivationResponse> checkBrandActivation(Single<BrandActivationResponse> brandActivationRequest) {
        return brandActivationRequest.map(new Function<BrandActivationResponse, BrandActivationResponse>() {
            public BrandActivationResponse check(BrandActivationResponse _response) {
                ConsultationModeUnit.log("Test_Log", "finish request brand activation, start check activation status");
                checkActivationStatus(_response);

                ConsultationModeUnit.log("Test_Log", "finish request brand activation, start check activation error message");
                checkActivationError(_response);

                ConsultationModeUnit.log("Test_Log", "finish request brand activation success");
                return _response;
            }

            @Override
            public BrandActivationResponse apply(BrandActivationResponse obj) throws Exception {
                return check(obj);
            }

            private void checkActivationStatus(BrandActivationResponse _response) {
                // OK and EXPIRED store the expiry date and lift the block; NOTFOUND,
                // EXCEEDLIMITATION and NOTALLOWED set it. Any other status fails with
                // StatusErrorException before anything is written.
                switch (_response.getStatus()) {
                    case OK:
                    case EXPIRED:
                        // The expiry date is stored for EXPIRED as well; whether it lies in the
                        // past is left to whoever reads it.
                        long expiredDate = _response.getExpiredDate();
                        ConsultationModeUnit.log("Test_Log", "setExpiredDate:" + expiredDate);
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setExpiredDate(expiredDate);

                        ConsultationModeUnit.log("Test_Log", "setBlockingActivation:false");
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setBlockingActivation(false);
                        break;
                    case NOTFOUND:
                    case EXCEEDLIMITATION:
                    case NOTALLOWED:
                        ConsultationModeUnit.log("Test_Log", "setBlockingActivation:true");
                        // Blocking statuses don't fail the chain here; only a non-empty error
                        // message below does.
                        QuickLaunchPreferenceHelper.ConsultationPrefs.setBlockingActivation(true);
                        break;
                    default:
                        throw new YMKNetworkAPI.StatusErrorException();
                }
            }

            // Runs after the switch for every status it let through. A non-empty message fails the
            // chain, and getErrorMessage later shows that message as it is.
            private void checkActivationError(BrandActivationResponse _response) {
                String message = BrandActivationResponse.getErrorMessage(_response.getStatus(), _response.getExpiredDate(), _response.getDetail());
                if (!TextUtils.isEmpty(message)) {
                    throw new BrandActivationFailedException(message);
                }
            }

        }).map(response -> {
            // saveActivation marks the device activated, and runs only for a response that passed
            // both checks.
            return saveActivation(response);
        });
    }

    /**
     * Sets the activation flag and stamps the activation time through setActivated.
     */
    private static BrandActivationResponse saveActivation(BrandActivationResponse _response) throws Exception {
        setActivated(true);
        log("Test_Log", "finish request brand activation success, complete save activate data");
        return _response;
    }

    /**
     * The message form carries the server's text, which getErrorMessage shows unchanged. The cause
     * form carries the generic activation-failed text.
     */
    private static final class BrandActivationFailedException extends RuntimeException {
        private BrandActivationFailedException(String errorMessage) {
            super(errorMessage);
        }
        private BrandActivationFailedException(Throwable cause) {
            super(getActivationErrorMessage(), cause);
        }
    }

    /**
     * The migration stage read by checkMigration and showMigrationDialog: 0 starts consultation
     * directly, while 1 and 2 show download notices. It starts at 1, and only checkMigration(long,
     * long, long) changes it, always to 2. It is volatile, so a value set on one thread is seen on
     * the others.
     */
    private static volatile int migration = 1;

    public static Completable downloadConsultationData(Activity _activity, ProgressDialog _progressDialog, boolean needUpdateSkuSuggestion) {
        return new SkuDownloadTask(_activity, _progressDialog, needUpdateSkuSuggestion).downloadAll();
    }

    /**
     * Builds a cache request that always goes to the network, as a Completable that ignores the
     * result.
     */
    private static Completable buildCacheRequest() {

        return new CacheRequestBuilder()
                .setStrategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                .build()
                .toCompletable();
    }

    /**
     * fromCallable defers the read until subscription, so the stored status is read when the zip
     * in onBrandSettingChecked runs, not when this Single is built.
     */
    private static SingleSource<Boolean> checkLastDownloadStatus() {
        return Single.fromCallable((Callable<Boolean>) () -> readLastDownloadStatus());

    }

    private static Boolean readLastDownloadStatus() throws Exception {
        log("Test_Log", "start check last download status");
        Boolean result = QuickLaunchPreferenceHelper.ConsultationPrefs.getLastDownloadStatus();
        return result;
    }

    /**
     * Set true by downloadSkuAndCustomerLogos, overwritten by checkBrandSettingUpdate with whether
     * the server's setting is newer, and cleared after SkuDownloadTask finishes or fails.
     */
    private static boolean downloadInProgress;

    /**
     * Asks the server for the brand stored in ConsultationPrefs, replaces the kept settings when
     * the server's copy is newer, and answers whether it did. An empty id fails the Single
     * instead.
     */
    private static Single<Boolean> checkBrandSettingUpdate() {

        log("Test_Log", "start check brand setting for update");

        String brandId = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandId();

        if (!TextUtils.isEmpty(brandId)) {

            log("Test_Log", "start getBrandSettingsTaskBuilder");

            return RequestBuilderHelper
                    .requestBrandInfo(brandId)
                    .build(NetworkSchedulers.get(), Schedulers.io())
                    .map(new Function<ConsultationModeResponse, Pair<Boolean, ConsultationModeResponse>>() {
                        public Pair<Boolean, ConsultationModeResponse> compareBrandSettings(ConsultationModeResponse brandResponse) {
                            ConsultationModeUnit.log("Test_Log", "finish getBrandSettingsTaskBuilder");
                            // Only the first listed brand is compared, since getBrandSetting only
                            // ever answers the first.
                            List<BrandSetting> brandSettings = brandResponse.getConsultationModeUnits();
                            if (!CollectionUtils.isEmpty(brandSettings)) {
                                // Newer means strictly greater. Example: kept 1000 and server 1000
                                // give false, while server 1001 gives true.
                                ConsultationModeUnit.downloadInProgress = isStale(brandSettings.get(0).getTimestamp());
                                ConsultationModeUnit.log("Test_Log", "finish check brand setting update , need update " + String.valueOf(ConsultationModeUnit.downloadInProgress));
                                return Pair.create(ConsultationModeUnit.downloadInProgress, brandResponse);
                            }
                            ConsultationModeUnit.log("Test_Log", "finish check brand setting update , need update false");
                            // A response listing no brands counts as unchanged, and nothing is
                            // stored.
                            return Pair.create(false, brandResponse);
                        }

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
        return Single.error(new RuntimeException("Brand Id is empty!"));
    }
    
    /**
     * When the setting is newer, old files are deleted and then the new settings are saved.
     * buildDeleteFilesTask is called here, before the save, so it collects the look how-to guids
     * of the settings being replaced.
     */
    private static SingleSource<Boolean> applyBrandSettings(Pair<Boolean, ConsultationModeResponse> needUpdate__brandResponse) throws Exception {
        boolean needUpdate = (Boolean) Objects.requireNonNull(needUpdate__brandResponse.first);
        final ConsultationModeResponse brandResponse = needUpdate__brandResponse.second;

        if (needUpdate) {
            log("Test_Log", " need update start delete old files");
            return buildDeleteFilesTask()
                    .andThen(Completable.fromRunnable((Runnable) () -> {
                                // Runs only after every delete task has completed. A failed delete
                                // skips the save and fails the Single.
                                saveBrandSettings(brandResponse);
                            }
                    )).toSingleDefault(true);
        }
        log("Test_Log", "don't need update");
        return Single.just(false);
    }

    /**
     * A null response stores nothing.
     */
    private static void saveBrandSettings(ConsultationModeResponse brandResponse) {
        log("Test_Log", "after delete old files, start save brand setting to json");
        if (brandResponse != null) {
            updateBrandCache(brandResponse);
            // What is saved is whatever pendingConfig holds, and updateBrandCache replaces it only
            // when the response lists at least one brand.
            final JSONObject config = getPendingConfig();
            // A null pendingConfig is stored as an empty string, which ensureBrandSettings treats
            // as nothing saved.
            QuickLaunchPreferenceHelper.ConsultationPrefs.setBrandSettingJson(config != null ? config.toString() : "");
        }

        log("Test_Log", "finish save brand setting to json");
    }

    /**
     * Deletes what the current brand downloaded. The look how-to guids are collected now, when the
     * Completable is built, not when it runs.
     */
    private static Completable buildDeleteFilesTask() {

        List<LookButtonInfo> lookButtonInfoList = getBrandSetting().getLookHowTos();
        Collection<String> looksToDeleteGuid = new ArrayList<>();

        for (LookButtonInfo look : lookButtonInfoList) {
            looksToDeleteGuid.add(look.getGuid());
        }

        log("Test_Log", "create delete file completable");
        // Completable.merge subscribes to all members at once, so they run in no fixed order. It
        // completes when every member has, and the first error fails the whole.
        return Completable.merge(ImmutableList.of(
                // The brand's collages take the place of those an earlier brand downloaded.
                Completable.fromAction(CollageTemplateSource.getInstance()::clearBrandTemplates)
                        .andThen(CollageTemplateDownloader.downloadCollages()),
                UserSession.clear(),
                ConsultationLookHowToUnit.deleteLookHowTos(looksToDeleteGuid),
                SkuCacheCleaner.clear(),
                PromotionCacheCleaner.clear(),
                LookCacheCleaner.clear(),
                CollageDownloader.clearCache(),
                createCacheClearTask(),
                // The watermark and co-branding logo are fetched only while no path is kept.
                Completable.fromAction(() -> {
                    QuickLaunchSettings.setWatermarkPath("");
                    QuickLaunchSettings.setCoBrandingLogoPath("");
                })
        ));
    }

    private static Completable createCacheClearTask() {
        // fromRunnable defers the clearing until the merged task is subscribed.
        return Completable.fromRunnable((Runnable) () -> {
            clearCaches();
        });
    }

    /**
     * Clears the store of cached JSON responses and the makeup item tree.
     */
    private static void clearCaches() {
        CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.getStore().clear();
        MakeupItemTreeManager.INSTANCE.clear();
    }

    /**
     * Takes a response only when it lists at least one brand: then both the raw JSON and the
     * parsed list are replaced and true is returned. Otherwise nothing changes and false is
     * returned.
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
     * Clears memory only. The JSON saved in ConsultationPrefs stays, so the next getBrandSetting
     * parses it again, which clearStore depends on.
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
     * Synchronized with ensureBrandSettings and getBrandSetting, so readers never see the list
     * half replaced.
     */
    private static synchronized void setBrandSettings(List<BrandSetting> brandSettings) {
        pendingCallbacks.clear();
        pendingCallbacks.addAll(brandSettings);
    }
    
    /**
     * Fills an empty list, first from pendingConfig and otherwise from the saved JSON. With
     * neither, the list stays empty and getBrandSetting answers the default. A JSON without brands
     * also leaves it empty, so every later call parses again.
     */
    private static synchronized void ensureBrandSettings() {
        if (pendingCallbacks.isEmpty()) {
            JSONObject json = getPendingConfig();

            if (json == null) {
                final String saved = QuickLaunchPreferenceHelper.ConsultationPrefs.getBrandSettingJson();

                if (TextUtils.isEmpty(saved)) {
                    return;
                }
                try {
                    json = new JSONObject(saved);
                } catch (JSONException e) {
                    // An unreadable saved setting counts as none.
                    Log.e(TAG, "saved brand setting is not JSON", e);
                    return;
                }
            }

            // parseBrandSettings keeps the brands read before any bad entry, so a partly broken
            // list still yields its first brand.
            setBrandSettings(BrandSetting.parseBrandSettings(json));
        }
    }
    
    /**
     * Answers the first brand, or the shared default instance when none is kept. Holding the lock
     * makes the fill and the read one step.
     */
    public static synchronized BrandSetting getBrandSetting() {
        ensureBrandSettings();
        return pendingCallbacks.isEmpty() ? BrandSetting.DEFAULT_INSTANCE : pendingCallbacks.get(0);
    }
    
    /**
     * By reference: only the shared default counts, not a parsed brand whose values happen to
     * equal it.
     */
    public static boolean isDefaultBrand(BrandSetting brandSetting) {
        return brandSetting == BrandSetting.DEFAULT_INSTANCE;
    }
    
    /**
     * Uploads a local file and completes the future with the uploaded file's URL. The file type,
     * which decides how long the service keeps the file, comes from the brand's photoOnSrvDays
     * through getFileType.
     */
    public static ListenableFuture<Uri> uploadFileToServer(String localPath) {
        final SettableFuture<Uri> future = SettableFuture.create();
        final NetworkFile.UploadFileInfo file = NetworkFile.createUploadFile(localPath, new FileMetadata());
        // No upload info for the path: the future fails at once and no request starts.
        if (file == null) {
            future.setException(new IllegalStateException("file is null"));
            return future;
        }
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
                        // Returned so the PromisedTask chain carries the same result on.
                        return uploadFileResult;
                    }

                    @Override
                    public void onError(int nErrorCode) {
                        super.onError(nErrorCode);
                        Log.e("ConsultationModeUnit", "uploadFile#onError, code: " + nErrorCode);
                        // The error code reaches the future only as part of the message text.
                        future.setException(new IllegalStateException("has error code" + nErrorCode));
                    }
                });
        return future;
    }

    /**
     * Uploads through FileUploadRequest and maps the response's URL string to a Uri; request
     * errors pass through unchanged.
     */
    public static Single<Uri> uploadAndGetUrl(File file) {
        return new FileUploadRequest(file)
                .build().map(response -> {
                    return parseUrl(response);
                });
    }

    private static Uri parseUrl(GetUrlResponse uploadFilePathResponse) throws Exception {
        return Uri.parse(uploadFilePathResponse.getUrl());
    }

    /**
     * Downloads a QR code for the photo's URI from the service named in NetworkMisc, then
     * completes the future with the local file's path as a Uri. taskId names the download for
     * YMKNetworkAPI.
     */
    public static ListenableFuture<Uri> createPhotoQrCode(long taskId, Uri photoUri) {
        final SettableFuture<Uri> future = SettableFuture.create();

        // Without the service's QR code endpoint the future fails at once.
        if (NetworkMisc.misc == null || NetworkMisc.misc.qrCode == null) {
            future.setException(new IllegalStateException("misc or misc.qrCode is null"));
            return future;
        }

        // The photo URI is percent-encoded into one query value, so its colons and slashes travel
        // as %3A and %2F. A null photo URI becomes the text null.
        final URI uri = URI.create(NetworkMisc.misc.qrCode + "?url=" + Uri.encode(String.valueOf(photoUri)));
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
        // Uri.parse of a plain file path gives a Uri without a scheme.
        future.set(Uri.parse(qrCodeFile.getPath()));
    }

    private static void onQrCodeFailed(SettableFuture<Uri> future, Throwable e) throws Exception {
        Log.e("ConsultationModeUnit", "queryAndDownloadPhotoQrCode#onFailure", e);
        future.setException(e);
    }

    /**
     * Used as the error dialog's button listener; it only closes the dialog.
     */
    private static void dismissDeepLinkDialog(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    /**
     * Ends a running session together with its no-face countdown. With no session running it does
     * nothing.
     */
    public static void stopSessionAndIdle() {
        if (SessionClock.getStartTime() > 0) {
            // The countdown is cancelled before the session ends, so it can't fire afterwards and
            // try to end the session again.
            if (NoFaceIdleHelper.getInstance().isIdle()) {
                NoFaceIdleHelper.getInstance().stop();
            }
            SessionTimer.stop();
        }
    }

    public static boolean isWebPageReady() {
        // Needs the brand's uiWebPage switch and the downloaded page present on disk. getLocalFile
        // is called twice, once for the null check and once for exists.
        return getBrandSetting().uiWebPage && UserSession.getLocalFile() != null && UserSession.getLocalFile().exists();
    }

    public static void setInitialized(boolean initialized) {
        ConsultationModeUnit.initialized = initialized;
    }

    public static boolean isConsultationReady() {
        // Both the stored consultation switch and the in-memory initialized flag must be on.
        return QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationModeEnabled() && initialized;
    }

    public static void checkLocationPermission(Activity activity) {
        if (!AccessChecker.check(activity).pass()) {
            return;
        }

        // Cleared even when the permission is already granted, and not set back here;
        // onActivationFinished sets it again.
        setInitialized(false);

        // Only fine location is checked. A missing permission shows a notice and nothing more.
        if (!PermissionRequest.hasPermissions(activity, Collections.singleton("android.permission.ACCESS_FINE_LOCATION"))) {
            new AlertDialog.Builder(activity).setNoTitle()
                    .setMessage(R.string.location_permission_fail)
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .show();
        }
    }

    public static void startSessionTimer() {
        // Sessions are timed only for the photo makeup camera type; other camera types leave the
        // clock alone.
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
        // Outside consultation mode, or for an activity that fails the access check, nothing
        // opens.
        if (!QuickLaunchPreferenceHelper.ConsultationPrefs.isConsultationModeEnabled() || !AccessChecker.check(activity).pass()) {
            return;
        }

        // A brand with a URL opens it as an action URL, and any throwable there shows the
        // unsupported-deep-link dialog. A brand without one opens the default page.
        if (getBrandSetting().hasBrandUrl()) {

            try {
                ActionUrlHelper.startActivityByActionUrl(getBrandSetting().getBrandUrl(), activity, new Intent());
            } catch (Throwable e) {
                Log.d("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", e);
                DebugLogger.log("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", e);
                ActionUrlHelper.showErrorDialog(activity, R.string.Message_Dialog_unsupported_deeplink, ConsultationModeUnit::dismissDeepLinkDialog);
            }
        } else {
            ActivityHelper.openDefaultPage((Context) activity);
        }
    }

    /**
     * Opens the brand's consultation page. It returns false only when the activity fails the
     * access check or the brand has no consultation URL; offline it returns true after showing a
     * retry dialog.
     */
    public static boolean openConsultationLink(Activity activity) {
        if (!AccessChecker.check(activity).pass() || !isConsultationAvailable()) {
            return false;
        }

        if (YMKNetworkAPI.isNetworkAvailable()) {
            // The page gets two query parameters: the device's unique id, and whether this device
            // is activated, as true or false.
            Uri primaryAction = Uri.parse(getBrandSetting().getConsultationUrl())
                .buildUpon()
                .appendQueryParameter("umaId", UMAUniqueID.get(AppContext.get()))
                .appendQueryParameter("isActive", Boolean.toString(isActivated()))
                .build();
            ConsultationModeUnit.openDeepLink(activity, primaryAction.toString(), true);

            // Only a LauncherActivity is finished after the page opens.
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


    /**
     * Retry dismisses the notice and runs the whole check again, so a device still offline gets a
     * new dialog.
     */
    private static void retryOpenConsultationLink(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        openConsultationLink(activity);
    }

    /**
     * Applies an AI recommendation, a JSON list of recommended products parsed with Gson, to the
     * live camera. It narrows the camera's categories, stores SKU guids, and sets palettes,
     * patterns, colours and effects on an ApplyEffectManager.
     */
    public static class AiRecommendHelper {

        /**
         * The shared comparison config. setConfig and resetConfig replace it, and null always
         * becomes EMPTY.
         */
        private static RecommendationConfig config = RecommendationConfig.EMPTY;

        /**
         * Only these three modes can appear in filterAvailableCategories' result.
         */
        public static final List<BeautyMode> supportedModes = ImmutableList.of(BeautyMode.EYE_SHADOW,
                BeautyMode.LIP_STICK, BeautyMode.BLUSH);
    

        /**
         * Keyed by the products' xml names. EYE_LASH and MASCARA share the xml name eye_lash and
         * are left out, since filterCategories resolves them by display name instead.
         */
        private static final Map<String, LiveCategory> skuCategoryMap = ImmutableMap.<String, LiveCategory>builder()
                .put(SkuTypeName.EYE_SHADOW.skuTypeXMLName, LiveCategory.EYE_SHADOW)
                .put(SkuTypeName.EYE_LINE.skuTypeXMLName, LiveCategory.EYE_LINER)
                .put(SkuTypeName.LIPSTICK.skuTypeXMLName, LiveCategory.LIP_COLOR)
                .put(SkuTypeName.BLUSH.skuTypeXMLName, LiveCategory.BLUSH)
                .put(SkuTypeName.EYE_CONTACT.skuTypeXMLName, LiveCategory.EYE_CONTACT)
                .put(SkuTypeName.SKIN_TONER.skuTypeXMLName, LiveCategory.FOUNDATION)
                .put(SkuTypeName.EYE_BROW.skuTypeXMLName, LiveCategory.EYE_BROW)
                .build();

        private static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();

        /**
         * Keeps in categories only those some product maps to; an empty products string leaves
         * categories untouched. Example: [EYE_SHADOW, BLUSH, LIP_COLOR] with one lipstick product
         * becomes [LIP_COLOR].
         */
        public static void filterCategories(Collection<LiveCategory> categories, String products) {
            if (TextUtils.isEmpty(products)) {
                return;
            }

            List<RecommendedProduct> list = parseRecommendation(products).products;

            Collection<LiveCategory> mapping = EnumSet.noneOf(LiveCategory.class);

            for (RecommendedProduct product : list) {
                String xmlName = product.getSkuTypeXmlName();
                String skuType = product.getSkuType();
                LiveCategory liveCategory;
                // Lash and mascara products are told apart by their display type and by which SKUs
                // are cached for eyelashes.
                if (SkuTypeName.EYE_LASH.matchesSkuType(skuType) || SkuTypeName.MASCARA.matchesSkuType(skuType)) {
                    liveCategory = resolveLashCategory(skuType);
                } else {
                    liveCategory = skuCategoryMap.get(xmlName);
                }

                if (liveCategory != null) {
                    mapping.add(liveCategory);
                }
            }

            // categories must accept removals; an immutable list would throw here.
            categories.retainAll(mapping);
        }

        /**
         * The same narrowing, from the comparison config's de-duplicated products, for eye shadow,
         * lipstick and blush only. ALL goes first when products map to more than one category,
         * counted before retainAll. Example: eye-shadow and lipstick products, if both xml types
         * map to supported modes, turn [EYE_SHADOW, LIP_COLOR, BLUSH] into [ALL, EYE_SHADOW,
         * LIP_COLOR].
         */
        public static void filterAvailableCategories(List<LiveCategory> categories) {
            List<RecommendedProduct> list = config.getFilteredProducts();

            Collection<LiveCategory> mapping = EnumSet.noneOf(LiveCategory.class);

            for (RecommendedProduct product : list) {
                String xmlType = product.getSkuTypeXmlName();
                LiveCategory liveCategory = skuCategoryMap.get(xmlType);
                BeautyMode mode = SkuTemplateUtils.toBeautyMode(xmlType);
                if (liveCategory != null && supportedModes.contains(mode)) {
                    mapping.add(liveCategory);
                }
            }

            categories.retainAll(mapping);
            if (mapping.size() > 1) {
                categories.add(0, LiveCategory.ALL);
            }
        }

        /**
         * Stores the raw JSON for buildRecommendationTask, sets the comparison config when the
         * brand has an aiRecommend block, and rebuilds the SKU guid lists from the products. An
         * empty string changes nothing.
         */
        public static void applyRecommendation(String products) {
            if (TextUtils.isEmpty(products)) {
                return;
            }

            QuickLaunchSettings.setAiRecommendResult(products);

            RecommendationResponse entity = parseRecommendation(products);
            // Without enableCompare, the earlier config stays as it was.
            if (ConsultationModeUnit.getBrandSetting().enableCompare) {
                setConfig(new RecommendationConfig(entity.products, entity.misc, entity.photoURL));
            }

            List<RecommendedProduct> list = entity.products;

            // The three guid lists are cleared first, so afterwards they hold only this
            // recommendation's guids.
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.clearItemGuids();
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.clearSkuGuids();
            com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.clearPatternSkuGuids();

            for (RecommendedProduct product : list) {
                String rawGuid = product.getRawGuid();
                String skuGuids = product.getSkuGuid();
                String xmlType = product.getSkuTypeXmlName();

                // Repeated raw guids are skipped, so each appears once.
                if (!TextUtils.isEmpty(rawGuid) && !com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.containsItemGuid(rawGuid)) {
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.addItemGuid(rawGuid);
                }

                if (!TextUtils.isEmpty(xmlType) && !TextUtils.isEmpty(skuGuids)) {
                    cacheSkuData(xmlType, skuGuids);
                }
            }
        }

        public static boolean isRecommendationAvailable() {
            return QuickLaunchSettings.isAiRecommendEnabled() && !TextUtils.isEmpty(QuickLaunchSettings.getAiRecommendResult());
        }

        /**
         * The stored JSON is read when the task is built, and the applying runs on an io thread
         * when it is subscribed. With nothing stored the task completes at once.
         */
        public static io.reactivex.Completable buildRecommendationTask(ApplyEffectManager manager) {
            final String recommendationJson = QuickLaunchSettings.getAiRecommendResult();
            if (TextUtils.isEmpty(recommendationJson)) {
                return io.reactivex.Completable.complete();
            }
            return io.reactivex.Completable.fromRunnable(new Runnable() {

                @Override
                public void run() {
                    List<RecommendedProduct> productList = parseRecommendation(recommendationJson).products;

                    List<String> xmlTypeList = new ArrayList<>();

                    for (RecommendedProduct product : productList) {
                        String rawGuid = product.getRawGuid();
                        String skuGuids = product.getSkuGuid();
                        String xmlType = product.getSkuTypeXmlName();

                        // Only the first product of each xml type is applied; later ones of the
                        // same type, and those without a type or SKU guid, are skipped.
                        if (TextUtils.isEmpty(xmlType) || TextUtils.isEmpty(skuGuids)
                                || xmlTypeList.contains(xmlType)) {
                            continue;
                        }

                        xmlTypeList.add(xmlType);

                        BeautyMode mode = SkuTemplateUtils.toBeautyMode(xmlType);

                        // Palette and pattern both come from the SKU; the empty-string default
                        // means not found.
                        String paletteId = SkuTemplateUtils.getPaletteGuid(xmlType, skuGuids, "");
                        String patternId = SkuTemplateUtils.getPatternGuid(xmlType, skuGuids, "");

                        // With a palette, a missing pattern is looked up from it; with only a
                        // pattern, the palette is looked up from it. With neither, nothing is set
                        // here and the steps below run with empty ids.
                        if (!TextUtils.isEmpty(paletteId)) {
                            manager.setPaletteId(mode, paletteId);

                            if (TextUtils.isEmpty(patternId)) {
                                patternId = resolvePatternId(paletteId);
                            }

                            manager.setPatternId(mode, patternId);
                        } else if (!TextUtils.isEmpty(patternId)) {
                            manager.setPatternId(mode, patternId);

                            // Always empty in this branch, so the lookup always runs.
                            if (TextUtils.isEmpty(paletteId)) {
                                paletteId = resolvePaletteId(patternId);
                            }

                            manager.setPaletteId(mode, paletteId);
                        }

                        Log.debug("AiRecommendHelper", "paletteId: " + paletteId);
                        Log.debug("AiRecommendHelper", "patternId: " + patternId);

                        // The pair's intensities are applied onto the palette's colours from index
                        // 0 before the colours go to the manager.
                        List<Integer> patternEffectParams = PanelDataCenter.getIntensities(patternId, paletteId);
                        List<YMKPrimitiveData.ColorValues> colors = loadPaletteColors(paletteId);

                        TemplateConsts.TemplateColorApplier.applyIntensities(colors, patternEffectParams, 0);

                        manager.setColors(mode, colors);

                        // Only lipstick and eye shadow get effect data built here; other modes get
                        // colours and patterns alone.
                        if (BeautyMode.LIP_STICK.getFeatureType().toString().equalsIgnoreCase(xmlType)) {
                            ApplyEffectCtrl.ApplyRequest applyRequest = new ApplyEffectCtrl.ApplyRequest.ApplyRequestBuilder()
                                    .setBeautyMode(mode).setPaletteId(paletteId).setPatternId(patternId).build();
                            manager.setEffect(mode, PanelDataCenter.createEffectData(applyRequest));
                        } else if (BeautyMode.EYE_SHADOW.getFeatureType().toString().equalsIgnoreCase(xmlType)) {
                            manager.setEffect(mode,
                                    EyeShadowPanel2.buildEffectParam(patternId, paletteId, colors, Collections.emptyList()));
                        }

                        // The pattern is also recorded in PanelDataCenter, and the SKU is handed
                        // to LiveMakeupDataBuilder, before the effect is applied.
                        PanelDataCenter.setPattern(mode, patternId);

                        LiveMakeupDataBuilder.putSku(mode, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2
                                .getSkuCacheDefault().getSku(mode.getFeatureType().toString(), skuGuids, com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.getSkuOption()));

                        manager.applyEffect(mode);
                    }
                }

                private String resolvePatternId(String paletteId) {
                    // The first pattern linked to the palette, or the default pattern's guid when
                    // none is.
                    List<String> patterns = PatternPaletteInfoDao.getPatternIds(AppContext.get(), paletteId, (YMKPrimitiveData.SourceType) null);
                    Log.debug("AiRecommendHelper", "getPatternByPalette paletteId: " + paletteId + " has patternIds: " + !CollectionUtils.isEmpty(patterns));
                    return !CollectionUtils.isEmpty(patterns) ? patterns.get(0) : YMKPrimitiveData.PrimitivePattern.DEFAULT.getGuid();
                }

                private String resolvePaletteId(String patternId) {
                    // The first palette linked to the pattern, or the default palette's guid when
                    // none is.
                    List<String> palettes = PatternPaletteInfoDao.getPaletteIds(AppContext.get(), patternId, null);
                    Log.debug("AiRecommendHelper", "getPaletteByPattern patternId: " + patternId + " has paletteIds: " + !CollectionUtils.isEmpty(palettes));
                    return !CollectionUtils.isEmpty(palettes) ? palettes.get(0) : YMKPrimitiveData.PrimitiveColorPalette.DEFAULT.getGuid();
                }

                private List<YMKPrimitiveData.ColorValues> loadPaletteColors(String paletteId) {

                    List<YMKPrimitiveData.ColorValues> colors = PanelDataCenter.getColors(PanelDataCenter.getPalette(paletteId));
                    // A palette without colours gives an empty list rather than null.
                    return CollectionUtils.isEmpty(colors) ? Collections.<YMKPrimitiveData.ColorValues>emptyList() : colors;
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io());
        }

        /**
         * Sends one tryout event for each supported mode the manager has applied. Each event is
         * built and sent on the analytics scheduler, and errors go to the common observer.
         */
        public static void reportTryoutEvents(final ApplyEffectManager manager) {
            for (final BeautyMode mode : ApplyEffectCtrl.SUPPORTED_BEAUTY_MODES) {
                if (!manager.isApplied(mode)) {
                    continue;
                }

                Single
                        .fromCallable(new Callable<YMKTryoutEvent>() {

                            @Override
                            public YMKTryoutEvent call() throws Exception {
                                return createTryoutEvent(mode);
                            }
                        })
                        .subscribeOn(CLFlurryAgentHelper.EVENT_SCHEDULER)
                        .subscribe(RxSchedulers2.observer());
            }
        }

        private static YMKTryoutEvent createTryoutEvent(BeautyMode mode) throws Exception {

            YMKFeatures.EventFeature eventFeature = mode.getEventFeature();
            YMKTryoutEvent event = new YMKTryoutEvent(eventFeature, YMKTryoutEvent.Page.LIVE_CAM);

            // colors
            ColorEditData colorEditData = getModeEditData(mode);
            // Edit info is added only for modes getModeEditData knows; other modes send the event
            // without it.
            if (colorEditData != null) {
                YMKApplyBaseEvent.addEditInfo(eventFeature, colorEditData, event);
            }

            // The tryout state is reset to false, false before each send.
            YMKTryoutEvent.setTryoutState(false, false);

            event.prepare().send();

            return event;
        }

        private static ColorEditData getModeEditData(BeautyMode mode) {
            switch (mode) {
                case EYE_SHADOW:
                    return LiveMakeupDataBuilder.buildEyeShadow();
                case EYE_LINES:
                    return LiveMakeupDataBuilder.buildEyeLines();
                case EYE_LASHES:
                    return LiveMakeupDataBuilder.buildEyeLashes();
                case BLUSH:
                    return LiveMakeupDataBuilder.buildBlush();
                case LIP_STICK:
                    return LiveMakeupDataBuilder.buildLipstick();
                case EYE_BROW:
                    return LiveMakeupDataBuilder.buildEyeBrow();
                case EYE_CONTACT:
                    return LiveMakeupDataBuilder.buildEyeContact();
                case SKIN_TONER:
                    return LiveMakeupDataBuilder.buildSkinToner();
                case HAIR_DYE:
                    return LiveMakeupDataBuilder.buildHairDye();
                default:
                    // Modes not listed give null, and createTryoutEvent then skips the edit info.
                    return null;
            }
        }

        /**
         * Decides between EYELASHES and MASCARA from the product's display type and which SKUs are
         * cached. Example: a mascara product with mascara SKUs gives MASCARA, a lash product with
         * neither kind gives EYELASHES, and a lash product with only mascara SKUs gives MASCARA.
         */
        private static LiveCategory resolveLashCategory(String skuType) {
            boolean isLashType = SkuTypeName.EYE_LASH.matchesSkuType(skuType);
            boolean hasLashSku
                    = !com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2
                    .getSkuCacheDefault()
                    .getSkusByType(BeautyMode.EYE_LASHES.getFeatureType().toString(), new ItemSubType[]{ItemSubType.EYELASHES}).isEmpty();
            boolean hasMascaraSku
                    = !com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2
                    .getSkuCacheDefault()
                    .getSkusByType(BeautyMode.EYE_LASHES.getFeatureType().toString(), new ItemSubType[]{ItemSubType.MASCARA}).isEmpty();

            if (isLashType && hasLashSku) {
                return LiveCategory.EYELASHES;
            } else if (isLashType && hasMascaraSku) {
                return LiveCategory.MASCARA;
            } else if (hasMascaraSku) {
                return LiveCategory.MASCARA;
            } else {
                return LiveCategory.EYELASHES;
            }
        }

        /**
         * Pattern-based modes keep their SKU guid in the pattern list, other modes in the plain
         * SKU list; each guid is added once.
         */
        private static void cacheSkuData(String xmlType, String skuGuids) {
            BeautyMode mode = SkuTemplateUtils.toBeautyMode(xmlType);
            if (SkuTemplateUtils.isPatternBased(mode)) {
                if (!com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.containsPatternSkuGuid(skuGuids)) {
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.addPatternSkuGuid(skuGuids);
                }

            } else {
                if (!com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.containsSkuGuid(skuGuids)) {
                    com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuUnit2.addSkuGuid(skuGuids);
                }

            }
        }

        /**
         * Gson gives null for empty or null JSON, and that becomes an empty response, so callers
         * can loop over products without checks. Malformed JSON still throws.
         */
        private static RecommendationResponse parseRecommendation(String products) {
            RecommendationResponse entity = gson.fromJson(products, new com.google.gson.reflect.TypeToken<RecommendationResponse>() {
            }.getType());
            return (entity == null) ? new RecommendationResponse() : entity;
        }

        @JsonModel
        private static class RecommendationResponse {

            private final String photoURL;

            private final List<RecommendedProduct> products;

            private final RecommendMisc misc;

            /**
             * Gson uses this no-arg constructor, so keys missing from the JSON keep these empty
             * values.
             */
            private RecommendationResponse() {
                this.photoURL = "";
                this.products = Collections.emptyList();
                this.misc = new RecommendMisc();
            }
        }

        public static RecommendationConfig getConfig(){
            return config;
        }

        /**
         * null resets to EMPTY, so getConfig never answers null.
         */
        public static void setConfig(RecommendationConfig config){
            if (config == null) {
                AiRecommendHelper.config = RecommendationConfig.EMPTY;
            } else {
                AiRecommendHelper.config = config;
            }
        }

        public static void resetConfig(){
            AiRecommendHelper.config = RecommendationConfig.EMPTY;
        }

        /**
         * Pairs a product's xml name with its display name. EYE_LASH and MASCARA share eye_lash,
         * and EYE_BROW and EYE_BROW_3D share eye_brow, so the display name is what tells each pair
         * apart.
         */
        private enum SkuTypeName {

            BLUSH("blush", "Blush"),
            EARRINGS("earrings", "Earrings"),
            EYE_BROW("eye_brow", "Eyebrows"),
            EYE_CONTACT("eye_contact", "Eye Color"),
            EYE_LASH("eye_lash", "Eyelashes"),
            EYE_LINE("eye_line", "Eye Liner"),
            EYE_SHADOW("eye_shadow", "Eye Shadow"),
            EYE_WEAR("eye_wear", "Eyewear"),
            FACE_CONTOUR("face_contour_pattern", "Face Contour"),
            HAIR_BAND("hair_band", "Headband"),
            HAIR_DYE("hair_dye", "Hair Color"),
            LIPSTICK("lipstick", "Lip Color"),
            MASCARA("eye_lash", "Mascara"),
            NECKLACE("necklace", "Necklace"),
            SKIN_TONER("skin_toner", "Foundation"),
            WIG("wig", "Hair Style"),
            EYE_LID("eye_lid", "EyeLid"),
            FACE_ART("face_art", "FaceArt"),
            MUSTACHE("mustache", "Mustache"),
            EYE_BROW_3D("eye_brow", "Eyebrows 3D");

            private final String skuTypeXMLName;

            private final String skuType;

            SkuTypeName(String skuTypeXMLName, String skuType) {
                this.skuTypeXMLName = skuTypeXMLName;
                this.skuType = skuType;
            }

            boolean matchesSkuType(String skuType) {
                // Case-insensitive: a lower-case mascara matches MASCARA.
                return this.skuType.equalsIgnoreCase(skuType);
            }
        }


        public static class RecommendationConfig {

            public static RecommendationConfig EMPTY = new RecommendationConfig(Collections.emptyList(), new RecommendMisc(), "");
            private final List<RecommendedProduct> products;
            private final RecommendMisc misc;
            private final String photoUrl;
            private final List<String> skuNames = new ArrayList<>();

            /**
             * Replaces nulls: missing products, misc or URL become an empty list, a new
             * RecommendMisc and an empty string.
             */
            private RecommendationConfig(List<RecommendedProduct> models, RecommendMisc miscModel, String url) {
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
                    // Null products, products without SKU ids and products without a type are
                    // dropped.
                    if (product == null || CollectionUtils.isEmpty(product.getSkuIds()) || TextUtils.isEmpty(product.getType())) {
                        continue;
                    }
                    BeautyMode beautyMode = SkuTemplateUtils.getBeautyMode(product.getType());
                    // One list of SKU ids already seen is kept per beauty mode. Example: two
                    // eye-shadow products with SKUs [a, b] and [b, c] yield [a, b] and [c], and a
                    // third with [a] is dropped.
                    List<String> skuIds = duplicatedSku.get(beautyMode);
                    if (skuIds == null) {
                        skuIds = new ArrayList<String>();
                    }

                    List<String> skus = new ArrayList<String>();
                    for (String sku : product.getSkuIds()) {
                        if (skuIds.contains(sku)) {
                            continue;
                        }
                        skuIds.add(sku);
                        skus.add(sku);
                    }
                    if (!skus.isEmpty()) {
                        duplicatedSku.put(beautyMode, skuIds);
                        // A copy of the product that carries only its new SKUs; every other field
                        // is passed unchanged.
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

            public List<String> getSkuNames() {
                return skuNames;
            }

        }
}

    public static boolean isUserSessionActive() {
        // A customer session counts only in consultation mode.
        return QuickLaunchSettings.isConsultationMode() && UserSession.isActive();
    }

    public static boolean isBrandOptionEnabled() {
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isOptionEnabled();
    }

    public static boolean isCollageAvailable() {
        // Needs the brand's enterCollagePage switch and a collage cache directory path.
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().enterCollagePage
                && !TextUtils.isEmpty(CollageDownloader.getCacheDirPath());
    }

    /**
     * An expiry time of 0 or less means none is set, so nothing has expired. Example: expiry 1000
     * and now 1001 give true.
     */
    public static boolean isActivationExpired() {
        return QuickLaunchPreferenceHelper.QuickLaunchSettings.getActivationExpireTime() > 0
                && System.currentTimeMillis() > QuickLaunchPreferenceHelper.QuickLaunchSettings.getActivationExpireTime();
    }

    public static boolean shouldActivateOnline() {
        // Online activation is needed when the stored activation expired or the settings demand
        // it; otherwise activateBrandAtLaunch activates locally.
        return isActivationExpired() || QuickLaunchSettings.isActivationRequired();
    }

    public static String getSkuGuid() {
        // A custom SKU guid, when set, wins over the stored one.
        final String skuGuid = QuickLaunchSettings.getCustomSkuGuid();
        return TextUtils.isEmpty(skuGuid) ? QuickLaunchSettings.getSkuGuid() : skuGuid;
    }

    /**
     * Each line goes to three sinks: the debug log, DebugLogger and the video consultation log.
     */
    public static void log(final String tag, final String content) {
        Log.debug(tag, content);
        DebugLogger.log(tag, content);
        VideoConsultationUtility.log(tag, content);
    }

    public static void log(final String tag, final String msg, final Throwable t) {
        Log.debug(tag, msg, t);
        DebugLogger.log(tag, msg, t);
        // The video consultation log takes one string, so the throwable is appended as its
        // toString.
        VideoConsultationUtility.log(tag, msg + ":" + t);
    }

    public static void logError(final String tag, final String msg, final Throwable t) {
        Log.e(tag, msg, t);
        DebugLogger.logError(tag, msg, t);
    }

    /**
     * Turns the brand's allowed language values into language tags. An empty list answers the
     * single default from SkuSessionIds. The values are the comma-split enableProductNameTwoRow
     * property, not trimmed.
     */
    public static Collection<String> getLanguageCodes() {
        List<String> languageList = getBrandSetting().getAllowLangs();
        Collection<String> largeIboLanguages = Lists.newArrayList();
        for (String languageCode : languageList) {
            largeIboLanguages.add(LanguageTags.toTag(LocaleUtils.toLocale(languageCode)));
        }
        return CollectionUtils.isEmpty(largeIboLanguages) ? Collections.<String>singleton(SkuSessionIds.getDefault()) : largeIboLanguages;
    }

    public static String getImageUrl(BeautyMode beautyMode, SkuUnit2.SkuItem2 skuItem2) {
        String imageUrl = "";
        // Custom SKUs have no image URL; others take it from FileCleanupTask.find.
        if (!skuItem2.isCustom()) {
            imageUrl = FileCleanupTask.find(beautyMode, skuItem2.getGuid()).getImageUrl();
        }
        return imageUrl;
    }

    public static String getH2hGuid(SkuUnit2.PatternSku pattern) {
        Map<String, String> h2hMap = getBrandSetting().getH2hMap();
        String h2hGuid = "";
        // An empty string when the brand has no mapping for the pattern's guid.
        if (!CollectionUtils.isEmpty(h2hMap) && h2hMap.containsKey(pattern.getGuid())) {
            h2hGuid = h2hMap.get(pattern.getGuid());
        }
        return h2hGuid;
    }

    public static Single<String> uploadForAi(String localPath) {
        File baseFile = new File(localPath);
        // A missing file answers an empty string rather than failing, so callers must read it as
        // no URL.
        if (!baseFile.exists()) {
            Log.debug("ConsultationModeUnit", "UploadForAI localPath file doesn't exist");
            return Single.just("");
        }

        return new UploadFileRequest(baseFile).fetch().map(GetUrlResponse::getUrl);
    }

    public static Completable refreshUrl() {
        String studioId = getBrandId();
        String originalUrl = QuickLaunchPreferenceHelper.getUploadUrl();
        // Refreshes only with a brand id, a stored upload URL and a network. Errors are swallowed,
        // so the Completable always completes.
        if (!TextUtils.isEmpty(studioId) && !TextUtils.isEmpty(originalUrl) && YMKNetworkAPI.isNetworkAvailable()) {
            return new GetUrlResponseRequest(studioId, originalUrl)
                    .strategy(CacheStrategies.Strategy.ALWAYS_NETWORK)
                    .fetch()
                    .ignoreElement()
                    .onErrorComplete();
        } else {
            return Completable.complete();
        }
    }

    public static Completable activateBrandAtLaunch(final Activity from) {
        final String studioId = getBrandId();
        // Only a brand that is in consultation mode but not yet activated is handled; any other
        // case completes at once.
        if (!TextUtils.isEmpty(studioId) && QuickLaunchSettings.isConsultationMode() && !isActivated()) {
            log("Test_Log", "activateBrandAtLaunch");
            if (shouldActivateOnline()) {
                // The progress UI is hidden on the main thread whether activation succeeds or
                // fails. onActivationFinished then runs on io, and errors are swallowed.
                return requestBrandActivation(studioId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(throwable -> onActivationError(from, throwable))
                        .doOnSuccess((Consumer<BrandActivationResponse>) brandActivationResponse -> {
                            onActivationSuccess(from, brandActivationResponse);
                        })
                        .observeOn(Schedulers.io())
                        .doFinally((Action) ConsultationModeUnit::onActivationFinished)
                        .ignoreElement()
                        .onErrorComplete();
            } else {
                // Runs immediately, while this method is being called, not when the Completable is
                // subscribed; only onActivationFinished waits for subscription.
                activateBrandLocally(studioId);
                return Completable.fromAction(ConsultationModeUnit::onActivationFinished)
                        .subscribeOn(Schedulers.io());
            }
        } else {
            return Completable.complete();
        }
    }

    private static void onActivationError(Activity activity, Throwable throwable) throws Exception {
        BaseFragmentActivity.Support.hideProgress(activity);
    }

    private static void onActivationSuccess(Activity activity, BrandActivationResponse response) throws Exception {
        BaseFragmentActivity.Support.hideProgress(activity);
    }

    public static Completable startIdleCheck() {
        // Subscribed on the main thread, so the checker starts there.
        return Completable
                .fromRunnable(() -> startIdleChecker())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    private static void startIdleChecker() {
        // The brand is read once, so its idle seconds and return link stay fixed for this checker.
        final BrandSetting brandSetting = getBrandSetting();
        // Registers the lifecycle tracking if it isn't already, without naming a current activity.
        ResumedActivity.track(null);
        AutoNoUserActionChecker.start(new AutoNoUserActionChecker.Config.Builder()
                .setIdleSeconds(brandSetting.idleSeconds)
                .setListener(new IdleListener(brandSetting))
                .build());
    }

    public static CompletableSource initConsultationAnalytics() {
        // Switches the analytics key first, then registers the periodic tasks, in that order.
        return Completable.fromAction(ConsultationModeUnit::switchAnalyticsApiKey)
                .andThen(Completable.fromAction(ConsultationModeUnit::registerPeriodicTasks));
    }

    private static void switchAnalyticsApiKey() throws Exception {
        Log.debug("ConsultationModeUnit", "Api key changed because of enter CM");
        CLFlurryAgentHelper.switchApiKey();
    }

    /**
     * Each call registers two more lifecycle-driven schedulers: event flushing every
     * flushDelayInterval ms, which is 0 when the brand sets none, and device checks every
     * configured number of minutes.
     */
    private static void registerPeriodicTasks() throws Exception {
        Log.debug("ConsultationModeUnit", "register PeriodicalEventSender");
        Globals.getApplication().registerActivityLifecycleCallbacks(
                new PeriodicTaskScheduler.Builder(new PeriodicTaskScheduler.Task("PeriodicalEventSender",
                        () -> flushEvents()), getBrandSetting().flushDelayInterval, TimeUnit.MILLISECONDS).build());
        Globals.getApplication().registerActivityLifecycleCallbacks(
                new PeriodicTaskScheduler.Builder(new PeriodicTaskScheduler.Task("PeriodicalDeviceStatusChecking",
                        DeviceStatusChecker::check),
                        Integer.valueOf(TestConfigHelper.getInstance().getDeviceCheckIntervalMinutes()), TimeUnit.MINUTES).build());
    }

    private static void flushEvents() {
        Log.debug("PeriodicalEventSender", "UMA.flush");
        // The heartbeat goes out first with the current session id, then everything queued is
        // flushed after a 500 ms pause. An interrupted pause is logged and the flush still runs.
        new YMKHeartbeatEvent.Builder(YMKHeartbeatEvent.Operation.FLUSH).setSessionId(getSessionId()).send();
        try {
            TimeUnit.MILLISECONDS.sleep(500);
        } catch (Throwable t) {
            Log.e("ConsultationModeUnit", "PeriodicalEventSender sleep before flush event error", t);
        }
        UMA.flush();
    }

    /**
     * Shows the download notice for the launcher app, only when it isn't installed and the app is
     * in consultation mode. Stage 1 shows a dismissible notice once, and stage 2 shows one that
     * can't be cancelled on every call.
     */
    public static void showMigrationDialog(final Activity from) {
        if (!PackageUtils.isLauncherInstalled() && QuickLaunchSettings.isConsultationMode()) {
            final DialogInterface.OnClickListener migrationClickListener = (dialog, which) -> onDownloadClicked(from, dialog, which);
            switch (migration) {
                case 1:
                    // Stage 1 shows at most once, since the flag is written when the dialog
                    // appears.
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
                    // Because showing records the flag, pressing Next time also keeps the notice
                    // from coming back.
                    migrationDialog.setOnShowListener(di -> onMigrationDialogShown(di));
                    migrationDialog.show();
                    break;
                case 2:
                    // Stage 2 has only the download button and is built with setCancelable(false).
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
     * Leaves the notice without doing anything more.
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

    /**
     * With the launcher app installed nothing happens. Stage 0 starts consultation with
     * enabledBefore true, so a failure there never turns quick launch off; stages 1 and 2 both
     * show the during-migration notice.
     */
    public static void checkMigration(final Activity from, final BaseFragmentActivity.Support baseSupport) {
        if (PackageUtils.isLauncherInstalled()) {
            return;
        }

        switch (migration) {
            case 0:
                startConsultation(from, baseSupport, true);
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
        // Needs a logged-in account with a unique id; otherwise the Single fails without a
        // request.
        if (AccountManager.getAccountInfo() == null || StringUtils.isEmpty(AccountManager.getAccountInfo().uniqueId)) {
            return Single.error(new RuntimeException("BC account not logged in!"));
        }

        return new ListBrandRequest(AccountManager.getAccountInfo().uniqueId)
                .fetch()
                .map(new Function<ListBrandResponse, String>() {
                    @Override
                    public String apply(ListBrandResponse response) throws Exception {
                        return writeBrandPage(response);
                    }

                    // Builds the app's consultation deep link from string resources, with the
                    // brand id, the server name and activation off.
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
                        // Brand ids and descriptions are HTML-escaped, so a less-than sign or
                        // ampersand in them prints as text.
                        writer.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(String.valueOf(brand.brandId))));
                        writer.append("</td>\n");
                        writer.append("<td style=\"width: 40%;\">\n");
                        writer.append(String.format("<h1>%s</h1>", TextUtils.htmlEncode(String.valueOf(brand.description))));
                        writer.append("</td>\n");
                        writer.append("<td style=\"width: 20%; text-align: center;\">\n");
                        // The test-server column links with production false; a brand that isn't
                        // on that server shows N/A.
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

                    // An empty response answers an empty string and writes no file. Otherwise the
                    // page in the cache directory is replaced and its file URL returned.
                    public String writeBrandPage(ListBrandResponse response) throws Exception {
                        if (response == null || CollectionUtils.isEmpty(response.getBrands())) {
                            return "";
                        }

                        File modelFile = new File(AppContext.get().getCacheDir().getPath() + File.separator + "cm_secret.html");
                        // The old page is deleted and a new one created, so every call starts from
                        // an empty file.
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

                        // The answer is a file URL to the page's absolute path.
                        return "file://" + modelFile.getAbsolutePath();
                    }
                });
    }

    public static boolean isExtraOptionEnabled() {
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isExtraOptionEnabled();
    }


    /**
     * Holds an index with its list of tasks; the list can't be null.
     */
    private static final class IndexedTasks {

        private final int index;
        private final List<CompletableSource> tasks;

        private IndexedTasks(final int index, final List<CompletableSource> tasks) {
            this.index = index;
            this.tasks = Objects.requireNonNull(tasks);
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

    /**
     * Listens for analytics sessions. A session begin sends a YMKSessionBegin event with the
     * device's location when reporting is allowed, and a session update refreshes the
     * outside-China flag from the current store.
     */
    public static class SessionEventHelper implements SessionListener {

        private LocationProvider locationProvider;

        @Override
        public void onSessionBegin(final String oldBrand, final String newBrand) {
            startSessionTracking();
        }

        @Override
        public void onSessionUpdate(final String oldBrand, final String newBrand) {
            ConsultationModeUnit.setOutsideChina(!StoreProvider.CURRENT.isChina());
        }

        private void startSessionTracking() {
            if (canSendSession()) {
                locationProvider = new LocationProvider(AppContext.get());
                // The location request waits at most 10 seconds, on an io thread. A timeout or any
                // other failure sends the begin event with REQUEST_TIMEOUT as its reason.
                Single.fromFuture(locationProvider.requestLocation(), 10L, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(this::onLocationReceived, this::onLocationError);
            }
        }

        private void onLocationError(final Throwable throwable) throws Exception {
            sendSessionEvent(null);
        }

        private void onLocationReceived(final Location location) throws Exception {
            sendSessionEvent(location);
        }

        private boolean canSendSession() {
            // Both the location-report setting and the location permissions are needed, or no
            // event is sent at all.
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
            // Before Android 6.0 permissions are granted at install time, so the check answers
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both fine and coarse location must be granted; one missing answers false.
                for (final String permission : ImmutableList.of(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (Globals.getInstance().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
            return true;
        }

    }

    /**
     * After the brand's idle time without a touch, the customer is taken back to the brand's idle
     * return link and the session ends.
     */
    private static final class IdleListener implements AutoNoUserActionChecker.Listener {
        private final BrandSetting setting;

        IdleListener(BrandSetting setting) {
            this.setting = setting;
        }

        @Override
        public void onNoUserAction() {
            // The session ends even when no activity is in front.
            stopSessionAndIdle();
            // Without a return link there is nowhere to go back to; without a screen in front,
            // nothing to leave.
            final Activity activity = ResumedActivity.get();
            if (!TextUtils.isEmpty(setting.idleReturnLink) && activity != null) {
                // Scheduled through PendingActionHelper with a delay of 0 rather than run inline.
                PendingActionHelper.schedule(activity, new IdleReturnAction(setting), 0);
            }
        }
    }

    /**
     * The activity in front, followed through the application's lifecycle callbacks once
     * track() has run; the caller's own activity counts as in front until the next change.
     */
    private static final class ResumedActivity {
        private static WeakReference<Activity> resumed = new WeakReference<>(null);
        private static boolean tracking;

        /**
         * A non-null activity becomes the current one at once; the callbacks are registered only
         * on the first call.
         */
        static synchronized void track(Activity current) {
            if (current != null) {
                set(current);
            }
            if (tracking) {
                return;
            }
            tracking = true;
            Globals.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    set(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Only the activity that is current is cleared, so a late pause from an older
                    // screen doesn't wipe the newer one.
                    if (get() == activity) {
                        set(null);
                    }
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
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
            });
        }

        static synchronized Activity get() {
            return resumed.get();
        }

        private static synchronized void set(Activity activity) {
            // A weak reference, so the tracked activity can still be collected after it is
            // destroyed.
            resumed = new WeakReference<>(activity);
        }
    }

    /**
     * Sends the screen in front to the brand's idle return link, unless it is already there.
     */
    private static class IdleReturnAction implements PendingActionHelper.PendingAction {

        /**
         * Matches the bare makeup camera action link, optionally followed by a slash or a slash
         * and question mark, and nothing longer.
         */
        private static final Pattern MAKEUP_CAM_PATTERN = Pattern.compile("^ymk://action_makeupcam(?:(/\\??))?$");
        final BrandSetting setting;

        IdleReturnAction(final BrandSetting setting) {
            this.setting = setting;
        }

        @Override
        public void run(final Activity activity) {
            if (!shouldHandle(activity)) {
                return;
            }
            // Set to 1 when the current camera activity must close after the new one starts.
            int finishAfter = 0;
            // Pending actions are switched off while this one works; only the blocked path
            // switches them back on.
            PendingActionHelper.setEnabled(activity, false);
            final String link = setting.idleReturnLink;
            final String target;
            // A try-looks link opened from the camera screen becomes the camera's own look link.
            if (link.contains("ymk://action_trymakeupcamlooks") && activity instanceof CameraActivity) {
                target = "ymk://action_makeupcam/look";
            } else {
                target = link;
            }
            final Intent intent = new Intent("android.intent.action.VIEW", ActionUrlHelper.normalize(Uri.parse(target)));
            if (target.contains("ymk://launcher")) {
                // A launcher link opens on the ADD tab.
                intent.putExtra("TabPage", MainActivity.TabPage.ADD);
            }
            if (target.contains("ymk://action_trymakeupcamlooks") || target.contains("ymk://action_makeupcam/look")) {
                // Look links set the camera mode back to DEFAULT first.
                ConsultationModeUnit.onLookLinkOpened();
            }
            if (activity instanceof CameraActivity) {
                // Switching between the makeup camera and the hair camera closes the current
                // camera activity after the new one starts.
                if (MAKEUP_CAM_PATTERN.matcher(link).matches() && CameraCtrl.isHairCam(activity.getIntent())) {
                    finishAfter = 1;
                }
                if (link.contains("ymk://action/haircam") && !CameraCtrl.isHairCam(activity.getIntent())) {
                    finishAfter = 1;
                }
            }
            // A promotion page of a promotionHome brand handles a launcher link itself: the page
            // is told to return, and the action is switched back on and rescheduled.
            if (!canLaunch(activity, target)) {
                onLaunchBlocked(activity);
                PendingActionHelper.setEnabled(activity, true);
                PendingActionHelper.reschedule(activity);
                return;
            }
            if (activity instanceof EditViewActivity) {
                // Leaving the editor ends the session.
                ConsultationModeUnit.onLeaveEditView();
            }
            // Two view engine caches are released before leaving.
            clearCache();
            intent.addFlags(268468224);
            // In shade finder mode its saved results are cleared before the new screen starts.
            if (ConsultationModeUnit.shouldResetShadeFinder()) {
                ShadeFinderUtils.Companion.clearAll();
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
            if (isLauncherLink) {
                // handled is always false, so each ternary reduces to true or false. Example: a
                // launcher link while LauncherActivity shows its launcher page answers false.
                return !(activity instanceof LauncherActivity) || !((LauncherActivity) activity).isLauncherPageShowing() ? true : handled;
            }
            if (!link.contains("ymk://action_makeupcam/look") && !link.contains("ymk://action_trymakeupcamlooks")) {
                // For the bare makeup cam link on a camera screen, only the hair camera needs to
                // leave; for the hair cam link, only a non-hair camera does.
                if (MAKEUP_CAM_PATTERN.matcher(link).matches() && activity instanceof CameraActivity) {
                    return CameraCtrl.isHairCam(activity.getIntent());
                }
                if (link.contains("ymk://action/haircam") && activity instanceof CameraActivity) {
                    return !CameraCtrl.isHairCam(activity.getIntent());
                }
                return true;
            }
            // A look link is skipped only on a camera screen already in look mode.
            return !(activity instanceof CameraActivity) || !((CameraActivity) activity).isLookMode() ? true : handled;
        }

        /**
         * Releases two view engine caches by fixed id.
         */
        private static void clearCache() {
            ViewEngine.getInstance().releaseCache(-10L);
            ViewEngine.getInstance().releaseCache(-11L);
        }

        private static boolean canLaunch(final Activity activity, final String link) {
            // False only for a promotion page of a promotionHome brand with a launcher link.
            return !(activity instanceof PromotionWebViewerActivity) || !ConsultationModeUnit.getBrandSetting().isPromotionHome()
                || !link.contains("ymk://launcher");
        }

        private static void onLaunchBlocked(final Activity activity) {
            if (activity instanceof PromotionWebViewerActivity) {
                ((PromotionWebViewerActivity) activity).onIdleReturn();
            }
        }

    }

    /**
     * One brand's settings, parsed from an entry of the server's brandList. Many fields are read
     * from keys whose names differ from the field names, so go by the constructor and
     * applyCustomProperty. Getters that switch on the static cameraMode answer from
     * shadeFinderSettings in SHADE_FINDER mode.
     */
    public static class BrandSetting {

        /**
         * Maps category names from hideLiveCamCategoryItems and showLiveCamCategoryItems to camera
         * categories; names not listed are ignored.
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

        /**
         * Exact, case-sensitive share names. ImmutableMap keeps insertion order, so the default
         * list of all targets follows the order written here.
         */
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
         * The only name collected into allLiveCategories is eye_lash.
         */
        private static final Map<String, LiveCategoryCtrl.LiveCategory> eyeLashCategories =
            ImmutableMap.<String, LiveCategoryCtrl.LiveCategory>builder()
                .put("eye_lash", LiveCategoryCtrl.LiveCategory.EYELASHES)
                .build();

        private static final BrandSetting DEFAULT_INSTANCE = new BrandSetting();
        private static final ShadeFinderConfig2 DEFAULT_SHADE_FINDER_CONFIG = new ShadeFinderConfig2();
        /**
         * Every parsed brand's liveCamCategories starts with these four.
         */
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
        /**
         * From the toleranceTime property; 0 when absent.
         */
        private int toleranceTime;
        private String orientation = "Portrait";

        /**
         * From the photoOnSrvDays property, a count of days. getFileType turns 1, 3, 7 and 30 into
         * a kept-for file type.
         */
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
        /**
         * -1000 when the property is absent or its value isn't a number, as that is optInt's
         * default here.
         */
        private int faceReshape = -1000;
        private int eyeEnlarger = -1000;
        private boolean enableLookHowTo;
        private int layoutType;
        private String landscapeMode = "";
        private boolean hairColorIconShown;
        private String timestamp = "";
        private String bannerUrl = "";
        /**
         * baseIds come from freeJSON's collagesList.
         */
        private List<String> baseIds = Collections.emptyList();
        private List<CollageItem> liveCategoryItems = Collections.emptyList();
        private List<GuidHolder> subTemplateNames = Collections.emptyList();
        private boolean facialRecognitionEnabled;
        private AiRecommendConfig downloadSettings = new AiRecommendConfig();
        /**
         * 70 only when the property is absent; a present property without a numeric value gives 0,
         * since optInt without a default answers 0.
         */
        private int skinSmootherIntensity = 70;
        private List<String> allowLangs = new ArrayList<>();
        private List<String> categoryIds = Collections.emptyList();
        /**
         * From brandWallStyle; 2 when absent or not a number.
         */
        private int previewCount = 2;
        private String mode = "";
        private List<String> lookIds = Collections.emptyList();
        private ShadeFinderConfig shadeFinderConfig = new ShadeFinderConfig();
        /**
         * Every setting left at its default shares this one ShadeFinderConfig2 instance.
         */
        private ShadeFinderConfig2 shadeFinderSettings = DEFAULT_SHADE_FINDER_CONFIG;
        private boolean enableCompare;

        private String compareText = "";
        private List<LookButtonInfo> lookHowTos = new ArrayList<>();
        private Map<String, String> patternNames = Collections.emptyMap();
        private List<Long> idTimes = Collections.emptyList();
        private List<String> makeupItemGuids = Collections.emptyList();
        private CustomCameraConfig compareSettings = new CustomCameraConfig();
        private ExtraProperties customProperties = new ExtraProperties();
        private boolean enterByDeeplink;
        /**
         * Filled by parseLiveCamCategories with the eye-lash categories named in
         * hideLiveCamCategoryItems.
         */
        private final List<LiveCategoryCtrl.LiveCategory> allLiveCategories = new ArrayList<>();

    
        private final List<CustomerInfo> customers;
        private final String title;
        private final boolean skipEditRoom;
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

        private boolean alwaysShowBrandWall;
        private boolean showTitle;
        private String sharedCollageOrientation = "Portrait";

        private boolean showAdvanced;
        private boolean testing;

        private String consultationUrl = "";
        private String chooseGuideWebpageUrl = "";
        private String webViewerBaseUrl = "";
        private String tagline = "";
        private Map<String, String> h2hMap = Collections.emptyMap();
        private boolean trial;
        private boolean showNotice;
        private boolean featureDisabled;
        private boolean optionEnabled;
        private boolean extraOptionEnabled;
        private boolean promotionHome;
        private boolean hideSkinAge;

        /**
         * Values for the shared default instance, used when no brand is kept.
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
            coverImage = "";
            coverLink = "";
        }

        /**
         * Reads one brandList entry. Order matters: liveCamCategories is parsed before
         * parseCustomProperties, whose showLiveCamCategoryItems removes from it.
         */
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
            // Each customer keeps its id and image URL; a missing customerList is logged and gives
            // an empty list.
            customers = parseCustomers(jo);
            title = jo.optString("waterMark");
            skipEditRoom = jo.optBoolean("skipEditRoom");
            enterCollagePage = jo.optBoolean("enterCollagePage");
            JSONArray shareTos = jo.optJSONArray("shareTo");
            // hasShareTo is true only for a non-empty shareTo array, while parseShareTargets fills
            // every target for an empty one.
            hasShareTo = isShareToConfigured(shareTos);
            shareTargets = parseShareTargets(shareTos);
            appVersion = jo.optString("version");
            mailSubject = jo.optString("mailSubject");
            mailContent = jo.optString("mailContent");
            hideLiveCamCategory = jo.optBoolean("hideLiveCamCategory");
            liveCamCategories = parseLiveCamCategories(jo);
            shopInfoUrl = jo.optString("shopInfoURL");
            // storeId holds webpageURL, which hasPromotion reads.
            storeId = jo.optString("webpageURL");
            showBanner = jo.optBoolean("showColorNumber");
            // captureButtonDeepLink is returned by both getPattern and getDeepLink.
            captureButtonDeepLink = jo.optString("captureButtonDeepLink");
            uiWebPage = jo.optBoolean("uiWebPage");
            uiWebPageZipUrl = jo.optString("uiWebPageZipURL");
            coBrandingLogoUrl = jo.optString("coBrandingLogoURL");
            sharedCollageResult = jo.optString("sharedCollageResult");
            lastModified = jo.optLong("lastModified");
            detailButtonInMakeupCam = jo.optBoolean("detailButtonInMakeupCam", false);
            // relatedGuids holds the non-empty strings of the allowLangs array.
            relatedGuids = parseAllowLangs(jo);
            testing = jo.optBoolean("testing", false);
            consultationUrl = jo.optString("consultationURL");
            webViewerBaseUrl = jo.optString("webViewerBaseURL");
            tagline = jo.optString("tagline");
            h2hMap = parseH2hMap(jo.optJSONObject("h2hMap"));
            trial = jo.optBoolean("trial");
            showNotice = jo.optBoolean("showNotice");
            featureDisabled = jo.optBoolean("disableFeature");
            optionEnabled = jo.optBoolean("enableBrandOption");
            extraOptionEnabled = jo.optBoolean("enableExtraOption");
            promotionHome = jo.optBoolean("promotionHome");
            flushDelayInterval = jo.optLong("flushDelayInterval");
            webPageForGetPhotoUrl = jo.optString("webPageForGetPhotoURL");
            s3Region = jo.optString("s3Region");
            aiUserUploadUrl = jo.optString("aiUserUploadURL");

            // A missing makeupItemGUIDs array makes the loop throw on null, which is caught,
            // leaving an empty list.
            makeupItemGuids = parseMakeupItemGuids(jo.optJSONArray("makeupItemGUIDs"));
            // Both this call and ExtraProperties.parse walk customProperties: this one fills the
            // plain fields, the other the comparison mode values.
            parseCustomProperties(jo);

            customProperties = ExtraProperties.parse(jo);

            // freeJSON is parsed after the fields above and may replace values set by field
            // initialisers, such as shadeFinderSettings.
            parseFreeJson(jo);
            parseExtraInfo(jo);
            coverImage = jo.optString("coverImage");
            coverLink = jo.optString("coverLink");
        }

        // Keys and values are kept as the server sent them; a missing object gives an empty map.
        private static Map<String, String> parseH2hMap(JSONObject jo) {
            if (jo == null) {
                return Collections.emptyMap();
            }
            Map<String, String> map = new HashMap<>();
            for (java.util.Iterator<String> it = jo.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, jo.optString(key));
            }
            return map;
        }

        /** The brand's watermark image URL, sent as "waterMark". */
        public String getWatermarkUrl() {
            return title;
        }

        public String getConsultationUrl() {
            return consultationUrl;
        }

        public Map<String, String> getH2hMap() {
            return h2hMap;
        }

        public boolean isTrial() {
            return trial;
        }

        public boolean isFeatureDisabled() {
            return featureDisabled;
        }

        public boolean isOptionEnabled() {
            return optionEnabled;
        }

        public boolean isExtraOptionEnabled() {
            return extraOptionEnabled;
        }

        public boolean isPromotionHome() {
            return promotionHome;
        }

        private static List<CustomerInfo> parseCustomers(JSONObject jo) {
            List<CustomerInfo> customers = new ArrayList<>();

            try {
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
            return ja != null && ja.length() > 0;
        }

        private static List<ShareActionProvider.ShareActionType> parseShareTargets(JSONArray ja) {
            // Example: an empty or missing array gives all thirteen targets; [Email, Foo] gives
            // [EMAIL]; [Foo] alone gives an empty list, since its length isn't 0.
            List<ShareActionProvider.ShareActionType> targets = new ArrayList<>();

            try {
                int length = ja != null ? ja.length() : 0;

                // Names not in shareActionMap are skipped silently.
                for (int i = 0; i < length; ++i) {
                    String type = ja.getString(i);
                    ShareActionProvider.ShareActionType target = shareActionMap.get(type);
                    if (target != null) {
                        targets.add(target);
                    }
                }

                /*
                  Enable all by default for missing or empty input.
                 */
                if (length == 0) {
                    targets.addAll(shareActionMap.values());
                }
            } catch (JSONException e) {
                Log.e(TAG, "parseShareTo exception", e);
            }

            return targets;
        }

        private List<LiveCategoryCtrl.LiveCategory> parseLiveCamCategories(JSONObject jo) {
            JSONArray ja = jo.optJSONArray("hideLiveCamCategoryItems");
            // Starts from defaultLiveCategories and appends the mapped names. The result is a
            // mutable ArrayList, which the removals in applyCustomProperty depend on.
            List<LiveCategoryCtrl.LiveCategory> categories = new ArrayList<>(defaultLiveCategories);

            try {
                int length = ja != null ? ja.length() : 0;

                for (int i = 0; i < length; ++i) {
                    String category = ja.getString(i);

                    // eye_lash goes only to allLiveCategories, because liveCategoryMap lacks it,
                    // while eyelashes goes to the returned list. Example: [lipstick, eye_lash]
                    // returns the four defaults plus LIP_COLOR and adds EYELASHES to
                    // allLiveCategories.
                    if (!TextUtils.isEmpty(category)) {
                        LiveCategoryCtrl.LiveCategory liveCategory = eyeLashCategories.get(category);
                        if (liveCategory != null) {
                            allLiveCategories.add(liveCategory);
                        }
                    }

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
                for (int i = 0; i < ja.length(); ++i) {
                    guids.add(ja.optString(i));
                }
            } catch (Throwable th) {
                Log.e(TAG, "parseMakeupItemGUIDs exception", th);
            }

            return guids;
        }

        /**
         * A malformed entry stops the loop, so properties after it are not applied.
         */
        private void parseCustomProperties(JSONObject jo) {
            JSONArray ja = jo.optJSONArray("customProperties");
            int length = ja != null ? ja.length() : 0;

            for (int i = 0; i < length; ++i) {
                try {
                    applyCustomProperty(ja.getJSONObject(i));
                } catch (JSONException e) {
                    Log.e(TAG, "parseCustomProperties exception", e);
                    return;
                }
            }
        }

        /**
         * Applies one name and value property. Unknown names are ignored, and several names fill
         * fields named otherwise.
         */
        private void applyCustomProperty(JSONObject jo) {
            String name = jo.optString("name");
            if (TextUtils.isEmpty(name)) {
                return;
            }

            switch (name) {
                case "toleranceTime":
                    toleranceTime = jo.optInt("value");
                    break;
                case "sharedCollageResultOrientation":
                    // Defaults to Portrait when the value is missing.
                    sharedCollageOrientation = jo.optString("value", "Portrait");
                    break;
                case "printBorderArea":
                    printBorderArea = parsePrintBorderArea(jo.optString("value"));
                    break;
                // The number of days lands in cameraFacing, which getFileType and getTtl read.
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
                    // A size such as 600x400 sets faceWidth and faceHeight.
                    parsePrintSize(jo.optString("value"));
                    break;
                case "isHideBeautifySetting":
                    beautifySettingHidden = jo.optBoolean("value");
                    break;
                case "beautifySettingCameraTimer":
                    // The camera timer lands in skinSmoothLevel, as seconds after
                    // parseCameraTimer.
                    skinSmoothLevel = parseCameraTimer(jo.optString("value"));
                    break;
                case "beautifySettingIsEnableSkinSmooth":
                    skinSmoothEnabled = jo.optBoolean("value");
                    break;
                case "beautifySettingFaceReShape":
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
                    // The expired-page value lands in compareText.
                    compareText = jo.optString("value");
                    break;
                case "isEnableStoreFilter":
                    showLinkBar = jo.optBoolean("value");
                    break;
                case "enableProductNameTwoRow":
                    // The comma-split value lands in allowLangs, untrimmed, and feeds
                    // getLanguageCodes. Arrays.asList gives a fixed-size list, and an empty value
                    // splits to a single empty string.
                    allowLangs = Arrays.asList(jo.optString("value").split(","));
                    break;
                case "isEnableAccessibilityUI":
                    accessibilityUiEnabled = jo.optBoolean("value");
                    break;
                case "isAlwaysShowBrandWall":
                    alwaysShowBrandWall = jo.optBoolean("value");
                    break;
                case "removeAutoApplyByCategory":
                    // categoryIds holds the comma-split value, untrimmed.
                    categoryIds = Arrays.asList(jo.optString("value").split(","));
                    break;
                case "brandWallStyle":
                    previewCount = jo.optInt("value", 2);
                    break;
                case "uiModeForEyebrowMakeupCam":
                    mode = jo.optString("value");
                    break;
                case "enableKissTryCategoryItems":
                    lookIds = Arrays.asList(jo.optString("value").split(","));
                    break;
                case "isTrialBrandID":
                    // isTrialBrandID lands in showTitle.
                    showTitle = jo.optBoolean("value");
                    break;
                case  "showLiveCamCategoryItems":
                    try {
                        // Removes named categories from liveCamCategories. Example:
                        // hair_dye,contour on the default start leaves [EYE_BROW, HIGHLIGHT] plus
                        // any hide items; unknown names are skipped.
                        List<String> showItems = Arrays.asList(jo.optString("value").split(","));
                        if (CollectionUtils.isEmpty(showItems)) {
                            break;
                        }
                        for (int i = 0; i < showItems.size(); i++) {
                            String keyName = showItems.get(i);
                            LiveCategoryCtrl.LiveCategory liveCategory = liveCategoryMap.get(keyName);
                            if (liveCategory != null) {
                                // remove drops only the first occurrence, so a category listed
                                // twice keeps one copy.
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
                    // virtualTryonFilterURL lands in headerTitle.
                    headerTitle = jo.optString("value");
                    break;

                case "isUseCamera2API":
                    // isUseCamera2API lands in showAdvanced, read by isShowCompare and
                    // isShowAdvancedFlag.
                    showAdvanced = jo.optBoolean("value");
                    break;
            }
        }

        /**
         * Splits on x or X. Example: 600x400 or 600 X 400 gives 600 and 400; 600*400 has one part
         * and changes nothing.
         */
        private void parsePrintSize(String size) {
            if (TextUtils.isEmpty(size)) {
                return;
            }

            String[] wh = size.split("[xX]");
            if (wh.length == 2) {
                faceWidth = NumberUtils.parseInteger(wh[0].trim());
                faceHeight = NumberUtils.parseInteger(wh[1].trim());
            }
        }

        /**
         * Off or empty gives 0; otherwise the digits are kept and must form a supported timer.
         * Example: 10 sec gives 10 if CameraCtrl.TIMER_SECONDS holds 10, and 0 if not.
         */
        private static int parseCameraTimer(String v) {
            if (TextUtils.isEmpty(v) || "off".equalsIgnoreCase(v)) {
                return 0;
            }

            // All non-digits are removed, so 3s becomes 3 and 1.5s becomes 15 before the
            // supported-value check.
            int value = NumberUtils.parseInt(v.replaceAll("\\D+", ""), 0);
            if (!CameraCtrl.TIMER_SECONDS.contains(value)) {
                value = 0;
            }
            return value;
        }

        /**
         * Empty text gives an empty Rect. Missing parts are 0 and parts past the fourth are
         * ignored. Example: 10,20,30,40 gives Rect with left 40, top 10, right 30 and bottom 20.
         */
        private static Rect parsePrintBorderArea(String area) {
            if (TextUtils.isEmpty(area)) {
                return new Rect();
            }

            final int numComp = 4;
            Integer[] comp = new Integer[numComp];
            Arrays.fill(comp, 0);

            List<String> area2 = Arrays.asList(area.split(","));
            int length = area2.size() <= numComp ? area2.size() : numComp;

            for (int i = 0; i < length; ++i) {
                comp[i] = NumberUtils.parseInteger(area2.get(i).trim());
            }
            // Input order is top, bottom, right, left.
            return new Rect(comp[3], comp[0], comp[2], comp[1]);
        }

        private void parseFreeJson(JSONObject jo) {
            try {
                // Without freeJSON, getJSONObject throws before any field is set, so every
                // freeJSON-based field keeps its initial value.
                JSONObject jo2 = jo.getJSONObject("freeJSON");

                this.lookHowTos = parseLookHowTo(jo2);
                this.chooseGuideWebpageUrl = jo2.optString("chooseGuideWebpageURL");
                this.bannerUrl = jo2.optString("itemPurchaseRedirect");
                this.baseIds = parseAllowLangsList(jo2);
                this.liveCategoryItems = parseItemList16x9(jo2);
                this.subTemplateNames = parseItemSets(jo2);

                String aiRecommend = jo2.optString("aiRecommend");
                // The comparison feature is on whenever freeJSON has a non-empty aiRecommend
                // string, whose JSON also gives downloadSettings.
                enableCompare = !TextUtils.isEmpty(aiRecommend);

                downloadSettings = !enableCompare
                        ? new AiRecommendConfig()
                        : JsonHelper.DEFAULT.fromJson(aiRecommend, AiRecommendConfig.class);

                this.patternNames = parsePatternNames(jo2);
                parseSkinCare(jo2);
                parseBrandWall(jo2);

                String s = jo2.optString("customCameraBtn");
                // customCameraBtn JSON fills compareSettings; an empty value keeps a fresh
                // default.
                compareSettings = TextUtils.isEmpty(s)
                        ? new CustomCameraConfig()
                        : JsonHelper.DEFAULT.fromJson(s, CustomCameraConfig.class);

                String s3 = jo2.optString("shadeFinder");
                // A missing or empty "shadeFinder" reuses the shared DEFAULT_SHADE_FINDER_CONFIG
                // instance, not a new object.
                shadeFinderSettings = TextUtils.isEmpty(s3)
                        ? DEFAULT_SHADE_FINDER_CONFIG
                        : JsonHelper.DEFAULT.fromJson(s3, ShadeFinderConfig2.class);
            } catch (JSONException e) {
                Log.e(TAG, "parseFreeJson exception", e);
            }
        }

        private void parseExtraInfo(JSONObject jo) {
            // An empty or missing extraInfo gives a default ShadeFinderConfig.
            String extraInfo = jo.optString("extraInfo");
            this.shadeFinderConfig = TextUtils.isEmpty(extraInfo)
                    ? new ConsultationModeUnit.ShadeFinderConfig()
                    : JsonHelper.DEFAULT.fromJson(extraInfo, ConsultationModeUnit.ShadeFinderConfig.class);
        }

        /**
         * A missing brandWall or cmsIdList throws on null inside the try; it's logged and idTimes
         * keeps its old value.
         */
        private void parseBrandWall(JSONObject jo) {
            try {
                List<Long> cmsIdList = new ArrayList<>();
                JSONObject jo2 = jo.optJSONObject("brandWall");
                JSONArray ja = jo2.optJSONArray("cmsIdList");
                for (int i = 0; i < ja.length(); ++i) {
                    cmsIdList.add(ja.optLong(i));
                }
                idTimes = cmsIdList;
            } catch (Throwable th) {
                Log.e(TAG, "parseBrandWall exception", th);
            }
        }

        /**
         * Without skinCare, hideSkinAge stays false.
         */
        private void parseSkinCare(JSONObject jo) {
            try {
                JSONObject jo2 = jo.getJSONObject("skinCare");
                hideSkinAge = jo2.optBoolean("isHideSkinAge");
            } catch (JSONException e) {
                Log.e(TAG, "parseSkinCare exception", e);
            }
        }

        /**
         * Reads freeJSON's collagesList into baseIds, dropping empty strings.
         */
        private static List<String> parseAllowLangsList(JSONObject jo) {
            List<String> allowLangs = new ArrayList<>();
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

        /**
         * Any bad element empties the whole list rather than keeping the good ones.
         */
        private static List<GuidHolder> parseItemSets(JSONObject jo) {

            JSONArray ja = jo.optJSONArray("itemSetList");

            if (ja != null) {
                List<GuidHolder> itemSets = new ArrayList<>();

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

        private final String coverImage;
        private final String coverLink;

        /**
         * Entries missing a guid or name are skipped; a repeated guid keeps the last name.
         */
        private static Map<String, String> parsePatternNames(@NonNull final JSONObject object) {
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

        /**
         * A missing lookHowto array is logged and gives an empty list.
         */
        private static List<LookButtonInfo> parseLookHowTo(@NonNull final JSONObject object) {
            List<LookButtonInfo> list = new ArrayList<LookButtonInfo>();
            try {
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

        /**
         * Reads brandList. A failure at one entry keeps the entries parsed before it, and a null
         * object gives an empty list.
         */
        public static List<BrandSetting> parseBrandSettings(final JSONObject object) {
            List<BrandSetting> list = new ArrayList<BrandSetting>();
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

        /** The first listed customer's id, as the id system requests take it; "" when the brand lists none. */
        public String getCustomerId() {
            return customers.isEmpty() ? "" : String.valueOf(customers.get(0).getCustomerId());
        }

        @NonNull
        public String getTitle() {
            return title;
        }


        public boolean isSkipEditRoom() {
            switch (cameraMode) {
                case DEFAULT:
                    return skipEditRoom;
                case SHADE_FINDER:
                    return shadeFinderSettings.skipEditRoom;
            }
            // The return after the switch gives the DEFAULT answer for any mode not listed.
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
            // In SHADE_FINDER mode a new list is built on every call from the shade finder's own
            // hide list.
            switch (cameraMode) {
                case DEFAULT:
                    return liveCamCategories;
                case SHADE_FINDER:
                    return shadeFinderSettings.getAllLiveCategoriesWithHidden();
            }
            return liveCamCategories;
        }

        public List<LiveCategoryCtrl.LiveCategory> getAllLiveCategories() {
            switch (cameraMode) {
                case DEFAULT:
                    return allLiveCategories;
                case SHADE_FINDER:
                    return shadeFinderSettings.getHiddenLiveCategories();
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
                    // The shade finder's border text is parsed again on every call.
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
            // Example: 7 days gives TTL7, while 14 days, or 0, gives Share.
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
            // Replaces every {storeID}, in any case, with getLanguage(). Example: a/{StoreId}/b
            // with language en gives a/en/b. replaceAll reads a dollar sign or backslash in the
            // language as special.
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

        public boolean hasFaceSize() {
            switch (cameraMode) {
                case DEFAULT:
                    // Both sides must be positive; a width of 600 with height 0 counts as no size.
                    return faceWidth > 0 && faceHeight > 0;
                case SHADE_FINDER:
                    return shadeFinderSettings.getFaceWidth() > 0 && shadeFinderSettings.getFaceHeight() > 0;
            }
            return faceWidth > 0 && faceHeight > 0;
        }

        // After a shot: the collage page, the detail page, or the deep link the capture button opens.
        public boolean isCollageMode() {
            return enterCollagePage;
        }

        public boolean isDetailMode() {
            return detailPage;
        }

        public String getDeepLink() {
            return captureButtonDeepLink;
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

        // The store shows a wall of brands, so its camera panels list several brands' products.
        public boolean isAlwaysShowBrandWall() {
            return alwaysShowBrandWall;
        }

        // The categories the brand's live filter covers, as the panels ask for them.
        public List<String> getBrandList() {
            return getRecipeIds();
        }

        public List<String> getBrandPatterns() {
            return getRecipeIds();
        }

        public List<String> getCategoryIds() {
            return categoryIds;
        }

        public List<String> getRecipeIds() {
            return customProperties.categories;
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
            // Exact match on Advanced; a lower-case advanced is false.
            return !TextUtils.isEmpty(mode) && "Advanced".equals(mode);
        }

        public boolean isLandscape() {
            // Exact match on Landscape; anything else counts as not landscape.
            return !TextUtils.isEmpty(landscapeMode) && "Landscape".equals(landscapeMode);
        }

        public int getLayoutType() {
            return layoutType;
        }

        public boolean isShowNotice() {
            return showNotice;
        }

        public int getLandscapeAsInt() {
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
            // Base ids first, then the collage guids from itemList_16x9.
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
            final List<String> list = new ArrayList<>();
            // Items of other types, or without an itemType, are skipped.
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

        /**
         * Opens base/brandCode/language/brandId in WebViewerExActivity with the top bar hidden;
         * without a base URL or brand code nothing opens.
         */
        public void openWebViewer(@NonNull final Activity activity) {
            if (TextUtils.isEmpty(webViewerBaseUrl) || TextUtils.isEmpty(brandCode)) {
                return;
            }

            final String url = webViewerBaseUrl + "/" + brandCode + "/" + getLanguage() + "/" + getBrandId();

            final Intent intent = new Intent(activity, WebViewerExActivity.class);
            intent.putExtra("RedirectUrl", url);
            intent.putExtra("HideTopBar", true);
            activity.startActivity(intent);

            // Tags the status manager with the web viewer activity's name.
            StatusManager.getInstance().setTag("webViewerExActivity");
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
                    // An empty value allows everything; otherwise each check is a substring test.
                    // Example: photoOnly,CoBrandingLogo allows photo-only and the logo but not
                    // product details.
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
                    return customProperties.enableCompareMode;
                case SHADE_FINDER:
                    return shadeFinderSettings.isEnableCompareMode;
            }
            return customProperties.enableCompareMode;
        }

        public boolean isCompareLocation() {
            switch (cameraMode) {
                case DEFAULT:
                    return customProperties.isLocationUp();
                case SHADE_FINDER:
                    return ExtraProperties.LOCATION_UP.equals(shadeFinderSettings.compareModeLocation);
            }
            return customProperties.isLocationUp();
        }

        public String getCompareModeText() {
            switch (cameraMode) {
                case DEFAULT:
                    return customProperties.getText();
                case SHADE_FINDER:
                    return shadeFinderSettings.compareModeText;
            }
            return customProperties.getText();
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
            final List<TemplateUtils.DownloadComponent> list = new ArrayList<>();
            // One component per non-empty guid, typed by its list's type.
            for (TypedGuidList typedList : getDownloadSettings().getPatternList()) {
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
            // The guids of itemSetList in order, empty ones included.
            for (GuidHolder holder : subTemplateNames) {
                list.add(holder.getGuid());
            }

            return list;
        }

        public ShadeFinderConfig2 getShadeFinderSettings() {
            return shadeFinderSettings;
        }


        public boolean isShowAdvancedFlag() {
            return showAdvanced;
        }

        public long getDefaultTimeoutMs() {
            return 300000L; // 5 minutes
        }
}


    static final String TAG = "ConsultationModeUnit";

    /**
     * Options built the same way as ConsultationConfig: enabled, debug, test-bed and verbose
     * switches, with getServer choosing TEST_BED or PRODUCTION.
     */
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



    @Keep
    public static final class ShadeFinderMappingHolder {
        private final Map<String, Object> shadeFinderMapping = Collections.emptyMap();

        private ShadeFinderMappingHolder() {
        }
    }



    /**
     * The aiRecommend JSON: the capture button's style and texts, and patternList for downloads.
     */
    @KeepMembers
    public static final class AiRecommendConfig {
        private final String captureBtnStyle;
        private final List<LocalizedText> captureBtnText;
        private final List<TypedGuidList> patternList = Collections.emptyList();

        public AiRecommendConfig() {
            captureBtnStyle = "";
            captureBtnText = Collections.emptyList();
        }

        public List<TypedGuidList> getPatternList() {
            return Collections.unmodifiableList(patternList);
        }

        public boolean isTextCaptureButton() {
            // The text-style button needs a style of exactly text and some text.
            return "text".equals(captureBtnStyle) && !TextUtils.isEmpty(getCaptureButtonText());
        }

        /**
         * Example: locale fr_FR matches an entry with lang fr. The first matching entry with text
         * wins, and with none the app's own string is used.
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

    /**
     * The freeJSON shadeFinder block, filled by JsonHelper, with SerializedName mapping the
     * underscore keys. Its values replace the main settings' while cameraMode is SHADE_FINDER.
     */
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

        // Shade finder overrides of the brand's camera and face-size settings; 0 keeps the default.
        private final int cameraFacing;
        private final int faceWidth;
        private final int faceHeight;
        private final int skinSmoothLevel;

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
            cameraFacing = 0;
            faceWidth = 0;
            faceHeight = 0;
            skinSmoothLevel = 0;
        }

        public int getCameraFacing() {
            return cameraFacing;
        }

        public int getFaceWidth() {
            return faceWidth;
        }

        public int getFaceHeight() {
            return faceHeight;
        }

        public int getSkinSmoothLevel() {
            return skinSmoothLevel;
        }

        public int getPhotoOnSrvDays() {
            // The days are stored as text; a non-number gives 0.
            try {
                return Integer.parseInt(photoOnSrvDays);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * 600x400 gives width 600; a missing or malformed size gives 0.
         */
        public int getPrintWidth() {
            if (TextUtils.isEmpty(printSize)) {
                return 0;
            }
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
            final int seconds = CommonTaskHelper.parseIntOrDefault(beautifySettingCameraTimer.replaceAll("\\D+", ""), 0);
            if (!CameraCtrl.supportedTimerSeconds.contains(seconds)) {
                return 0;
            }
            return seconds;
        }

        /**
         * Builds the shade finder's category list the way parseLiveCamCategories builds the main
         * one: the four defaults plus the named categories, skipping empty and unknown names.
         */
        private List<LiveCategoryCtrl.LiveCategory> getAllLiveCategoriesWithHidden() {
            List<LiveCategoryCtrl.LiveCategory> categories = new ArrayList<>(BrandSetting.defaultLiveCategories);
            final int size = CollectionUtils.isEmpty(hideLiveCamCategoryItems) ? 0 : hideLiveCamCategoryItems.size();
            for (int i = 0; i < size; ++i) {
                final String shortName = hideLiveCamCategoryItems.get(i);
                if (!TextUtils.isEmpty(shortName)) {
                    final LiveCategoryCtrl.LiveCategory category = (LiveCategoryCtrl.LiveCategory) BrandSetting.liveCategoryMap.get(shortName);
                    if (category != null) {
                        categories.add(category);
                    }
                }
            }
            return categories;
        }

        /**
         * Looks each name of hideLiveCamCategoryItems up in BrandSetting.eyeLashCategories.
         * Empty names and names not found there are skipped, and an empty or null list gives an
         * empty result.
         */
        private List<LiveCategoryCtrl.LiveCategory> getHiddenLiveCategories() {
            List<LiveCategoryCtrl.LiveCategory> categories = new ArrayList<>();
            final int size = CollectionUtils.isEmpty(hideLiveCamCategoryItems) ? 0 : hideLiveCamCategoryItems.size();
            for (int i = 0; i < size; ++i) {
                final String shortName = hideLiveCamCategoryItems.get(i);
                if (!TextUtils.isEmpty(shortName)) {
                    final LiveCategoryCtrl.LiveCategory category = (LiveCategoryCtrl.LiveCategory) BrandSetting.eyeLashCategories.get(shortName);
                    if (category != null) {
                        categories.add(category);
                    }
                }
            }
            return categories;
        }
    }

    /**
     * The customCameraBtn JSON: the text button's texts and colours.
     */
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
             * The first entry whose language matches wins; an empty string when none does, with no
             * fallback text.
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

        /**
         * Left at the shared EMPTY_TEXT_BTN unless the JSON holds a textBtn, which hasText tells
         * apart by reference.
         */
        private final TextBtnConfig textBtn = CustomCameraConfig.EMPTY_TEXT_BTN;

        private CustomCameraConfig() {
        }

        /**
         * False for the shared default and for an empty text in the current locale.
         */
        public boolean hasText() {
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
         * Color.parseColor throws on text it can't read, and that becomes the default, so an empty
         * colour gives TRANSPARENT.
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

    /**
     * Comparison mode values from customProperties; invalid choices fall back to the defaults.
     * Example: effect area center becomes right, and location middle becomes down.
     */
    public static final class ExtraProperties {
        public static String EFFECT_AREA_LEFT = "left";
        public static String EFFECT_AREA_RIGHT = "right";
        public static String EFFECT_AREA_DEFAULT = EFFECT_AREA_RIGHT;

        public static String LOCATION_UP = "up";
        public static String LOCATION_DOWN = "down";
        public static String LOCATION_DEFAULT = LOCATION_DOWN;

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
                            // The comma-split categories, untrimmed, are what isBrandSupported
                            // checks.
                            properties.categories = Arrays.asList(o.optString("value").split(","));
                            break;
                        case "compareMode_EffectArea":
                            properties.effectArea = o.optString("value");
                            if (!EFFECT_AREA_LEFT.equals(properties.effectArea) && !EFFECT_AREA_RIGHT.equals(properties.effectArea)) {
                                properties.effectArea = EFFECT_AREA_DEFAULT;
                            }

                            break;
                        case "compareMode_Location":
                            properties.location = o.optString("value");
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
                // A malformed entry stops the loop, keeping the values set before it.
                Log.e("ConsultationModeUnit", "parseCustomProperties exception", e);
            }
            return properties;
        }
    }


    /**
     * The server choice. activate sets the preview flag, stores the activation and starts the
     * domain initialisation.
     */
    public enum Server {
        PRODUCTION("production") {
            @Override
            public ListenableFuture<String> activate(boolean activate) {
                // PRODUCTION's own isTestBed is false, so preview mode is turned off.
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
                // TEST_BED's isTestBed is true, so preview mode is turned on, and activation
                // follows the argument.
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
                // NONE has no override, so isTestBed asks YMKNetworkAPI.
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
         * Matching is exact and case-sensitive; an unknown or null name gives NONE.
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
            log("Test_Log", "set up server to " + this.name + " activate is " + activate);
            // Stores the flag, then starts the domain initialisation whose future is returned.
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

    /**
     * Downloads everything a brand needs. It checks the consultation switch, sets the SKU brand
     * filter, optionally checks the server for newer settings, counts each download, sets the
     * progress maximum, then runs the downloads one after another.
     */
    private static final class SkuDownloadTask {
        private final SkuDownloader brandSkuTask = new SkuDownloader();
        private final LookDownloader collageTask = new LookDownloader();
        private final ModeListener progressListenerImpl = new ModeListener() {
            private int counter;

            @Override
            public void onStart() {
                // Counts starts, so the dialog shows how many downloads have begun against the
                // total set by setTotalCount.
                counter++;
                // onStart can come from io threads, so the dialog update is posted to the UI
                // thread, and only while the activity passes the access check.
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
            // Both are required; a null fails at construction.
            this.activity = Objects.requireNonNull(activity);
            this.progressDialog = Objects.requireNonNull(progressDialog);
            this.checkForUpdate = checkForUpdate;
        }

        private Completable downloadAll() {
            // The switch is read when the task is subscribed, not when it is built.
            return Observable.fromCallable((Callable<Boolean>) () -> checkConsultationEnabled())
                    .flatMapCompletable(new Function() {

                        @Override
                        public Object apply(Object e) throws Exception {
                            return check((Boolean) e);
                        }

                        public CompletableSource check(Boolean setting) {
                            // With consultation off nothing downloads and the task completes.
                            if (!setting) {
                                log("Test_Log", "consultation didn't enable abort downloadSkuAndCustomerLogos");
                                return Completable.complete();
                            }

                            log("Test_Log", "need check update before download " + checkForUpdate);
                            final String primaryId = getPrimaryId();
                            final String language = getLanguage();
                            if (!TextUtils.isEmpty(primaryId) && !TextUtils.isEmpty(language)) {
                                // The SKU store is limited to the brand and its language before
                                // anything downloads.
                                SkuManager2.getInstance().setBrandFilter(SkuMetadataUtils.createBrandFilter(primaryId, language));
                            }

                            // markDownloadFinished runs only when every step has completed.
                            return Completable.wrap(checkForUpdate ? refreshBrandSettingThenDownloadOthers() : downloadOthers(false))
                                    .doOnComplete(() -> markDownloadFinished());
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
                            log("Test_Log", "finish check setting, sku and collage for update, start download sku and others");
                            return downloadOthers(updated.booleanValue());
                        }

                        private CompletableSource downloadOthers(boolean forceDownload) {
                            boolean downloadCompleted = QuickLaunchPreferenceHelper.QuickLaunchSettings.isDownloadCompleted();
                            // A finished earlier download with no forced update only refreshes the
                            // SKU cache.
                            if (!forceDownload && downloadCompleted) {
                                log("Test_Log", "no need to download, begin init sku local cache");
                                return SkuDownloader.refreshSkus();
                            }

                            // Marked incomplete before anything downloads, so an interrupted run
                            // is redone next time.
                            QuickLaunchPreferenceHelper.QuickLaunchSettings.setDownloadIncomplete();
                            log("Test_Log", "start get download counts");
                            return countDownloads();
                        }
                    }, true)
                    .doAfterTerminate(() -> clearDownloadInProgress())
                    .subscribeOn(Schedulers.io());
        }

        private static Boolean checkConsultationEnabled() throws Exception {
            log("Test_Log", "downloadSkuAndCustomerLogos check consultation enabled");
            return QuickLaunchPreferenceHelper.QuickLaunchSettings.isConsultationEnabled();
        }

        private static void markDownloadFinished() throws Exception {
            log("Test_Log", "download complete, set finish");
            QuickLaunchPreferenceHelper.QuickLaunchSettings.setDownloadCompleted();
            // firstDownloadDone is set once, on the first complete download.
            if (!QuickLaunchPreferenceHelper.QuickLaunchSettings.isFirstDownloadDone()) {
                QuickLaunchPreferenceHelper.QuickLaunchSettings.setFirstDownloadDone();
            }
        }

        private static void clearDownloadInProgress() throws Exception {
            ConsultationModeUnit.downloadInProgress = false;
        }

        /**
         * The counts from getCountSources are zipped in order. The progress maximum is set on the
         * main thread and the downloads run on io.
         */
        private CompletableSource countDownloads() {
            return Single.zip(getCountSources(), getCountsMapper())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(items -> setTotalCount(items))
                    .observeOn(Schedulers.io())
                    .flatMapCompletable(items -> deferDownloads(items));
        }

        private ConsultationItems setTotalCount(ConsultationItems consultationItems) throws Exception {
            log("Test_Log", "set total counts to progress dialog");
            progressDialog.setMax(consultationItems.count);
            return consultationItems;
        }

        private CompletableSource deferDownloads(ConsultationItems items) throws Exception {
            // defer builds the concat only when subscribed.
            return Completable.defer((Callable<CompletableSource>) () -> runDownloads(items));
        }

        private CompletableSource runDownloads(ConsultationItems items) throws Exception {
            // concat runs the tasks one at a time, in list order, and the first error stops the
            // rest.
            return Completable.concat(items.items).doOnComplete(() -> notifyDownloadsComplete());
        }

        private void notifyDownloadsComplete() throws Exception {
            log("Test_Log", "complete download completable");
            progressListenerImpl.onFinish();
        }

        private Single<Boolean> checkBrandSetting() {
            // Offline skips the check and answers false, so the downloads depend on the local
            // flags only.
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                log("Test_Log", "no network, skip brand setting checking");
                return Single.just(Boolean.valueOf(false));
            }

            // Loads the kept settings first, so the comparison has the current timestamp. Any
            // failure of the check counts as unchanged.
            return ConsultationModeUnit.startBrandCheck()
                    .andThen(ConsultationModeUnit.checkBrandSettingUpdate())
                    .onErrorReturn(throwable -> onBrandCheckError(throwable))
                    .flatMap((Function<Boolean, SingleSource<? extends Boolean>>) changed -> onBrandSettingChecked(changed));
        }

        private static Boolean onBrandCheckError(Throwable throwable) throws Exception {
            return false;
        }

        private SingleSource onBrandSettingChecked(Boolean changed) throws Exception {
            log("Test_Log", "finish check brand setting for update");
            // Changed settings mark the download incomplete and force a full download.
            if (changed) {
                QuickLaunchPreferenceHelper.QuickLaunchSettings.setDownloadIncomplete();
                return Single.just(Boolean.valueOf(true));
            }
            log("Test_Log", "setting didn't change, start check collage and sku");
            // Unchanged settings still download when collages or SKUs changed or the last download
            // didn't finish.
            return Single.zip(CollageTemplateDownloader.checkCollageUpdates(),
                    brandSkuTask.isSkuUpdateNeeded(),
                    ConsultationModeUnit.checkLastDownloadStatus(),
                    (collageUpdated, skuUpdated, isFinish) -> combineUpdateStatus(collageUpdated, skuUpdated, isFinish))
                    .flatMap((Function) ((Function<Boolean, SingleSource>) downloadNeeded -> deleteIfUpdateNeeded(downloadNeeded)));
        }

        private static Boolean combineUpdateStatus(Boolean collageUpdated, Boolean skuUpdated, Boolean isFinish) throws Exception {
            log("Test_Log", "finish check sku and collage update status");
            // Example: no collage or SKU change and a finished last download give false; an
            // unfinished one gives true.
            return collageUpdated || skuUpdated || !isFinish;
        }

        private static SingleSource deleteIfUpdateNeeded(Boolean downloadNeeded) throws Exception {
            log("Test_Log", "finish check setting, sku and collage for update");
            if (downloadNeeded) {
                log("Test_Log", "need update sku ot collages, delete old files");
                // Old files are deleted before the new download.
                return ConsultationModeUnit.buildDeleteFilesTask().andThen(Single.just(Boolean.valueOf(true)));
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
         * Sums the counts and keeps each task whose count is positive. Example: counts 3, 0 and 2
         * followed by eight zeros give a total of 5 and keep only the first and third tasks.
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
            log("Test_Log", "finish get download counts, total " + count);
            return new ConsultationItems(count, filtered);
        }

        /**
         * Must list the same downloads in the same order as getDownloadTasks, since mapCounts
         * pairs them by index.
         */
        private List<Single<Integer>> getCountSources() {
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

        /**
         * The order matches getCountSources.
         */
        private List<CompletableSource> getDownloadTasks() {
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
            if (AccessChecker.of(activity).pass()) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * A plain SharedPreferences file for the migration notice flag.
     */
    private static final String PREFS_NAME = "ConsultationModeUnit";
    private static final String KEY_MIGRATION_DIALOG_SHOWN = "migration_dialog_shown";

    private static volatile boolean outsideChina;

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean hasShownMigrationDialog() {
        // False until the stage 1 notice first appears.
        return prefs().getBoolean(KEY_MIGRATION_DIALOG_SHOWN, false);
    }

    private static void setMigrationDialogShown() {
        prefs().edit().putBoolean(KEY_MIGRATION_DIALOG_SHOWN, true).apply();
    }

    public static void setOutsideChina(boolean outside) {
        outsideChina = outside;
    }

    private static String getActivationErrorMessage() {
        return Globals.getInstance().getString(R.string.consultation_activation_failed);
    }

    /**
     * The text for a failed consultation start: the server's activation message when there is
     * one, otherwise a network or generic activation message.
     */
    public static String getErrorMessage(Throwable error) {
        // A server message wins; next comes the offline text; otherwise the generic activation
        // text.
        if (error instanceof BrandActivationFailedException && !TextUtils.isEmpty(error.getMessage())) {
            return error.getMessage();
        }
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            return Globals.getInstance().getString(R.string.network_not_available);
        }
        return getActivationErrorMessage();
    }

    /** The launcher's name for downloading everything consultation mode needs. */
    public static Completable downloadSkuAndCustomerLogos(Activity activity, ProgressDialog progressDialog, boolean checkForUpdate) {
        // Set immediately, before the download's Completable is subscribed.
        downloadInProgress = true;
        return downloadConsultationData(activity, progressDialog, checkForUpdate);
    }

    /** Leaving to the launcher ends the customer session and its idle countdown. */
    public static void stopBrandModeSession() {
        stopSessionAndIdle();
    }

    public static boolean isInitialized() {
        return isConsultationReady();
    }

    /** The secret menu is the page listing the account's brands. */
    public static Single<String> getSecretMenuUrl() {
        return getBrandListPageUrl();
    }

    public static boolean isConsultationMode() {
        return QuickLaunchSettings.isConsultationMode();
    }

    /**
     * Enters consultation mode for the brand a deep link names: on success the launcher restarts
     * in consultation mode, on failure the error is shown.
     */
    public static void enterConsultationMode(Activity activity, BaseFragmentActivity.Support support, String brandId, ConsultationConfig config) {
        // The brand's setup turns quick launch on before its files download; a failed brand is
        // turned off again, so the business launcher takes the next id.
        final boolean enabledBefore = QuickLaunchSettings.isEnabled();
        // On success the brand is stored before startConsultation reads the download flag, which
        // clearAndSetConsultationData resets for a different brand.
        requestBrand(activity, brandId, config)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> {
                    onBrandRequestSuccess(entry);
                    startConsultation(activity, support, enabledBefore);
                }, error -> {
                    handleBrandRequestError(error);
                    // The error dialog needs a live activity.
                    if (ActivityUtils.isAlive(activity)) {
                        new ConsultationErrorDialog(activity, getErrorMessage(error)).showDialog();
                    }
                });
    }

    public static String getContactMessage() {
        return Globals.getInstance().getString(R.string.consultation_contact_message);
    }

    public static Locale getLocale() {
        return LocaleUtils.toLocale(getLanguage());
    }

    /**
     * An empty or null target enters with the brand id built into the app.
     */
    public static Completable initConsultation(Activity activity, String targetId) {
        return enterConsultationModeWithBrandId(activity, targetId == null ? "" : targetId);
    }

    /**
     * The brand id of an activated brand, or "" when no brand is activated.
     */
    public static String getActivatedBrandId() {
        return isActivated() ? getBrandId() : "";
    }

    public static boolean isAccessibilityEnabled() {
        // The brand's "isEnableAccessibilityUI" property, kept by BrandSetting.isShowLogo().
        return QuickLaunchSettings.isConsultationMode() && getBrandSetting().isShowLogo();
    }

    /**
     * Back on the launcher a customer's session is over; the migration notice is shown from here
     * too.
     */
    public static void onLauncherStart(Activity activity) {
        if (!QuickLaunchSettings.isConsultationMode()) {
            return;
        }
        // The launcher counts as the screen in front until the next lifecycle change.
        ResumedActivity.track(activity);
        // Arriving at the launcher ends any running session and countdown.
        stopSessionAndIdle();
        showMigrationDialog(activity);
    }

    /**
     * Loads the stored brand settings and limits the SKU store to the brand and its language.
     */
    public static CompletableSource initDatabase(Activity activity) {
        return Completable.fromAction(() -> {
            // Settings load first, since the filter reads the primary id and the language.
            ensureBrandSettings();
            final String primaryId = getPrimaryId();
            final String language = getLanguage();
            if (!TextUtils.isEmpty(primaryId) && !TextUtils.isEmpty(language)) {
                SkuManager2.getInstance().setBrandFilter(SkuMetadataUtils.createBrandFilter(primaryId, language));
            }
        });
    }

    public static CompletableSource syncSkus() {
        return SkuDownloader.refreshSkus();
    }

    /**
     * Extra resources are the brand's own UI web page, downloaded as a zip.
     */
    public static boolean hasExtraResources() {
        return getBrandSetting().uiWebPage && !TextUtils.isEmpty(getBrandSetting().getUiWebPageZipUrl());
    }

    public static CompletableSource downloadExtraResources() {
        // Runs without progress reporting.
        return SessionItemDownloader.downloadSessionItems(ModeListener.EMPTY);
    }

    /**
     * Re-reads the brand settings from the server, replacing the stored ones when they changed.
     */
    public static Completable fetchBrandSettings() {
        // Emits nothing about whether settings changed, only completion or error.
        return checkBrandSettingUpdate().ignoreElement();
    }

    public static Completable fetchBrandLooks() {
        return Completable.wrap(ConsultationLookHowToUnit.downloadLookHowTos(ModeListener.EMPTY));
    }

    public static void restartConsultation(Activity activity) {
        // A cleared task makes the next launcher start consultation from scratch.
        final Intent intent = new Intent(activity.getApplicationContext(), LauncherActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Enters consultation mode again for the brand (the primary one when brandId is empty) after
     * delayMillis, as after the consultation's country changed.
     */
    public static void enterConsultationModeAt(Activity activity, String brandId, long delayMillis) {
        // support is passed as null, and the config is created when the delay ends.
        Globals.postDelayed(() -> enterConsultationMode(activity, null, brandId, createConfig()), delayMillis);
    }

    /**
     * Asks the server for the primary brand's setup again, which names the store the device now
     * serves, and keeps it.
     */
    public static Completable requestStoreChange() {
        final String id = getPrimaryId();
        if (TextUtils.isEmpty(id)) {
            return Completable.error(new RuntimeException("Brand Id is empty!"));
        }
        // The new setup is saved only when it lists brands, through saveBrandSettings.
        return RequestBuilderHelper.requestBrandInfo(id)
                .build(NetworkSchedulers.get(), Schedulers.io())
                .doOnSuccess(ConsultationModeUnit::saveBrandSettings)
                .ignoreElement();
    }

    /**
     * Forgets what was downloaded for the old store, so the next start downloads the new one's
     * and reads the kept setup again.
     */
    public static void clearStore() {
        // Marks the download incomplete and drops the in-memory settings, so the next
        // getBrandSetting reads the saved JSON again.
        QuickLaunchSettings.setDownloadIncomplete();
        clearBrandSettings();
    }

    // A brand's items not downloaded yet are downloaded before the launcher starts over in
    // consultation mode. What an earlier brand downloaded is deleted first, before the SKU list is
    // asked, as the check for updates does for an unfinished download.
    private static void startConsultation(Activity activity, BaseFragmentActivity.Support support, boolean enabledBefore) {
        // Everything is already downloaded, so the launcher restarts at once, without deleting
        // anything.
        if (QuickLaunchSettings.isDownloadCompleted()) {
            restartConsultation(activity);
            return;
        }
        final ProgressDialog progress = new ProgressDialog(activity);
        // The dialog shows before the delete and the downloads start.
        progress.show();
        // Called now, buildDeleteFilesTask collects the look how-to guids of the brand kept at
        // this moment, which after enterConsultationMode is the brand just requested.
        buildDeleteFilesTask()
                .andThen(downloadConsultationData(activity, progress, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(progress::dismiss)
                .subscribe(() -> restartConsultation(activity), error -> {
                    // Quick launch is turned off only if it was off before entering, undoing
                    // clearAndSetConsultationData.
                    if (!enabledBefore) {
                        QuickLaunchSettings.setEnabled(false);
                    }
                    new ConsultationErrorDialog(activity, getErrorMessage(error)).showDialog();
                });
    }

    private static void onBrandIdVerified(Activity activity, BaseFragmentActivity.Support support, String brandId) {
        // The server accepted the new id: the brand's setup is taken as its link's is.
        enterConsultationMode(activity, support, brandId, createConfig());
    }

    private static void handleExit(Activity activity) {
        // Finishes every activity, then this one.
        Globals.finishAllActivity();
        activity.finish();
    }

    /**
     * Fetches the brand's settings, stores them and answers the brand id with the settings'
     * timestamp. An empty id asks for the primary brand.
     */
    private static Single<BrandEntry> requestBrand(Activity activity, String brandId, ConsultationConfig config) {
        // An empty id falls back to the primary id; if both are empty it fails before any request.
        final String id = TextUtils.isEmpty(brandId) ? getPrimaryId() : brandId;
        if (TextUtils.isEmpty(id)) {
            return Single.error(new RuntimeException("Brand Id is empty!"));
        }
        log("Test_Log", "request brand " + id + ", analytics " + config.isAnalyticsEnabled() + ", trial " + config.isAllowTrial());
        return RequestBuilderHelper
                .requestBrandInfo(id)
                .build(NetworkSchedulers.get(), Schedulers.io())
                .map(response -> {
                    // A response without brands fails the Single and stores nothing.
                    if (!updateBrandCache(response)) {
                        throw new RuntimeException("Brand " + id + " has no settings");
                    }
                    final JSONObject pendingConfig = getPendingConfig();
                    // Saved before the entry is built, so the setting survives a restart even if
                    // later steps fail.
                    QuickLaunchPreferenceHelper.ConsultationPrefs.setBrandSettingJson(pendingConfig != null ? pendingConfig.toString() : "");
                    // The timestamp is the first brand's lastModified.
                    return new BrandEntry(id, getBrandSetting().getTimestamp());
                });
    }

    private static void handleBrandRequestError(Throwable t) {
        logError("Test_Log", "request brand failed", t);
    }

    /**
     * Switches to consultation mode for the brand. Downloads of another brand are not reused.
     */
    private static void clearAndSetConsultationData(String brandId, long timestamp) {
        // A different brand marks the download incomplete, so startConsultation downloads its
        // files. Example: kept A and new B clear the flag, while A again keeps it.
        if (!TextUtils.equals(brandId, getBrandId())) {
            QuickLaunchSettings.setDownloadIncomplete();
        }
        setBrandId(brandId);
        // A brand turns the counter's quick launch and its consultation on, which the mode needs.
        QuickLaunchSettings.setEnabled(true);
        QuickLaunchSettings.setConsultationEnabled(true);
        QuickLaunchSettings.setConsultationMode(true);
        log("Test_Log", "consultation data set, brand " + brandId + ", settings of " + dateFormat.format(new Date(timestamp)));
    }

    private static boolean isConsultationAvailable() {
        // Needs consultation mode and a consultationURL.
        return QuickLaunchSettings.isConsultationMode() && !TextUtils.isEmpty(getBrandSetting().getConsultationUrl());
    }

    /**
     * Opens an action URL; an unsupported link shows the error dialog instead.
     */
    private static void openDeepLink(Activity activity, String url, boolean newTask) {
        final Intent intent = new Intent();
        // newTask adds FLAG_ACTIVITY_NEW_TASK, as openConsultationLink asks.
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            ActionUrlHelper.startActivityByActionUrl(url, activity, intent);
        } catch (Throwable e) {
            DebugLogger.log("ConsultationModeUnit", "ActionUrlHelper.startActivityByActionUrl failed", e);
            ActionUrlHelper.showErrorDialog(activity, R.string.Message_Dialog_unsupported_deeplink, ConsultationModeUnit::dismissDeepLinkDialog);
        }
    }

    private static Single<BrandActivationResponse> requestBrandActivation(String brandId) {
        // The country and token are sent with the id; checkBrandActivation validates the answer
        // and saveActivation marks the device activated.
        return checkBrandActivation(new NetworkCacheRequests.BrandActivationCacheRequest(brandId, getCountry(), getToken()).fetch())
                .map(ConsultationModeUnit::saveActivation);
    }

    /**
     * Used when the stored activation is still valid: no request is made.
     */
    private static void activateBrandLocally(String brandId) {
        // Also stamps a new activation time through setActivated.
        setBrandId(brandId);
        setActivated(true);
    }

    private static void onActivationFinished() {
        // Turns isConsultationReady back on after checkLocationPermission turned it off.
        setInitialized(true);
        log("Test_Log", "activateBrandAtLaunch finished");
    }

    /**
     * A session is known by the time it started; 0 when none runs.
     */
    private static String getSessionId() {
        // Example: a session started at 1000 gives the id 1000.
        return String.valueOf(SessionClock.getStartTime());
    }

    private static Completable startBrandCheck() {
        // Wraps the lazy load of the kept settings in a Completable that runs when subscribed.
        return Completable.fromAction(ConsultationModeUnit::ensureBrandSettings);
    }

    /**
     * Look links open the makeup camera, not the shade finder.
     */
    private static void onLookLinkOpened() {
        setCameraMode(CameraMode.DEFAULT);
    }

    /**
     * An idle return from the editor ends the customer's session.
     */
    private static void onLeaveEditView() {
        stopSessionAndIdle();
    }

    private static boolean shouldResetShadeFinder() {
        return isShadeFinderMode();
    }

    /**
     * An eager single instance; it holds no state of its own.
     */
    private static final ConsultationModeUnit INSTANCE = new ConsultationModeUnit();

    /** The consultation mode as an object, for callers that read the brand through it. */
    public static ConsultationModeUnit getInstance() {
        return INSTANCE;
    }

    // What the brand's result page offers: sharing, getting the photo (its QR code) and printing.
    public boolean isShareEnabled() {
        return getBrandSetting().isEnableShare();
    }

    public boolean isGetPhotoEnabled() {
        return getBrandSetting().isEnableSave();
    }

    // The brand setting keeps its print switch under the tutorial getter's name.
    public boolean isPrintEnabled() {
        return getBrandSetting().isShowTutorial();
    }

    /** Days the service keeps an upload, from the brand's file type; 0 for a shared file. */
    public int getTtl() {
        // Mirrors getFileType: TTL1, TTL3, TTL7 and TTL30 give 1, 3, 7 and 30, and Share gives 0.
        switch (getBrandSetting().getFileType()) {
            case TTL1:
                return 1;
            case TTL3:
                return 3;
            case TTL7:
                return 7;
            case TTL30:
                return 30;
            default:
                return 0;
        }
    }

    /** The ids of the brand's SKU sets: every id its setting lists. */
    public List<String> getBrandSkuSetIds() {
        return getBrandSetting().getAllIds();
    }

    /** Consultation screens run as a kiosk, without the system navigation bar. */
    public boolean shouldHideNavigationBar() {
        return isConsultationMode();
    }

    /**
     * How the SKU series strip is turned, as a display rotation (android.view.Surface): a brand
     * that runs in landscape follows the screen's rotation, any other stays at ROTATION_0.
     */
    public int getSeriesMode() {
        if (!isConsultationMode() || !getBrandSetting().isLandscape()) {
            return android.view.Surface.ROTATION_0;
        }
        // A missing window manager falls back to ROTATION_0.
        android.view.WindowManager windowManager = (android.view.WindowManager) Globals.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return windowManager == null ? android.view.Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
    }
}

/*
 * Runs the app's launcher screen in one of two modes. Business builds without quick launch show a
 * business launcher where a typed id starts a consultation download. Otherwise the activity fills
 * the shared tabs list with bottom-bar pages and shows them through MainViewFlipper, a
 * ViewAnimator that creates each tab's fragment the first time that tab is displayed. Bottom-bar
 * taps pass through tabSelectListener, which sets currentTabIndex and then calls
 * setDisplayedChild; that call reaches pageChangeListener.onPageSelected, which drives tab
 * analytics and tells fragments whether they are selected. The lifecycle methods also save and
 * restore tab fragments, handle brand intents and the rate-us prompt, and manage the leave-ad
 * dialog shown on back press.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.JobIntentService;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.cyberlink.beautycircle.BaseActivity;
import com.cyberlink.beautycircle.BaseArcMenuActivity;
import com.cyberlink.beautycircle.BcLib;
import com.cyberlink.beautycircle.controller.activity.MainActivity;
import com.cyberlink.beautycircle.controller.clflurry.BcLaunchSource;
import com.cyberlink.beautycircle.controller.clflurry.BcPageSource;
import com.cyberlink.beautycircle.controller.clflurry.PageStayEvent;
import com.cyberlink.beautycircle.controller.clflurry.TabClickEvent;
import com.cyberlink.beautycircle.controller.clflurry.TabPageEvent;
import com.cyberlink.beautycircle.controller.fragment.AdBlockingPage;
import com.cyberlink.beautycircle.controller.fragment.BaseTabFragment;
import com.cyberlink.beautycircle.controller.fragment.BottomBarFragment;
import com.cyberlink.beautycircle.controller.fragment.DiscoverFragment;
import com.cyberlink.beautycircle.controller.fragment.ListPageFragment;
import com.cyberlink.beautycircle.model.BCTileImage;
import com.cyberlink.beautycircle.model.MeTabItem;
import com.cyberlink.beautycircle.model.Post;
import com.cyberlink.beautycircle.service.notification.LocalNotificationServices;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.ConnectivityHelper;
import com.cyberlink.beautycircle.utility.ShareUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHost;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.DisposableHolder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.BaseEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKAdPopupEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLauncherEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKTabLauncherEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.debug.TraceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.IdSystemDataHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StatusResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuLocale;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.sku.SkuManager2;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit.SkinCareDaily;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.BusySession;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.LauncherUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.UpgradePromotion;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.dau.DauPromoteUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSetUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.LowMemoryRestriction;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.MarketLauncher;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VersionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdController;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.ad.AdInfoHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationErrorDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationShareImageUnit;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.HeadsetMonitor;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.ProgressDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs.RateUsDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.version.AppVersionInfo;
import com.perfectcorp.billing.BillingHelper;
import com.perfectcorp.model.Model;
import com.perfectcorp.model.network.account.UserInfo;
import com.perfectcorp.rulenotification.RuleNotificationCenter;
import com.perfectcorp.utility.FirebaseUtils;
import com.pf.common.AppContext;
import com.pf.common.android.NetworkState;
import com.pf.common.android.PackageUtils;
import com.pf.common.check.Checks;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.restart.RestartService;
import com.pf.common.rx.hangup.RxHangUpSingle;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.ClickDebouncer;
import com.pf.common.utility.LocaleUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.TextParser;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import w.dialogs.AlertDialog;
import w.dialogs.LeaveAdDialog;

/**
 * The account listener and the DisposableHolder, ActivityProvider and ClickDebouncer.Provider
 * contracts are met by delegating to baseSupport. Rx subscriptions added through addDisposable
 * therefore go to that helper rather than being held here.
 */
public final class LauncherActivity extends BaseArcMenuActivity implements AccountManager.AccountInfoChangeListener,
        DisposableHolder,
        ActivityProvider, ClickDebouncer.Provider {
    /**
     * Position of the ADD tab taken from MainActivity.TabPage. It is used both as the launcher
     * tab's slot in tabs and to recognise the launcher tab on back press.
     */
    private static final int addTabIndex = MainActivity.TabPage.ADD.getIndex();
    /**
     * Static, so it outlives a single instance. Each "leave" analytics event overwrites it with
     * the tab being left, and each "click" event reports it as the origin tab. It starts at "home"
     * and becomes "ymk_launcher" when the launcher tab is added with a bottom bar present.
     */
    @Nonnull
    private static String lastTabName = "home";
    /**
     * Set to true only after a consultation download succeeds, and passed negated to
     * downloadSkuAndCustomerLogos. Being static, it keeps its value in the instance that
     * onConsultationReady relaunches within the same process.
     */
    private static boolean consultationDownloaded;
    /**
     * Helper that receives this activity's lifecycle calls, saved state, disposables and busy
     * sessions.
     */
    private final BaseFragmentActivity.Support baseSupport = new BaseFragmentActivity.Support(this);
    /**
     * Billing support whose busy indicators are routed to baseSupport. onResume attaches
     * billingListener and the purchase-updated callback to it, and onPause forwards to it.
     */
    private final BaseFragmentActivity.BillingSupport baseSupportCallback = new BaseFragmentActivity.BillingSupport(this) {
        @Override
        public BusySession showBusy() {
            return baseSupport.showBusy();
        }

        @Override
        public BusySession showBusy(long duration, int enterCount) {
            return baseSupport.showBusy(duration, enterCount);
        }
    };
    /**
     * Ordered page data for the visible tabs. A tab's index in this list is also its child index
     * in MainViewFlipper, which holds this same list by reference after setActivity.
     */
    private final List<TabPageData> tabs = new ArrayList<>();
    /**
     * Main-looper handler used to delay hiding the long-press tutorial after its close button is
     * tapped.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setSkipSplash() {
        skipSplash = true;
    }

    /**
     * Needs initBottomBar to have run first, since the bottom bar receives the camera and launcher
     * actions for the add tab here. With quick launch enabled or under low-memory restriction, the
     * bottom bar is hidden, so only the launcher page is reachable by touch.
     */
    private void addLauncherTab(Bundle state) {
        tabs.add(new TabPageData(BottomBarFragment.Tab.Add, LauncherFragment.class, EMPTY_CALLBACK, state));
        if (bottomBarFragment != null) {
            bottomBarFragment.setAddTabActions(true, new CameraTabRunnable(), new LauncherTabRunnable());
            lastTabName = "ymk_launcher";
            if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() || LowMemoryRestriction.isRestricted()) {
                hideBottomBar();
            }
        }
    }

    /**
     * Normal mode builds six tabs in the order Home, Search, Shop, Add, Notifications, Me. That
     * order matches tabForIndex's 0 to 5 mapping and instantiatePage's container choice, and the
     * ADD tab becomes the default. Under low-memory restriction the list holds only the launcher
     * tab, at index 0, and that is the default.
     */
    private void addTabs(Bundle state) {
        if (!LowMemoryRestriction.isRestricted()) {
            tabs.add(new TabPageData(BottomBarFragment.Tab.Home, BcLib.getDiscoverPageClass(), EMPTY_CALLBACK, state));
            tabs.add(new TabPageData(BottomBarFragment.Tab.Search, BcLib.getSearchPageClass(), EMPTY_CALLBACK, state));
            tabs.add(new TabPageData(BottomBarFragment.Tab.Shop, BcLib.getShopPageClass(), EMPTY_CALLBACK, state));
            addLauncherTab(state);
            tabs.add(new TabPageData(BottomBarFragment.Tab.Notifications, BcLib.getNotificationPageClass(), EMPTY_CALLBACK, state));
            tabs.add(new TabPageData(BottomBarFragment.Tab.Me, BcLib.getMePageClass(), EMPTY_CALLBACK, state));
            defaultTabIndex = addTabIndex;

        } else {
            //only need quick launcher for low memory
            tabs.clear();
            addLauncherTab(state);
            defaultTabIndex = 0;
        }
    }

    /**
     * Returns the fragment already stored at the ADD position without creating it, so the result
     * is null until that tab has been displayed or restored.
     */
    @Nullable
    private BaseTabFragment getAddTabPage() {
        return addTabIndex <= tabs.size() ? tabs.get(addTabIndex).getFragment2() : null;
    }

    @Override
    public void onUserInfoChanged(UserInfo info) {
        // Each account info change resyncs the account's country through CountryPickerActivity,
        // using baseSupport as its host.
        CountryPickerActivity.syncAccountCountry(this, baseSupport);
    }

    @Override
    public void addDisposable(@Nonnull Disposable disposable) {
        baseSupport.addDisposable(disposable);
    }

    @Override
    public void removeDisposable(@Nonnull Disposable disposable) {
        baseSupport.removeDisposable(disposable);
    }

    /**
     * The order of steps matters. Other activities are closed before super.onCreate. The
     * quick-launch theme is set before setContentView inflates the layout. initViews builds the
     * tabs before LauncherUnit and the global launcher registration run. Each step is wrapped in a
     * TraceHelper section that is closed right after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TraceHelper.TraceSection traceOnCreate = TraceHelper.begin(TRACE_TAG, "onCreate");
        if (PackageUtils.isForBusiness()) {
            // Business builds run the launcher fullscreen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // Only read here; onResume consumes this flag once and clears it, so the rate-us
            // dialog is not shown again on later resumes.
            displayRateUs = intent.getBooleanExtra("DISPLAY_RATE_US", false);
        }

        TraceHelper.TraceSection traceGlobals = TraceHelper.begin(TRACE_TAG, "Globals.finishAllActivity");
        // Closes the activities registered with Globals and with BaseActivity before this launcher
        // sets itself up.
        Globals.finishAllActivity();
        BaseActivity.finishAllActivities();
        traceGlobals.close();

        applyDefaultTheme = false;

        TraceHelper.TraceSection traceSuperOnCreate = TraceHelper.begin(TRACE_TAG, "super.onCreate");
        super.onCreate(savedInstanceState);
        traceSuperOnCreate.close();

        TraceHelper.TraceSection traceBaseSupport = TraceHelper.begin(TRACE_TAG, "mBaseSupport.onCreate");
        baseSupport.onCreate(savedInstanceState);
        traceBaseSupport.close();

        TraceHelper.TraceSection traceSetTheme = TraceHelper.begin(TRACE_TAG, "setTheme");
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            // Quick launch switches to AppTheme, and this has to happen before setContentView so
            // the inflated views pick up that theme.
            setTheme(R.style.AppTheme);
        }
        traceSetTheme.close();

        TraceHelper.TraceSection traceSetContentView = TraceHelper.begin(TRACE_TAG, "setContentView");
        setContentView(R.layout.activity_ymkbc_main_cl);
        traceSetContentView.close();

        initViews(savedInstanceState);
        new LauncherUnit(this);

        TraceHelper.TraceSection traceCheckOops = TraceHelper.begin(TRACE_TAG, "checkOops");
        // Shows a restart dialog only when RestartService finds a crash message in the launch
        // intent.
        showRestartDialog();
        traceCheckOops.close();

        TraceHelper.TraceSection traceGlobalsActivity = TraceHelper.begin(TRACE_TAG, "Globals.getInstance().setLauncherActivity");
        // Registers this instance as the global launcher activity; onDestroy sets it back to null.
        Globals.getInstance().setLauncherActivity(LauncherActivity.this);
        traceGlobalsActivity.close();

        TraceHelper.TraceSection traceUpgradePromotion = TraceHelper.begin(TRACE_TAG, "UpgradePromotion.promptIfNeeded");
        UpgradePromotion.promptIfNeeded(LauncherActivity.this);
        traceUpgradePromotion.close();

        TraceHelper.TraceSection traceAccountListener = TraceHelper.begin(TRACE_TAG, "AccountManager.addAccountInfoChangeListener");
        // Paired with removeAccountInfoChangeListener in onDestroy, so a destroyed launcher stops
        // receiving account changes.
        AccountManager.addAccountInfoChangeListener(LauncherActivity.this);
        traceAccountListener.close();

        TraceHelper.TraceSection traceEventSession = TraceHelper.begin(TRACE_TAG, "BaseEvent.setupEventSessionId");
        BaseEvent.setupEventSessionId(getIntent());
        traceEventSession.close();

        TraceHelper.TraceSection traceSkinCare = TraceHelper.begin(TRACE_TAG, "SkinCareDaily.addAccountInfoChangeListener");
        SkinCareDaily.addAccountInfoChangeListener();
        traceSkinCare.close();

        TraceHelper.TraceSection traceBrandMode = TraceHelper.begin(TRACE_TAG, "stopBrandModeSession");
        //stop brand mode session
        resetConsultationMode();
        traceBrandMode.close();
        traceOnCreate.close();
    }

    /**
     * Prepares the tab pages or the business launcher, then sets the start of the first page-stay
     * period used by recordTabPageView.
     */
    private void initViews(Bundle savedInstanceState) {
        setLauncherStyle(true);

        if (PackageUtils.isConsumerApp()) {
            // previousTabIndex starts at INVALID in consumer apps, so the first onPageSelected
            // sees it differ from the chosen tab's index and counts that first selection as a tab
            // switch.
            previousTabIndex = MainActivity.TabPage.INVALID.getIndex();
        }

        setupLauncher(savedInstanceState);
        launchTimeMillis = System.currentTimeMillis();

        demoServerNoticeView = (TextView) findViewById(R.id.demo_server_notice);
        // Both notice fields point to the same demo server notice view.
        serverNoticeView = demoServerNoticeView;

        tutorialViewStub = (ViewStub) findViewById(R.id.bc_long_press_tutorial_panel);
        if (PackageUtils.isConsumerApp()) {
            // Consumer apps turn off the arc menu that the base activity offers.
            arcMenuEnabled = false;
        }
    }

    /**
     * Supplies ConstraintLayout params whenever the base class asks for layout params of a given
     * width and height.
     */
    @Override
    protected ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return new ConstraintLayout.LayoutParams(width, height);
    }

    /**
     * The share-intent flag is recorded before initMainPages runs, because initMainPages reads it
     * to open the discovery tab and then clears it.
     */
    private void setupLauncher(@Nullable Bundle savedInstanceState) {
        isShareIntent = ShareUtils.isShareIntent(getIntent());
        if ((PackageUtils.isForBusiness() && !QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled())) {
            setupBusinessLauncher();
        } else {
            initMainPages(savedInstanceState);
        }
        refreshTopBar();
    }

    /**
     * Every view lookup below is null-checked. A layout that lacks an id simply skips that
     * feature, and without the business_launcher container nothing is set up.
     */
    private void setupBusinessLauncher() {
        //init views
        ViewGroup businessLauncher = (ViewGroup) findViewById(R.id.business_launcher);
        if (businessLauncher == null) {
            return;
        }

        //set visibility
        businessLauncher.setVisibility(View.VISIBLE);

        //hidden settings
        View btnHiddenSettings = businessLauncher.findViewById(R.id.btn_hidden_setting);
        if (btnHiddenSettings != null) {
            // Hidden settings gesture. The first ACTION_DOWN opens a 600 ms window, and each later
            // down inside that window adds to tapCount. For example, in a release build five downs
            // inside the window push tapCount to 5 on the fifth, which opens SettingActivity and
            // finishes the launcher. If only three taps land, resetPress zeroes the count and the
            // next tap opens a fresh window.
            btnHiddenSettings.setOnTouchListener(new View.OnTouchListener() {
                // record touch count within 600 ms after the first touch
                private int tapCount;
                private boolean pressed;
                // One tap is enough in debuggable builds; other builds need five.
                private final int requiredTaps = AppContext.isDebuggable() ? 1 : 5;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Only the first down of a window schedules resetPress. Later downs
                            // just count, so the window is measured from the first tap and not
                            // from the latest.
                            if (!pressed) {
                                pressed = true;
                                tapCount = 0;
                                v.postDelayed(this::resetPress, 600);
                            }
                            ++tapCount;
                            break;
                    }

                    if (tapCount >= requiredTaps) {
                        tapCount = 0;
                        //if matched, goto the settings page
                        Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    // Returns true for every event, so the button consumes all touches it
                    // receives.
                    return true;
                }

                private void resetPress() {
                    pressed = false;
                    tapCount = 0;
                }
            });
        }

        // enter ID
        EditText inputBox = (EditText) businessLauncher.findViewById(R.id.input_edit_text);
        if (inputBox != null) {
            inputBox.setOnEditorActionListener(this::onEditorAction);
        }

        //contact us
        TextView contactUs = (TextView) businessLauncher.findViewById(R.id.title_contact);
        if (contactUs != null) {
            // The contact string is formatted with an empty argument and parsed as HTML. Its first
            // link is then replaced: a ClickableSpan and a black ForegroundColorSpan are laid over
            // the same range with the same flags. The resource string must therefore contain at
            // least one link, since urls[0] is read.
            String contactUsString = AppContext.getContext().getString(R.string.business_launcher_contact, "");
            Spanned link = Html.fromHtml(contactUsString);
            SpannableStringBuilder sb = new SpannableStringBuilder(link);
            URLSpan[] urls = sb.getSpans(0, link.length(), URLSpan.class);
            int start = sb.getSpanStart(urls[0]);
            int end = sb.getSpanEnd(urls[0]);
            int flags = sb.getSpanFlags(urls[0]);
            ClickableSpan myClickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    // A click queries the init domain on an io thread, ties the call to this
                    // activity's lifecycle through RxHangUpSingle, and handles the result on the
                    // main thread. On success, openContactUrl reads the contact address from
                    // YMKInitDomainHandler's stored response rather than from the emitted value.
                    // If that response, its business info or its contact URL is missing, or the
                    // query fails, a message dialog is shown instead.
                    addDisposable(Single.fromFuture(YMKNetworkAPI.queryInitDomain())
                            .subscribeOn(Schedulers.io())
                            .compose(RxHangUpSingle.create(ActivityUtils.lifecycleOf(LauncherActivity.this)))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    url -> openContactUrl(url),
                                    error -> onContactDomainError(error)
                            ));
                }

                private void openContactUrl(@Nonnull String url) throws Exception {
                    InitDomainResponse initDomainResponse = YMKInitDomainHandler.getInitDomain();
                    if (initDomainResponse == null || initDomainResponse.getBusinessInfo() == null || TextUtils.isEmpty(initDomainResponse.getBusinessInfo().contactUrl)) {
                        showContactDialog();
                    } else {
                        ActivityHelper.openUrl(LauncherActivity.this, initDomainResponse.getBusinessInfo().contactUrl, true);
                    }
                }

                private void onContactDomainError(@Nonnull Throwable error) throws Exception {
                    showContactDialog();
                }

                private void showContactDialog() {
                    new AlertDialog.Builder(LauncherActivity.this)
                            .applyDefaultStyle()
                            .setMessage(ConsultationModeUnit.getContactMessage())
                            .setPositiveButton(R.string.dialog_Ok, this::onContactDialogOk)
                            .show();
                }

                private void onContactDialogOk(DialogInterface dialog, int which) {

                }
            };

            // The new spans are added before the original URLSpan is removed, so a tap reaches the
            // ClickableSpan and not the URLSpan's default link handling. LinkMovementMethod is
            // what lets the TextView deliver clicks to these spans.
            sb.setSpan(myClickableSpan, start, end, flags);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
            sb.setSpan(foregroundColorSpan, start, end, flags);
            sb.removeSpan(urls[0]);
            contactUs.setText(sb);
            contactUs.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //download
        TextView downloadYmk = (TextView) businessLauncher.findViewById(R.id.title_download_ymk);
        if (downloadYmk != null) {
            // Builds the store link with this package's id as the "id" query, formats it into the
            // download string, and makes the resulting HTML link clickable.
            TextParser urlBuilder = new TextParser(MarketLauncher.STORE_URL);
            urlBuilder.addQuery("id", "com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover");
            String downloadString = AppContext.getContext().getString(R.string.business_launcher_download, Uri.parse(urlBuilder.buildUrl()));
            Spanned downloadSpannable = Html.fromHtml(downloadString);
            downloadYmk.setText(downloadSpannable);
            downloadYmk.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The secret menu appears only when getSecretMenuUrl yields a non-empty URL, as a button
        // labelled "S" that opens it. An empty URL or an error hides it.
        TextView secretMenu = findViewById(R.id.y4b_secret_menu);
        if (secretMenu != null) {
            addDisposable(
                    ConsultationModeUnit.getSecretMenuUrl().observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    s -> updateSecretMenu(secretMenu, s),
                                    e -> hideSecretMenu(secretMenu, e)));
        }
    }

    /**
     * On the DONE action, all whitespace is stripped from the typed id, so " ab 12 " becomes
     * "ab12". An id that is empty after stripping is ignored, yet DONE is still consumed by
     * returning true. Any other action returns false, so the default editor handling proceeds.
     */
    private boolean onEditorAction(TextView inputView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            String id = inputView.getText().toString().replaceAll("\\s+", "");
            if (!TextUtils.isEmpty(id)) {
                startConsultation(id);
            }
            return true;
        }
        return false;
    }

    private void updateSecretMenu(@Nonnull TextView secretMenu, @Nonnull String url) throws Exception {
        if (!StringUtils.isNullOrEmpty(url)) {
            secretMenu.setVisibility(View.VISIBLE);
            secretMenu.setText("S");
            secretMenu.setOnClickListener(v -> openSecretUrl(url, v));

        } else {
            secretMenu.setVisibility(View.GONE);
        }
    }

    private void openSecretUrl(@Nonnull String url, View v) {
        ActivityHelper.openUrl(this, url, "", "", false, "", null, true, 0L);
    }

    private static void hideSecretMenu(@Nonnull TextView secretMenu, @Nonnull Throwable error) throws Exception {
        secretMenu.setVisibility(View.GONE);
    }

    /**
     * Flips between the tab page containers. setActivity must be called before any
     * setDisplayedChild, because it supplies the activity, the FragmentManager and the tabs list.
     * It also copies defaultTabIndex at that moment, so the tabs must already be built.
     */
    public static final class MainViewFlipper extends ViewAnimator {
        private LauncherActivity activity;
        private FragmentManager fragmentManager;
        private List<TabPageData> tabs;
        private int defaultIndex;
        private OnPageChangeListener pageListener;
        private Fragment primaryFragment;
        /**
         * Suppresses the page listener on the very first display, because initMainPages calls
         * onPageSelected itself right after that first setDisplayedChild.
         */
        private boolean firstLayout = true;

        public MainViewFlipper(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setActivity(@Nonnull LauncherActivity activity) {
            this.activity = Preconditions.checkNotNull(activity, "activity can't be null");
            this.fragmentManager = Preconditions.checkNotNull(
                    activity.getSupportFragmentManager(), "FragmentManager can't be null");
            this.tabs = activity.tabs;
            this.defaultIndex = activity.defaultTabIndex;
        }

        public void setOnPageChangeListener(OnPageChangeListener listener) {
            pageListener = listener;
        }

        @Override
        public void setDisplayedChild(int index) {
            if (!AccessChecker.of(activity).pass()) {
                return;
            }
            final int prevIndex = getDisplayedChild();
            final BottomBarFragment.Tab tab = tabForIndex(index);
            index = indexOfTab(tab);
            super.setDisplayedChild(index);
            setPrimaryPage(instantiatePage(index));
            if (index != prevIndex && pageListener != null) {
                if (!firstLayout) {
                    pageListener.onPageSelected(index);
                }
            }
            // Cleared after the first call whether or not the index changed, so every later change
            // reaches the listener.
            firstLayout = false;
        }

        @Nullable
        private static BottomBarFragment.Tab tabForIndex(int index) {
            switch (index) {
                case 0:
                    return BottomBarFragment.Tab.Home;
                case 1:
                    return BottomBarFragment.Tab.Search;
                case 2:
                    return BottomBarFragment.Tab.Shop;
                case 3:
                    return BottomBarFragment.Tab.Add;
                case 4:
                    return BottomBarFragment.Tab.Notifications;
                case 5:
                    return BottomBarFragment.Tab.Me;
            }
            return null;
        }


        /**
         * Linear search that returns the first entry whose tab matches, or defaultIndex when no
         * entry does.
         */
        private int indexOfTab(BottomBarFragment.Tab tab) {
            int index = 0;
            for (final TabPageData pageData : tabs) {
                if (pageData.tab == tab) {
                    return index;
                }
                ++index;
            }
            return defaultIndex;
        }

        /**
         * Returns the existing fragment if there is one. Otherwise it creates the fragment and
         * adds it to the container chosen by position, not by tab, so in low-memory mode the
         * launcher at position 0 goes into the discovery container. commitNowAllowingStateLoss
         * attaches the fragment synchronously, even after state is saved, before setPrimaryPage
         * marks it visible. Positions outside 0 to 5, or a creation or commit failure, yield null
         * after a warning is logged.
         */
        @Nullable
        private Fragment instantiatePage(int index) {
            final TabPageData pageData = tabs.get(index);
            if (pageData.hasFragment()) {
                return pageData.getFragment2();
            }
            final int pageContainerId;
            switch (index) {
                case 0:
                    pageContainerId = R.id.discoveryPageContainer;
                    break;
                case 1:
                    pageContainerId = R.id.searchPageContainer;
                    break;
                case 2:
                    pageContainerId = R.id.shopPageContainer;
                    break;
                case 3:
                    pageContainerId = R.id.addPageContainer;
                    break;
                case 4:
                    pageContainerId = R.id.notificationsPageContainer;
                    break;
                case 5:
                    pageContainerId = R.id.mePageContainer;
                    break;
                default:
                    return null;
            }

            try {
                Fragment fragment = pageData.createFragment();
                fragmentManager.beginTransaction().add(pageContainerId, fragment,
                        makeFragmentTag(pageContainerId, index)).commitNowAllowingStateLoss();
                return fragment;
            } catch (Throwable e) {
                Log.w(TAG, "commitCorrespondingPage exception, containerId: " + pageContainerId + ", index: " + index + " + pageData: " + pageData.tab + ", class: " + pageData.fragmentClass, e);
            }
            return null;
        }

        /**
         * Builds tags such as "MainViewFlipper:<container id>:3" for the page at position 3.
         */
        private static String makeFragmentTag(int viewId, long id) {
            return "MainViewFlipper:" + viewId + ":" + id;
        }

        /**
         * Moves the menu-visible and user-visible flags from the previous primary fragment to the
         * new one. Passing the same fragment again does nothing, and passing null only clears the
         * previous one.
         */
        private void setPrimaryPage(@Nullable Fragment fragment) {
            if (fragment != primaryFragment) {
                if (primaryFragment != null) {
                    primaryFragment.setMenuVisibility(false);
                    primaryFragment.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                primaryFragment = fragment;
            }
        }

        public interface OnPageChangeListener {
            void onPageSelected(int position);
        }
    }

    /**
     * Handed to the bottom bar as the add tab's launcher action. It acts only when the add tab
     * already holds a LauncherFragment: it refreshes the banner and IAP state, sends the launcher
     * analytics event and reports the launcher as shown.
     */
    private class LauncherTabRunnable implements Runnable {
        @Override
        public void run() {
            BaseTabFragment addTabFragment = getAddTabPage();
            if (addTabFragment instanceof LauncherFragment) {
                LauncherFragment fragment = (LauncherFragment) addTabFragment;
                fragment.setBannerRefresh(true);
                fragment.onIapInactive();
                fragment.scheduleIapRefresh();
                new YMKTabLauncherEvent(YMKTabLauncherEvent.Operation.YMK_LAUNCHER).send();
                fragment.sendLauncherShow(false);
            }
        }
    }

    /**
     * The add tab's camera action: it sends the camera analytics event and scrolls an existing
     * LauncherFragment back to the top.
     */
    private class CameraTabRunnable implements Runnable {
        @Override
        public void run() {
            BaseTabFragment addTabFragment = getAddTabPage();
            if (addTabFragment instanceof LauncherFragment) {
                new YMKTabLauncherEvent(YMKTabLauncherEvent.Operation.YMK_CAMERA).send();
                ((LauncherFragment) addTabFragment).scrollToTop(false);
            }
        }
    }

    /**
     * One tab's data: its bottom-bar tab, its fragment class (which must extend BaseTabFragment,
     * or construction throws), its selection callback, and its fragment. The fragment is restored
     * from saved state under the class name, the same key onSaveInstanceState writes, or created
     * lazily later. It is a non-static inner class because restoring needs the activity's
     * FragmentManager.
     */
    private class TabPageData {
        final BottomBarFragment.Tab tab;
        final Class<?> fragmentClass;
        final Action callback;
        @Nullable
        BaseTabFragment fragment;

        TabPageData(BottomBarFragment.Tab tab, Class<?> fragmentClass, Action callback, @Nullable Bundle state) {
            if (!BaseTabFragment.class.isAssignableFrom(fragmentClass)) {
                throw new RuntimeException();
            }
            this.tab = tab;
            this.fragmentClass = fragmentClass;
            this.callback = callback;
            if (state != null) {
                try {
                    fragment = (BaseTabFragment) getSupportFragmentManager()
                            .getFragment(state, fragmentClass.getName());
                } catch (IllegalStateException e) {
                    fragment = null;
                }
            }
        }

        BaseTabFragment getFragment2() {
            return fragment;
        }

        @Nullable
        BaseTabFragment createFragment() {
            if (fragment != null) {
                return fragment;
            }
            try {
                fragment = (BaseTabFragment) fragmentClass.newInstance();
            } catch (Throwable e) {
                Log.e(TAG, "createFragmentInstance", e);
                fragment = null;
            }
            return fragment;
        }

        boolean hasFragment() {
            return fragment != null;
        }
    }

    /**
     * Callback run when its tab becomes selected; every tab built here uses EMPTY_CALLBACK.
     */
    private interface Action {
        void perform();
    }

    /**
     * Order matters here. The bottom bar comes before addTabs, which hands it actions, and the
     * tabs come before setupMainViewFlipper, which copies the default index. The first tab is
     * discovery for a share intent, the saved index after recreation, and otherwise the TabPage
     * intent extra or the default tab. The first display is followed by an explicit
     * onPageSelected, because the flipper does not notify its listener on its first call.
     */
    private void initMainPages(Bundle savedInstanceState) {
        initBottomBar();

        tabs.clear();
        addTabs(savedInstanceState);

        setupMainViewFlipper();

        if (isShareIntent) {
            currentTabIndex = MainActivity.TabPage.DISCOVERY.getIndex();
            isShareIntent = false;
        } else if (savedInstanceState != null) {
            currentTabIndex = savedInstanceState.getInt(CUR_TAB_IDX,
                    MainActivity.TabPage.INVALID.getIndex());
        } else {
            currentTabIndex = MainActivity.TabPage.INVALID.getIndex();
        }

        if (currentTabIndex == MainActivity.TabPage.INVALID.getIndex()) {
            MainActivity.TabPage tabPage = (MainActivity.TabPage) getIntent().getSerializableExtra("TabPage");
            if (tabPage != null) {
                currentTabIndex = tabPage.getIndex();
            } else {
                currentTabIndex = defaultTabIndex;
            }
        }

        // Only a discovery fragment restored from saved state exists at this point. A freshly
        // created one is picked up as currentListPage later, inside onPageSelected.
        if (currentTabIndex == MainActivity.TabPage.DISCOVERY.getIndex()) {
            Fragment page = tabs.get(currentTabIndex).getFragment2();
            if (page instanceof ListPageFragment) {
                currentListPage = ((ListPageFragment) page);
            }
        }

        mainViewFlipper.setDisplayedChild(currentTabIndex);
        pageChangeListener.onPageSelected(currentTabIndex);

        loadAccountData();

        // take(1) inflates the extra layout only on the first activity emission. A ViewStub leaves
        // the hierarchy once inflated, so a second lookup and inflate would find nothing. Errors
        // are ignored through the empty consumer.
        addDisposable(observeActivity()
                .take(1L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object activity) throws Exception {
                        onActivityReady((Activity) activity);
                    }

                    public void onActivityReady(@Nonnull Activity activity) throws Exception {
                        ((ViewStub) findViewById(R.id.ymkbcExtraLayout)).inflate();
                        LauncherActivity.this.initExtraLayout((Bundle) null);
                    }
                }, Functions.emptyConsumer())
        );
    }

    /**
     * Closes the current page-stay period, but only when previousTabIndex is a valid position. The
     * duration runs from launchTimeMillis, so launchTimeMillis 10000 and a current time of 25000
     * give 15000 ms. For the discovery page it reads the stall counters and show time, and zeroes
     * the expected and total stalls so the next period counts from zero. The bottom bar's
     * native-ads flag is read and reset the same way, and the period restarts at the end.
     */
    private void recordTabPageView() {
        if (previousTabIndex < 0 || previousTabIndex >= tabs.size()) {
            return;
        }

        final long duration = System.currentTimeMillis() - launchTimeMillis;

        long remainingStalls = 0;
        long expectedStalls = 0;
        long totalStalls = 0;
        long discoveryPageShowTime = 0;

        final Fragment tabFragment = tabs.get(previousTabIndex).getFragment2();
        final String tabName;
        if (previousTabIndex == MainActivity.TabPage.DISCOVERY.getIndex() &&
                BcLib.getDiscoverPageClass().isInstance(tabFragment)) {
            tabName = "DiscoverPage";
            final DiscoverFragment discoverPage = (DiscoverFragment) tabFragment;
            remainingStalls = discoverPage.getRemainingStalls();
            expectedStalls = discoverPage.expectedStalls;
            totalStalls = discoverPage.totalStalls;
            discoveryPageShowTime = discoverPage.getShowTime();
            discoverPage.expectedStalls = 0L;
            discoverPage.totalStalls = 0L;
        } else {
            tabName = null;
        }

        boolean nativeAdsEnabled = false;
        if (bottomBarFragment != null) {
            nativeAdsEnabled = bottomBarFragment.nativeAdsEnabled;
            bottomBarFragment.nativeAdsEnabled = false;
        }

        if (tabName != null) {
            new PageStayEvent(
                    tabName,
                    duration,
                    remainingStalls, expectedStalls, totalStalls,
                    nativeAdsEnabled,
                    discoveryPageShowTime
            );
        }

        launchTimeMillis = System.currentTimeMillis();
    }

    /**
     * Sets the current page source to the discover page only while the discovery tab is current.
     */
    private void setDiscoverPageName() {
        if (currentTabIndex == MainActivity.TabPage.DISCOVERY.getIndex()) {
            BcPageSource.currentPage = "bc_discover";
        }
    }

    /**
     * Handles three analytics events. "leave" ignores currentTab: it classifies lastTabFragment,
     * reports the time from tabEnterTimeMillis to now, stores that tab's name in lastTabName and
     * restarts the enter time. "show" reports currentTab and ignores null. "click" is skipped
     * until some tab has been recorded as lastTabFragment, so the first selection produces no
     * click. Any fragment matching none of the five page classes counts as "ymk_launcher".
     */
    private void logTabEvent(@Nullable BaseTabFragment currentTab, @Nonnull String event) {
        if ("leave".equals(event)) {
            if (lastTabFragment != null) {
                Long tabLeaveMillis = System.currentTimeMillis();
                if (BcLib.getDiscoverPageClass().isInstance(lastTabFragment)) {
                    new TabPageEvent("home", tabEnterTimeMillis, tabLeaveMillis);
                    lastTabName = "home";
                } else if (BcLib.getSearchPageClass().isInstance(lastTabFragment)) {
                    new TabPageEvent("search", tabEnterTimeMillis, tabLeaveMillis);
                    lastTabName = "search";
                } else if (BcLib.getShopPageClass().isInstance(lastTabFragment)) {
                    new TabPageEvent("shop", tabEnterTimeMillis, tabLeaveMillis);
                    lastTabName = "shop";
                } else if (BcLib.getNotificationPageClass().isInstance(lastTabFragment)) {
                    new TabPageEvent("notifications", tabEnterTimeMillis, tabLeaveMillis);
                    lastTabName = "notifications";
                } else if (BcLib.getMePageClass().isInstance(lastTabFragment)) {
                    new TabPageEvent("me", tabEnterTimeMillis, tabLeaveMillis);
                    lastTabName = "me";

                } else {
                    new TabPageEvent("ymk_launcher", tabEnterTimeMillis, tabLeaveMillis);
                    lastTabName = "ymk_launcher";
                }
                tabEnterTimeMillis = System.currentTimeMillis();
            }
        } else if ("show".equals(event)) {
            if (currentTab == null) {
                return;
            }

            if (BcLib.getDiscoverPageClass().isInstance(currentTab)) {
                new TabPageEvent("home");
            } else if (BcLib.getSearchPageClass().isInstance(currentTab)) {
                new TabPageEvent("search");
            } else if (BcLib.getShopPageClass().isInstance(currentTab)) {
                new TabPageEvent("shop");
            } else if (BcLib.getNotificationPageClass().isInstance(currentTab)) {
                new TabPageEvent("notifications");
            } else if (BcLib.getMePageClass().isInstance(currentTab)) {
                new TabPageEvent("me");

            } else {
                new TabPageEvent("ymk_launcher");
            }
        } else if ("click".equals(event)) {
            if (lastTabFragment == null) {
                return;
            }
            if (BcLib.getDiscoverPageClass().isInstance(currentTab)) {
                new TabClickEvent("home", lastTabName);
                // Only the home and search clicks set the launch source to in_app.
                BcLaunchSource.source = "in_app";
            } else if (BcLib.getSearchPageClass().isInstance(currentTab)) {
                new TabClickEvent("search", lastTabName);
                BcLaunchSource.source = "in_app";
            } else if (BcLib.getShopPageClass().isInstance(currentTab)) {
                new TabClickEvent("shop", lastTabName);
            } else if (BcLib.getNotificationPageClass().isInstance(currentTab)) {
                new TabClickEvent("notifications", lastTabName);
            } else if (BcLib.getMePageClass().isInstance(currentTab)) {
                new TabClickEvent("me", lastTabName);
            } else {
                new TabClickEvent("ymk_launcher", lastTabName);
            }
        }
    }

    private boolean isShareIntent;
    /**
     * Index of the selected tab. Callers set it before calling setDisplayedChild, because
     * onPageSelected compares it with previousTabIndex to detect a switch. onSaveInstanceState
     * stores it.
     */
    private int currentTabIndex;
    private long launchTimeMillis;
    /**
     * Start of the current tab period for "leave" events. It is reset in runDeferredSetup on each
     * resume and after each leave.
     */
    private long tabEnterTimeMillis;
    /**
     * Fragment current at the last detected tab switch; the "leave" and "click" events read it.
     */
    private BaseTabFragment lastTabFragment;

    /**
     * Called by MainViewFlipper on index changes after its first display, and called directly by
     * initMainPages. The tutorial view is inflated from its stub only once and reused afterwards,
     * since a stub can inflate only one time.
     */
    private final MainViewFlipper.OnPageChangeListener pageChangeListener = new MainViewFlipper.OnPageChangeListener() {
        private View tutorialView;
        // Closing turns the tutorial off for later visits, shows the pressed and selected state,
        // and hides the view 800 ms later.
        private final View.OnClickListener closeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BcLib.setShowLongPressTutorial(false);
                tutorialView.setSelected(true);
                tutorialView.setPressed(true);
                mainHandler.postDelayed(hideRunnable, 800);
            }
        };
        private final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                tutorialView.setVisibility(View.GONE);
            }
        };

        @Override
        public void onPageSelected(int position) {
            final boolean shouldShowTutorial =
                    BcLib.shouldShowLongPressTutorial() && position == MainActivity.TabPage.DISCOVERY.getIndex();
            if (shouldShowTutorial && tutorialViewStub != null) {
                if (tutorialView == null) {
                    tutorialView = tutorialViewStub.inflate();
                }
                tutorialView.setVisibility(View.VISIBLE);
                tutorialView.findViewById(R.id.bc_long_press_tutorial_close)
                        .setOnClickListener(closeClickListener);
            }
            // BC tabs analytics
            boolean tabSwitched = false;

            if (previousTabIndex != currentTabIndex) {
                if (previousTabIndex == MainActivity.TabPage.DISCOVERY.getIndex()) {
                    final BaseTabFragment fragment = tabs.get(previousTabIndex).getFragment2();
                    if (BcLib.getDiscoverPageClass().isInstance(fragment)) {
                        final DiscoverFragment discoveryPage = (DiscoverFragment) fragment;
                        discoveryPage.onLeaveTab();
                    }
                }
                recordTabPageView();
                previousTabIndex = currentTabIndex;
                tabSwitched = true;
            }

            setTopBarVisible(position != MainActivity.TabPage.ADD.getIndex());

            onTabPageChanged(position);

            // page switch
            if (position >= 0 && position < tabs.size()) {
                for (int i = 0; i < tabs.size(); ++i) {
                    final TabPageData pageData = tabs.get(i);
                    if (pageData == null) {
                        continue;
                    }
                    if (position == i) {
                        final BottomBarFragment bottomBar = getBottomBarFragment();
                        if (bottomBar != null) {
                            bottomBar.selectTab(pageData.tab, true);
                            bottomBar.refresh();
                        }
                        if (pageData.callback != null) {
                            pageData.callback.perform();
                        }
                        if (pageData.getFragment2() instanceof ListPageFragment) {
                            currentListPage = ((ListPageFragment) pageData.getFragment2());
                        }
                        if (pageData.getFragment2() != null) {
                            pageData.getFragment2().onTabSelected(position);
                        }
                        // update analytics
                        logTabEvent(pageData.getFragment2(), "show");
                        // The "click" event runs before "leave", so it reports the lastTabName
                        // stored by an earlier leave (from onPause or from the previous switch),
                        // and not the tab just left. After both events the current fragment
                        // becomes lastTabFragment.
                        if (tabSwitched) {
                            logTabEvent(pageData.getFragment2(), "click");
                            logTabEvent(lastTabFragment, "leave");
                            lastTabFragment = pageData.getFragment2();
                        }
                        setDiscoverPageName();
                    } else {
                        if (pageData.hasFragment() && pageData.getFragment2() != null) {
                            pageData.getFragment2().onTabUnselected();
                        }
                    }
                }
            }
        }
    };
    private BillingHelper.Listener billingListener = new BillingHelper.Listener() {
    };
    /**
     * Returns false without switching while the flipper is disabled. Otherwise it selects the
     * first tab whose enum matches, setting currentTabIndex before the flipper call so
     * onPageSelected sees the switch. It returns true even when no tab matches.
     */
    private final BottomBarFragment.OnTabSelectedListener tabSelectListener = new BottomBarFragment.OnTabSelectedListener() {
        @Override
        public boolean onTabSelected(BottomBarFragment.Tab tab) {
            if (!mainViewFlipper.isEnabled()) {
                return false;
            }

            for (int i = 0; i < tabs.size(); ++i) {
                if (tabs.get(i).tab == tab) {
                    currentTabIndex = i;
                    mainViewFlipper.setDisplayedChild(i);
                    break;
                }
            }
            return true;
        }
    };

    /**
     * Does nothing without a network. With one, it refreshes the top bar and fetches the account
     * token off the main thread on PromisedTask.EXECUTOR.
     */
    private void loadAccountData() {
        if (!NetworkState.isAvailable()) {
            return;
        }
        refreshTopBar();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return AccountManager.getAccountToken();
            }
        }.executeOnExecutor(PromisedTask.EXECUTOR);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls see this one: the event session
        // below, handleBrandIntent in onResume, and the share handling in runDeferredSetup.
        setIntent(intent);

        // MeTabFragment listing mode
        final MeTabItem.MeListMode listMode = (MeTabItem.MeListMode) intent.getSerializableExtra("ListMode");
        // A ListMode extra is forwarded to the Me tab in a Bundle under the same key.
        if (listMode != null) {
            final Bundle state = new Bundle();
            state.putSerializable("ListMode", listMode);
            setMeTabListMode(state);
        }

        final MainActivity.TabPage tabPage = (MainActivity.TabPage) intent.getSerializableExtra("TabPage");
        // Switches only when the requested tab differs from the current one and the flipper
        // exists; the business launcher has no flipper.
        if (tabPage != null && tabPage.getIndex() != currentTabIndex) {
            // Update the current tab
            if (mainViewFlipper != null) {
                currentTabIndex = tabPage.getIndex();
                mainViewFlipper.setDisplayedChild(currentTabIndex);
            }
        }
        BaseEvent.setupEventSessionId(getIntent());
        resetConsultationMode();
    }

    /**
     * Releases the leave-ad dialog, unregisters the account listener, clears the global launcher
     * reference and the bottom-bar listener, then closes the final page-stay period before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (leaveAdDialog != null) {
            leaveAdDialog.release();
        }
        AccountManager.removeAccountInfoChangeListener(LauncherActivity.this);
        baseSupport.onDestroy();
        Globals.getInstance().setLauncherActivity(null);
        releaseBottomBar();

        releaseResources();

        BcLaunchSource.source = "in_app";
        recordTabPageView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        baseSupport.onPause();
        baseSupportCallback.onPause();
        // Ends the current tab period whenever the launcher pauses, so the time spent away is not
        // counted toward the tab.
        logTabEvent(lastTabFragment, "leave");
        // last tab fragment == null check in the logTabEvent
        super.onPause();
    }

    /**
     * baseSupport resumes before super.onResume. The deferred setup is posted to run later on the
     * main thread. The billing listener and purchase callback are attached again on every resume.
     * Brand intents are checked on each resume because onNewIntent may have replaced the intent.
     */
    @Override
    protected void onResume() {
        TraceHelper.TraceSection traceOnResume = TraceHelper.begin(TRACE_TAG, "onResume");
        Log.d(TAG_BACK_SLOW, "Enter launcher onResume, timestamp: " + System.currentTimeMillis());

        TraceHelper.TraceSection traceBaseSupport = TraceHelper.begin(TRACE_TAG, "mBaseSupport.onResume");
        baseSupport.onResume();
        traceBaseSupport.close();

        TraceHelper.TraceSection traceSuperOnResume = TraceHelper.begin(TRACE_TAG, "super.onResume");
        super.onResume();
        traceSuperOnResume.close();
        postDeferredSetup();

        TraceHelper.TraceSection traceTabEvent = TraceHelper.begin(TRACE_TAG, "new YMKTabLauncherEvent(YMKTabLauncherEvent.Operation.YMK_LAUNCHER_SHOW).send()");
        new YMKTabLauncherEvent(YMKTabLauncherEvent.Operation.YMK_LAUNCHER_SHOW).send();
        traceTabEvent.close();

        TraceHelper.TraceSection traceEnterConsultation = TraceHelper.begin(TRACE_TAG, "enterConsultationMode");
        this.handleBrandIntent();
        traceEnterConsultation.close();

        TraceHelper.TraceSection traceFirebase = TraceHelper.begin(TRACE_TAG, "FirebaseUtils.fetchConfig");
        FirebaseUtils.fetchConfig(AppContext.getApplication(), R.xml.remote_config_defaults);
        traceFirebase.close();

        baseSupportCallback.setBillingListener(billingListener);

        baseSupportCallback.setOnPurchaseUpdated(this::scheduleDialogCleanup);

        if (displayRateUs) {
            // The flag is cleared before the dialog is shown, so the prompt appears once per
            // launch intent.
            displayRateUs = false;
            showRateUsDialog();
        }
        traceOnResume.close();
    }

    private void scheduleDialogCleanup() {
        // The purchase callback only posts the cleanup, so cleanupDialogs runs later through
        // AppContext.post rather than inside the billing callback.
        AppContext.post(this::cleanupDialogs);
    }

    private void showRateUsDialog() {
        // Besides showing the dialog, marks rate-us as shown, resets its counter to zero and
        // stores the current time in preferences.
        RateUsDialog rateUsDialog = new RateUsDialog(this, true);
        rateUsDialog.show();
        PreferenceHelper.setRateUsShown();
        PreferenceHelper.setRateUsCount(0);
        PreferenceHelper.updateRateUsTime();
    }

    private void cleanupDialogs() {
        // Does nothing while IAPInfo reports a subscription. Otherwise it refreshes the launcher
        // page and drops the leave-ad dialog. The dismiss listener is cleared first because that
        // listener would construct a replacement LeaveAdDialog.
        if (IAPInfo.getInstance().isSubscribed()) {
            return;
        }
        BaseTabFragment addTabFragment = getAddTabPage();
        if (addTabFragment instanceof LauncherFragment) {
            ((LauncherFragment) addTabFragment).onRefreshRequested();
        }

        if (leaveAdDialog != null) {
            leaveAdDialog.setOnDismissListener(null);
            leaveAdDialog.release();
            leaveAdDialog = null;
        }
    }

    /**
     * Stops the brand mode session only when quick launch is enabled.
     */
    private static void resetConsultationMode() {
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            //stop brand mode session
            ConsultationModeUnit.stopBrandModeSession();
        }
    }

    /**
     * Anchors the deferred setup to the flipper in consumer apps and to the business launcher
     * container otherwise, so it runs after that view's queued work. AccessChecker.wrap guards the
     * runnable with this activity's access check. If the anchor view is absent, the setup does not
     * run at all.
     */
    private void postDeferredSetup() {
        View dependencyView;
        if (PackageUtils.isConsumerApp()) {
            dependencyView = mainViewFlipper;
        } else {
            dependencyView = findViewById(R.id.business_launcher);
        }
        if (dependencyView != null) {
            dependencyView.post(AccessChecker.wrap(AccessChecker.of(this), (Runnable) this::runDeferredSetup));
        }
    }

    private void runDeferredSetup() {
        // Share handling from the intent runs whether or not the connectivity check succeeds,
        // because both callbacks do the same thing.
        ConnectivityHelper.checkAndRun(this, this::shareFromIntent, this::onShareFallback);
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            findViewById(R.id.bc_status_bar_padding).setVisibility(View.GONE);
        }

        setDiscoverPageName();
        // Restarts the tab period on every resume, so the next "leave" event measures from this
        // resume.
        tabEnterTimeMillis = System.currentTimeMillis();

        refreshTopBar();
    }

    private void shareFromIntent() {
        ShareUtils.handleShareIntent(LauncherActivity.this, getIntent());
    }

    private void onShareFallback() {
        ShareUtils.handleShareIntent(LauncherActivity.this, getIntent());
    }

    @Override
    protected void onPostResume() {
        TraceHelper.TraceSection traceOnPostResume = TraceHelper.begin(TRACE_TAG, "onPostResume");
        super.onPostResume();
        traceOnPostResume.close();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        TraceHelper.TraceSection traceFocus = TraceHelper.begin(TRACE_TAG, "onWindowFocusChanged=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        traceFocus.close();
        TraceHelper.flush();
        baseSupport.onWindowFocusChanged(hasFocus);
    }

    @Override
    public Observable<Activity> observeActivity() {
        return baseSupport.activityObservable();
    }

    /**
     * Saves only fragments that are currently added, because FragmentManager.putFragment rejects
     * fragments that are not attached. The key is the class name, which TabPageData reads back on
     * restore. The displayed index is saved so initMainPages can reopen the same tab.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        for (final TabPageData pageData : tabs) {
            if (pageData.hasFragment() &&
                    Checks.checkNotNull(pageData.fragment).isAdded()) {
                getSupportFragmentManager().putFragment(
                        outState, pageData.fragmentClass.getName(), pageData.fragment);
            }
        }
        if (mainViewFlipper != null) {
            currentTabIndex = mainViewFlipper.getDisplayedChild();
            outState.putInt(CUR_TAB_IDX, currentTabIndex);
        }
        baseSupport.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart() {
        TraceHelper.TraceSection traceOnStart = TraceHelper.begin(TRACE_TAG, "onStart");
        TraceHelper.TraceSection traceSuperOnStart = TraceHelper.begin(TRACE_TAG, "super.onStart");
        super.onStart();
        traceSuperOnStart.close();

        TraceHelper.TraceSection traceNotifications = TraceHelper.begin(TRACE_TAG, "updateLocalNotifications");
        // Asks the local notification service to refresh its scheduled notifications each time the
        // launcher starts.
        scheduleLocalNotifications();
        traceNotifications.close();

        ConsultationModeUnit.onLauncherStart(this);

        traceOnStart.close();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling before scheduling leaves at most one pending promote job from this launcher.
        DauPromoteUnit.cancel();
        DauPromoteUnit.schedule(TAG);

        RuleNotificationCenter.setLastLaunchTime(System.currentTimeMillis());

    }

    /**
     * Results are matched by request code. Two codes run handleShareResult and parse the returned
     * Post JSON from the data intent, and one clears pendingRateUs for a particular result code.
     * Whatever the code, the result is then forwarded to the displayed tab's fragment if that
     * fragment has been created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 48165:
                if (resultCode == Activity.RESULT_OK) {
                    handleShareResult(this, data);
                    if (data != null) {
                        Log.d("SearchPost result: ", Model.fromJson(Post.class, data.getStringExtra("Post")));
                    }
                }
                break;
            case 48144:
                if (pendingRateUs && (48256 == resultCode)) {
                    pendingRateUs = false;
                }
                break;
            case 48157:
                if (resultCode == 48256) {
                    handleShareResult(this, data);
                    if (data != null) {
                        BCTileImage.setPendingPost(Model.fromJson(Post.class, data.getStringExtra("ShareInPost")));
                    }
                }
                break;

        }
        if (mainViewFlipper != null) {
            final int tabIndex = mainViewFlipper.getDisplayedChild();
            if (tabIndex >= 0 && tabIndex < tabs.size()) {
                final TabPageData pageData = tabs.get(tabIndex);
                if (pageData.hasFragment()) {
                    Checks.checkNotNull(pageData.getFragment2())
                            .onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Null in business mode, where initBottomBar is not called, when the layout has no bottom bar,
     * and after releaseBottomBar, so callers null-check it.
     */
    private BottomBarFragment bottomBarFragment;

    private ViewStub tutorialViewStub;

    private BottomBarFragment getBottomBarFragment() {
        return bottomBarFragment;
    }

    /**
     * The shadow is shown only when the bottom-bar fragment exists. The tab listener attached here
     * is detached in releaseBottomBar.
     */
    private void initBottomBar() {
        bottomBarFragment = (BottomBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_bottombar_panel);
        if (bottomBarFragment != null) {
            bottomBarFragment.setOnTabSelectedListener(tabSelectListener);
        }
        final View shadow = findViewById(R.id.fragment_bottombar_shadow);
        if (shadow != null) {
            shadow.setVisibility(bottomBarFragment != null ? View.VISIBLE : View.GONE);
        }
    }

    private void releaseBottomBar() {
        if (bottomBarFragment != null) {
            bottomBarFragment.setOnTabSelectedListener(null);
            bottomBarFragment = null;
        }
    }

    private static final String CUR_TAB_IDX = "CurTabIdx";
    /**
     * Starts at the discovery index; addTabs overwrites it before the flipper copies it.
     */
    private int defaultTabIndex = MainActivity.TabPage.DISCOVERY.getIndex();

    @Nullable
    private MainViewFlipper mainViewFlipper;
    /**
     * Requires the layout's mainViewFlipper view to be a MainViewFlipper, and must run after
     * addTabs, because setActivity copies defaultTabIndex.
     */
    private void setupMainViewFlipper() {
        mainViewFlipper = (MainViewFlipper) findViewById(R.id.mainViewFlipper);
        mainViewFlipper.setActivity(this);
        mainViewFlipper.setOnPageChangeListener(pageChangeListener);
    }
    /**
     * Field initializers run in order, so this takes defaultTabIndex's initial discovery index.
     * Consumer apps then reset it to INVALID in initViews.
     */
    private int previousTabIndex = defaultTabIndex;

    /**
     * No-op action; every tab here uses it, so pageData.callback.perform has no effect.
     */
    private final Action EMPTY_CALLBACK = new Action() {
        @Override
        public void perform() {
        }
    };
    private boolean pendingRateUs;
    private boolean displayRateUs;

    /**
     * Returns the displayed tab's fragment. It is null without a flipper, for an out-of-range
     * index, or when that tab's fragment has not been created.
     */
    @Override
    public BaseTabFragment getCurrentPage() {
        if (mainViewFlipper != null) {
            final int index = mainViewFlipper.getDisplayedChild();
            if (index >= 0 && index < tabs.size()) {
                return tabs.get(index).getFragment2();
            }
        }
        return null;
    }

    @Override
    public boolean isTaskRoot() {
        return baseSupport.isTaskRoot();
    }

    @Override
    public ClickDebouncer getLifecycleHelper() {
        return baseSupport.getLifecycleHelper();
    }

    /**
     * A back press on the launcher tab is logged first. It is then consumed by the leave-ad dialog
     * when shouldShowLeaveAd allows it, and otherwise handled by the base class.
     */
    @Override
    protected boolean handleBackPress() {
        if (mainViewFlipper != null && mainViewFlipper.getDisplayedChild() == addTabIndex) {
            new YMKLauncherEvent.Builder(YMKLauncherEvent.TileType.BACK, YMKLauncherEvent.Operation.CLICK).send();
        }

        if (shouldShowLeaveAd()) {
            showLeaveAdDialog();
            return true;
        } else {
            return super.handleBackPress();
        }
    }

    public boolean isLauncherPageShowing() {
        return getCurrentPage() instanceof LauncherFragment;
    }

    /**
     * Job id 1001 identifies the LocalNotificationServices work. Any failure is reported through
     * Log.reportException instead of reaching onStart.
     */
    private void scheduleLocalNotifications() {
        try {
            JobIntentService.enqueueWork(
                    getApplicationContext(),
                    LocalNotificationServices.class,
                    1001,
                    new Intent("com.cyberlink.beautycircle.service.notification.REQUEST").setClass(getApplicationContext(), LocalNotificationServices.class)
            );
        } catch (Throwable e) {
            Log.reportException(TAG, e);
        }
    }

    private void showRestartDialog() {
        final CharSequence crashErrorMessage = RestartService.getCrashMessage(getIntent());
        if (crashErrorMessage != null) {
            new android.app.AlertDialog.Builder(this)
                    .setTitle(R.string.app_restarted)
                    .setMessage(crashErrorMessage)
                    .setPositiveButton(R.string.dialog_Ok, null)
                    .show();
        }
    }
    /**
     * Built by constructLeaveAdDialog after a preload, by showLeaveAdDialog on demand, or by the
     * dismiss listener as a fresh replacement. It is released in cleanupDialogs and onDestroy.
     */
    LeaveAdDialog leaveAdDialog;

    /**
     * Once AdController finishes preloading, the dialog is constructed ahead of time on the main
     * thread.
     */
    public void preloadLeaveAd() {
        AdController.preload(new Runnable() {
            @Override
            public void run() {
                constructLeaveAdDialog();
            }
        });
    }
    /**
     * All five conditions must hold: the leave ad unit is ready, this is the task root, low memory
     * does not restrict it, no connectivity check is running, and the current page does not block
     * it.
     */
    private boolean shouldShowLeaveAd() {
        return AdController.isAdReady(AdInfoHelper.getInstance().leaveAdUnitId) &&
                isTaskRoot() &&
                !LowMemoryRestriction.isLeaveAdRestricted() &&
                !ConnectivityHelper.isChecking() &&
                !isCurrentPageBlocking();
    }

    /**
     * Only pages implementing AdBlockingPage can block the leave ad; any other page never does.
     */
    private boolean isCurrentPageBlocking() {
        if (getCurrentPage() instanceof AdBlockingPage) {
            return ((AdBlockingPage) getCurrentPage()).isBlockingLeaveAd();
        }

        return false;
    }

    /**
     * Reuses a preloaded dialog or creates one. The dismiss listener detaches itself and puts a
     * new LeaveAdDialog in the field, so a dialog that has been shown is never shown a second
     * time. The popup event is sent before show.
     */
    private void showLeaveAdDialog() {
        if (leaveAdDialog == null) {
            leaveAdDialog = new LeaveAdDialog(this);
        }
        leaveAdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (LauncherActivity.this.leaveAdDialog != null) {
                    LauncherActivity.this.leaveAdDialog.setOnDismissListener(null);
                }
                leaveAdDialog = new LeaveAdDialog(LauncherActivity.this);
            }
        });
        YMKAdPopupEvent.send(YMKAdPopupEvent.Page.LAUNCHER);
        leaveAdDialog.show();
    }

    /**
     * Runs on the main thread and constructs the dialog only if the ad could be shown now and none
     * exists yet.
     */
    private void constructLeaveAdDialog() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TraceHelper.TraceSection traceRunnable = TraceHelper.begin(TRACE_TAG, " - onPreloadLeaveAd - Runnable.run");
                if (shouldShowLeaveAd() && leaveAdDialog == null) {
                    TraceHelper.TraceSection traceConstruct = TraceHelper.begin(TRACE_TAG, " - onPreloadLeaveAd - construct LeaveAdPresentDialog");
                    leaveAdDialog = new LeaveAdDialog(LauncherActivity.this);
                    traceConstruct.close();
                }
                traceRunnable.close();
            }
        };

        Globals.runOnMainThread(runnable);
    }

    /**
     * Acts only when the intent carries BrandId. Consumer apps show a non-cancelable migration
     * dialog and stop there. Other builds stop with an update dialog when requiredAppVer is given,
     * both versions parse, and the comparator ranks the current version below the required one.
     * Any dialog shown here ends the method before the consultation is started.
     */
    private void handleBrandIntent() {
        final Intent intent = getIntent();
        if (intent == null || !intent.hasExtra("BrandId")) {
            return;
        }

        AlertDialog appVersionConfirmDialog = null;
        if (PackageUtils.isConsumerApp()) {
            appVersionConfirmDialog = new AlertDialog.Builder(this)
                    .applyDefaultStyle()
                    .setNegativeButton(R.string.confirm_leave, this::onExitConfirm)
                    .setPositiveButton(R.string.common_download_now, this::onDownloadNowClick)
                    .setMessage(R.string.migration_dialog_message_after_launcher)
                    .setCancelable(false)
                    .show();
        } else if (intent.hasExtra("requiredAppVer")) {
            VersionUtils.Version requiredAppVer = VersionUtils.parse(intent.getStringExtra("requiredAppVer"));
            VersionUtils.Version currentAppVer = VersionUtils.parse(AppVersionInfo.getVersionName());
            if (currentAppVer != VersionUtils.Version.INVALID && requiredAppVer != VersionUtils.Version.INVALID) {
                if (VersionUtils.COMPARATOR.compare(currentAppVer, requiredAppVer) < 0) {
                    appVersionConfirmDialog = new AlertDialog.Builder(this)
                            .applyDefaultStyle()
                            .setNegativeButton(R.string.confirm_leave, LauncherActivity::onRequiredAppConfirm)
                            .setPositiveButton(R.string.dialog_update_btn, this::onUpdateClick)
                            .setMessage(R.string.Message_Dialog_required_app_ver)
                            .setCancelable(false)
                            .show();

                }
            }
        }
        if (appVersionConfirmDialog != null) {
            return;
        }

        final Runnable logicFlow = new Runnable() {
            @Override
            public void run() {
                // Checks that the activity is still alive because this may run later, after the
                // brand status request returns.
                if (!ActivityUtils.isAlive(LauncherActivity.this)) {
                    return;
                }

                final String id = intent.getStringExtra("BrandId");
                final String server = intent.getStringExtra("Server");
                final boolean debugging = intent.hasExtra("Activate")
                        ? intent.getBooleanExtra("Activate", false)
                        : false;
                // The extras are removed once read, so a later onResume with the same intent does
                // not enter consultation mode again.
                intent.removeExtra("BrandId");
                intent.removeExtra("Server");
                intent.removeExtra("Activate");
                // The Server extra's name selects the server, which sets both the analytics flag
                // and the test-bed network flag in the config.
                ConsultationModeUnit.Server serverEnum = ConsultationModeUnit.Server.fromName(server);
                ConsultationModeUnit.ConsultationConfig config = new ConsultationModeUnit.ConsultationConfig.Builder()
                        .setDebug(debugging)
                        .setAllowTrial(true)
                        .setAnalyticsEnabled(serverEnum.isTestBed())
                        .setTestBed(serverEnum.isTestBedNetwork())
                        .build();
                ConsultationModeUnit.enterConsultationMode(LauncherActivity.this, baseSupport, id, config);
            }
        };

        // With quick launch already holding an activated brand, the activated and requested ids
        // are sent to a status check first. An OK status proceeds to the consultation. A failed
        // status or an error shows the already-enabled dialog, whose button restarts the
        // consultation with the activated brand id.
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() && !TextUtils.isEmpty(ConsultationModeUnit.getActivatedBrandId())) {
            // created but never run
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isAlive(LauncherActivity.this)) {
                        AlertDialog dialog = new AlertDialog
                                .Builder(LauncherActivity.this)
                                .applyDefaultStyle()
                                .setMessage(R.string.business_error_already_enabled)
                                .setPositiveButton(R.string.dialog_Ok, this::startConsultationFromDialog)
                                .show();
                    }
                }

                private void startConsultationFromDialog(DialogInterface dialog, int which) {
                    startConsultation(ConsultationModeUnit.getActivatedBrandId());
                }
            };

            NetworkCacheRequests.BrandStatusRequest statusApi
                    = new NetworkCacheRequests.BrandStatusRequest(ConsultationModeUnit.getActivatedBrandId(), intent.getStringExtra("BrandId"));
            statusApi.load()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<StatusResponse>() {
                           @Override
                           public void accept(StatusResponse status) throws Exception {
                               onStatusLoaded(status);
                           }

                           public void onStatusLoaded(@Nonnull StatusResponse status) throws Exception {
                               if (status.isStatusOk()) {
                                   logicFlow.run();
                               } else {
                                   ConsultationModeUnit.showAlreadyEnabledDialog(LauncherActivity.this, this::startConsultationFromDialog);
                               }
                           }

                           private void startConsultationFromDialog(DialogInterface dialog, int which) {
                               startConsultation(ConsultationModeUnit.getActivatedBrandId());
                           }
                       }, new Consumer<Throwable>() {
                           @Override
                           public void accept(Throwable error) throws Exception {
                               onStatusError(error);
                           }

                           public void onStatusError(@Nonnull Throwable error) throws Exception {
                               ConsultationModeUnit.showAlreadyEnabledDialog(LauncherActivity.this, this::startConsultationFromDialog);
                           }

                           private void startConsultationFromDialog(DialogInterface dialog, int which) {
                               startConsultation(ConsultationModeUnit.getActivatedBrandId());
                           }
                       }
                    );
        } else {
            logicFlow.run();
        }
    }

    private static void onRequiredAppConfirm(DialogInterface dialog, int which) {
    }

    /**
     * Finishes every registered activity and this one, then kills the process.
     */
    private void onExitConfirm(DialogInterface dialog, int which) {
        //exit the app
        Globals.finishAllActivity();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void onDownloadNowClick(DialogInterface dialog, int which) {
        PackageUtils.openMarket(this, "xxxxxxxxxxxxxx", "", "");
    }

    private void onUpdateClick(DialogInterface dialog, int which) {
        PackageUtils.openMarket(this, "xxxxxxxxxxxxxx", "", "");
    }

    /**
     * The progress dialog is shown only if the access check passes, with an updating message when
     * an update is pending. Client id and upload URL are read before initConsultation and written
     * back afterwards, so later steps see the values from before this call even if
     * initConsultation changed them. Each later step is wrapped in Completable.defer, so it is
     * built only after the previous step completes.
     */
    private void startConsultation(@Nullable String targetId) {
        ConsultationModeUnit.log("Test_Log", "startInitConsultation");

        final TraceHelper.TraceSection trace =
                TraceHelper.begin(TRACE_TAG, "ConsultationModeUnit.downloadSkuAndCustomerLogos");

        Log.d("Test_Log", "before show progress");
        final ProgressDialog progress = new ProgressDialog(
                this,
                true,
                R.layout.business_download_progress_dialog
        );

        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.hasPendingUpdate()) {
            progress.setMessage(R.string.splash_updating);
        }
        if (AccessChecker.of(this).pass()) {
            progress.show();
        }

        Log.d("Test_Log", "before call initConsultation");

        String clientId = QuickLaunchPreferenceHelper.getClientId();
        String uploadUrl = QuickLaunchPreferenceHelper.getUploadUrl();
        // The brand's setup turns quick launch on before its files download; a failed brand is
        // turned off again, so the business launcher takes the next id.
        final boolean enabledBefore = QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled();

        addDisposable(
                ConsultationModeUnit.initConsultation(this, targetId)
                        .subscribeOn(Schedulers.io())
                        .andThen(Completable.defer((Callable<CompletableSource>) () -> initConsultationData(clientId, uploadUrl)))
                        .andThen(Completable.defer((Callable<CompletableSource>) () -> getConsultationCompletable()))
                        .andThen(Completable.defer((Callable<CompletableSource>) () -> createInitConsultation(progress)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally(() -> dismissProgress(progress))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                this::onConsultationReady,
                                e -> onConsultationFailed(progress, e, enabledBefore)
                        )
        );
        Log.d("Test_Log", "after call initConsultation");

        // Starts network monitoring right away, without waiting for the consultation chain to
        // finish.
        ConsultationShareImageUnit.startMonitorNetworkCondition();
        Log.d("Test_Log", "after call startMonitorNetworkCondition");
        trace.close();
    }

    /**
     * Restores the saved preferences, sets the SKU language to the consultation language, then
     * returns the database initialisation as the next step.
     */
    private CompletableSource initConsultationData(String clientId, String uploadUrl) throws Exception {
        QuickLaunchPreferenceHelper.setClientId(clientId);
        QuickLaunchPreferenceHelper.setUploadUrl(uploadUrl);

        SkuManager2.getInstance().setLanguageSetting(new SkuLocale(ConsultationModeUnit.getLanguage()));
        return ConsultationModeUnit.initDatabase(this);
    }

    private static CompletableSource getConsultationCompletable() throws Exception {
        return ConsultationModeUnit.syncSkus();
    }

    private CompletableSource createInitConsultation(ProgressDialog progress) throws Exception {
        return createConsultationFlow(progress);
    }

    /**
     * Completes at once when quick launch is off or consultation is already initialised. Otherwise
     * the steps run in sequence: locale, SKU sets, ID system data for the brand's customer id,
     * downloads, brand settings, brand looks. Only the locale step is lazy. The other andThen
     * arguments are built right here, so an exception while building them is caught and returned
     * as Completable.error.
     */
    private Completable createConsultationFlow(final ProgressDialog progress) {
        ConsultationModeUnit.log("Test_Log", "initConsultation begin create consultation completable");
        if (!QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled() || ConsultationModeUnit.isInitialized()) {
            ConsultationModeUnit.log("Test_Log", "consultation not enable, just complete init consultation flow");
            return Completable.complete();
        }

        try {
            return Completable.fromRunnable(this::setLocaleForConsultation)
                    .andThen(SkuSetUnit.loadSkuSets())
                    .andThen(IdSystemDataHelper.fetchIdSystemData(
                            ConsultationModeUnit.getBrandSetting().getCustomerId(), NetworkTaskManager.TaskPriority.NORMAL)
                            .toCompletable()
                    )
                    .andThen(buildConsultationCompletable(progress))
                    .andThen(ConsultationModeUnit.fetchBrandSettings())
                    .andThen(ConsultationModeUnit.fetchBrandLooks());

        } catch (Throwable e) {
            ConsultationModeUnit.log("Test_Log", "create init consultation completable failed", e);
            return Completable.error(e);
        }
    }

    /**
     * With extra resources, Completable.merge runs both downloads at the same time and completes
     * when both have completed. The flag passed is true until a download has completed in this
     * process.
     */
    private CompletableSource buildConsultationCompletable(ProgressDialog progress) {
        if (ConsultationModeUnit.hasExtraResources()) {
            return Completable.merge(
                    ImmutableList.of(
                            ConsultationModeUnit.downloadSkuAndCustomerLogos(this, progress, !consultationDownloaded),
                            ConsultationModeUnit.downloadExtraResources()
                    )
            );
        } else {
            return ConsultationModeUnit.downloadSkuAndCustomerLogos(this, progress, !consultationDownloaded);
        }
    }

    private void setLocaleForConsultation() {
        ConsultationModeUnit.log("Test_Log", "finish enter consultation mode, set locale before download");
        LocaleUtils.applyLocale(this, ConsultationModeUnit.getLocale(), false);
        ConsultationModeUnit.log("Test_Log", "finish enter consultation mode, finish set locale before download");
    }

    /**
     * Dismisses the progress dialog once the chain finishes, whether it succeeded or failed, and
     * records a closed trace marker.
     */
    private static void dismissProgress(ProgressDialog progress) throws Exception {
        progress.dismiss();
        TraceHelper.begin(TRACE_TAG, "setupInputSkuIdAfterDbInitialized").close();
    }

    /**
     * The headset monitor is registered only when accessibility is enabled, and a failure there is
     * logged without stopping the rest. The launcher then relaunches itself in a new, cleared
     * task, so a fresh instance runs setupLauncher with the preferences the consultation set.
     */
    private void onConsultationReady() throws Exception {
        if (ConsultationModeUnit.isAccessibilityEnabled()) {
            try {
                HeadsetMonitor.INSTANCE.register(AppContext.getContext());
            } catch (Throwable e) {
                Log.e("Test_Log", "register head set monitor for accessibility failed", e);
            }
        }

        ConsultationModeUnit.log("Test_Log", "enter consultation and download finished, start set splash flag");
        consultationDownloaded = true;
        ConsultationModeUnit.log("Test_Log", "enter consultation and download finished, complete set splash flag");

        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Turns quick launch back off only when it was off before this attempt. No error dialog is
     * shown while the app is exiting. The dialog's exit button kills the app, and its close button
     * only dismisses the progress dialog.
     */
    private void onConsultationFailed(@Nonnull ProgressDialog progress,
                                      @Nonnull Throwable error, boolean enabledBefore) throws Exception {
        ConsultationModeUnit.log("Test_Log", "enter consultation and download failed", error);
        Log.e(TAG, "ConsultationModeUnit.downloadSkuAndCustomerLogos", error);
        if (!enabledBefore) {
            QuickLaunchPreferenceHelper.QuickLaunchSettings.setEnabled(false);
        }

        if (BaseFragmentActivity.Support.isExiting()) {
            return;
        }
        new ConsultationErrorDialog(this, ConsultationModeUnit.getErrorMessage(error))
                .setOnExitClickListener(this::exitApp)
                .setOnCloseClickListener((dialog, which) -> dismissDialog(progress, dialog, which))
                .showDialog();
    }

    /**
     * Same exit as onExitConfirm: all activities are finished, then the process is killed.
     */
    private void exitApp(DialogInterface dialog, int which) {
        Globals.finishAllActivity();
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static void dismissDialog(@Nonnull ProgressDialog progress, DialogInterface dialog, int which) {
        progress.dismiss();
    }

    private static final String TAG = "LauncherActivity";

    private static final String TRACE_TAG = "LauncherActivity";

    private static final String TAG_BACK_SLOW = "onBackSlow";

    /**
     * Uses commitAllowingStateLoss so the hide is not rejected if state has already been saved.
     */
    private void hideBottomBar() {
        if (bottomBarFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(bottomBarFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Exposes the support helper to other code as an ActivityHost.
     */
    public ActivityHost getBaseSupport() {
        return baseSupport;
    }
}

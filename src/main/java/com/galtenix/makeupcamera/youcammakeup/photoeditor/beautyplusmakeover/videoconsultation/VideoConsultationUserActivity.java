/*
 * Drives the signed-in or guest page for one-on-one video consultations, reloading its data on
 * every resume. A guest who is under the legal age gets a dialog that leaves the page; any other
 * guest gets only the default brand and no bottom bar. A signed-in user's data is loaded in an
 * asynchronous chain: stats, then brands, then previously called advisors, each step filling a
 * shared ConsultationState. That state then drives the balance, tabs, pager, rating and cart
 * views. The balanceLoaded gate lets tabs and balance be built once per gate opening. Every load
 * failure ends in an error dialog whose OK button exits through handleBack.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyberlink.beautycircle.BaseActivity;
import com.cyberlink.beautycircle.controller.fragment.AdvisorsFragment;
import com.cyberlink.beautycircle.model.network.NetworkUser;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.ShoppingCartWidget;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBA;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBrand;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkUser;
import com.google.common.util.concurrent.FutureCallback;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneConsultationEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.dialogs.PouDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NumberUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.ViewGroupHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import w.dialogs.AlertDialog;

public class VideoConsultationUserActivity extends BaseActivity {
    /**
     * Null until setupTabs first runs. Both loaders use its nullness to tell a first load from a
     * reload, which decides whether cancelling the busy indicator leaves the page.
     */
    ConsultationPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * Acts as a one-shot gate rather than a loaded flag. While true, initBalance computes the
     * balance and builds the tabs, then clears it; checkBaStatus sets it again so the next load
     * rebuilds them.
     */
    private boolean balanceLoaded = true;
    /**
     * Sum of the user's credit and timeLimitCoin, shown in balanceText; 0 when the user info has
     * no credit.
     */
    private long balance;
    /**
     * Set by updateBalanceArea. While true, refreshUserCredit keeps the balance area hidden and
     * makes no user info query.
     */
    private boolean balanceHidden;

    private UserInfo userInfo;
    private View balanceArea;
    private View ratingScoreArea;
    private View checkoutCartArea;
    private View checkoutCart;
    private View bottomBarShadow;
    private TextView userRateText;
    private TextView balanceText;
    private TextView checkoutCartIndicatorText;
    private TextView titleText;
    private View dividerForTitle;
    private View divider;
    /**
     * Groups the four bottom-bar views so hideBottomViews can hide them in one call.
     */
    private ViewGroupHelper bottomViews;
    private ViewPager userPageViewPager;
    /**
     * The same list object is handed to each ConsultationPagerAdapter, which reads its size and
     * entries as page count and titles. Clearing or refilling it therefore changes what the
     * current adapter reports.
     */
    private final List<String> tabTitles = new ArrayList<>();
    /**
     * Listeners are kept as fields so one instance is reused; setupTabLayout relies on this to
     * remove its earlier layout-change registration before adding it again.
     */
    private final View.OnClickListener balanceClickListener = this::onBalanceClicked;
    private final View.OnClickListener ratingClickListener = this::onRatingClicked;
    private final View.OnClickListener backClickListener = this::onBackClicked;
    private final View.OnLayoutChangeListener tabLayoutChangeListener = this::onTabLayoutChanged;
    private View shoppingCartPopupPrompt;
    /**
     * True only when an account was signed in at the last onResume. It gates applyStateAndRefresh
     * and whether setBalanceVisible may show the bottom shadow.
     */
    private boolean bottomBarEnabled;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, not only after creation, so returning from another screen reloads
        // the page. userInfo is re-read from AccountManager each time.
        super.onResume();

        userInfo = AccountManager.getUserInfo();
        bottomBarEnabled = userInfo != null;

        // Three outcomes: an underage guest sees the blocking dialog; any other guest sees the
        // bottom bar hidden and gets the default brand only; a signed-in user gets the full load
        // chain.
        if (userInfo == null) {
            if (VideoConsultationUtility.isUnderLegalAge()) {
                showLegalAgeDialog(this);
            } else {
                hideBottomViews();
                loadDefaultBrand();
            }
        } else {
            loadUserAndBrands();
        }
    }

    private static void showLegalAgeDialog(final Activity activity) {
        // The dialog is shown only when the access check on the activity passes. It is not
        // cancelable, so OK is the only way out.
        if (AccessChecker.of(activity).pass()) {
            new AlertDialog.Builder(activity)
                    .noTitle()
                    .setMessage(R.string.legal_age_prompt)
                    .setPositiveButton(R.string.dialog_Ok, (d, w) -> onLegalAgeConfirmed(activity, d, w))
                    .setCancelable(false).show();
        }
    }

    /**
     * OK dismisses the dialog, opens the home screen and finishes this activity, so back
     * navigation cannot return here.
     */
    private static void onLegalAgeConfirmed(final Activity activity, DialogInterface d, int w) {
        d.dismiss();
        ActivityHelper.startHome((Context) activity);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only binds views and listeners here. Data loading waits for onResume, which always
        // follows onCreate.
        setContentView(R.layout.activity_video_consultation_user);

        enableDefaultSetup = false;

        final ImageView backBtn = (ImageView) findViewById(R.id.btnChatMenuBack);
        titleText = (TextView) findViewById(R.id.title);
        dividerForTitle = findViewById(R.id.dividerForTitle);
        divider = findViewById(R.id.divider);
        userRateText = (TextView) findViewById(R.id.userRate);
        balanceText = (TextView) findViewById(R.id.balance);
        balanceArea = findViewById(R.id.balanceArea);
        balanceArea.setOnClickListener(balanceClickListener);
        ratingScoreArea = findViewById(R.id.ratingScoreArea);
        ratingScoreArea.setOnClickListener(ratingClickListener);
        checkoutCartArea = findViewById(R.id.checkoutCartArea);
        checkoutCart = findViewById(R.id.checkoutCart);
        checkoutCartIndicatorText = (TextView) findViewById(R.id.checkoutCartIndicatorText);
        bottomBarShadow = findViewById(R.id.bottomBarShadow);
        bottomViews = ViewGroupHelper.of(new View[]{balanceArea, ratingScoreArea, checkoutCartArea, bottomBarShadow});
        shoppingCartPopupPrompt = findViewById(R.id.shoppingCartPopupPrompt);

        backBtn.setOnClickListener(backClickListener);

        userPageViewPager = (ViewPager) findViewById(R.id.userPageViewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Must run after checkoutCart and checkoutCartIndicatorText are looked up, because the
        // builder takes both views.
        setupCheckoutCart();

        VideoConsultationUtility.init();
    }

    /**
     * On a successful checkout request, the result is read as text and passed to openCheckout with
     * the cart title. A failure is only logged.
     */
    private void setupCheckoutCart() {
        new ShoppingCartWidget.Builder(this, checkoutCart)
                .setIndicatorView(checkoutCartIndicatorText)
                .setOnClickListener(this::onCheckoutCartClicked)
                .setCheckoutCallback(new FutureCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The callback is raw-typed, so the result is cast here; a result that is
                        // not a String would throw ClassCastException.
                        handleResult((String)result);
                    }

                    public void handleResult(String result) {
                        String jsonResponse = new TextParser(result).getText();

                        Log.d("VideoConsultationUserActivity", "OnCheckoutCartCallback: " + jsonResponse);
                        ShoppingCartWidget.openCheckout(VideoConsultationUserActivity.this, jsonResponse, 1, 0L, AppContext.get().getString(R.string.ycs_shopping_cart_title));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        Log.e("VideoConsultationUserActivity", "shoppingCartWidget checkout cart server response error.", t);
                    }
                })
                .setSourceType(ShoppingCartWidget.SourceType.UNDEFINE)
                .build();
    }

    /**
     * Sends a cart-click event tagged with the current tab. It then stops and hides the popup
     * prompt that updateCheckoutCart may have started animating.
     */
    private void onCheckoutCartClicked(View view) {
        new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.SHOP_CART)
                .setTab(getSelectedTabName()).send();

        shoppingCartPopupPrompt.clearAnimation();
        shoppingCartPopupPrompt.setVisibility(View.GONE);
    }

    /**
     * Reaches into the TabLayout's first child, the strip holding the tab views, and takes the tab
     * at index 1. It needs at least two tabs whose custom view has a badge view. Callers only
     * reach it when the recents tab exists.
     */
    private void setRecentsBadgeVisible(boolean visible) {
        final ViewGroup tabs = (ViewGroup)tabLayout.getChildAt(0);
        final View badge = tabs.getChildAt(1).findViewById(R.id.badge);
        badge.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void onBalanceClicked(View view) {
        new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.BALANCE)
                .setTab(getSelectedTabName()).send();
        VideoConsultationUtility.openBalancePage(this);
    }

    private void onRatingClicked(View view) {
        new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.RATING)
                .setTab(getSelectedTabName()).send();
        // The OK button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.your_rating)
                .setMessage(R.string.rating_prompt)
                .setPositiveButton(R.string.skin_care_detect_result_ok, null)
                .show();
    }

    /**
     * Maps the selected tab to its analytics name. Position 0 is the call tab and 1 the recents
     * tab; no selection (-1) or any other position gives an empty string.
     */
    private String getSelectedTabName() {
        switch (tabLayout.getSelectedTabPosition()) {
            case 0: return YMKOneToOneConsultationEvent.Tab.CALL.value();
            case 1: return YMKOneToOneConsultationEvent.Tab.RECENT_SHOW.value();
            default: return "";
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean handleBack() {
        super.handleBack();
        new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.BACK)
                .setTab(getSelectedTabName()).send();
        return true;
    }

    /**
     * Starts the launcher with a slide-right transition and finishes this page.
     */
    private void returnToLauncher() {
        final Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);

        startActivity(intent);
        overridePendingTransition(R.anim.bc_slide_in_left, R.anim.bc_slide_out_right);
        finish();
    }

    private void onBackClicked(View view) {
        Log.d("onBackSlow", "Click back button in VideoConsultationUserActivity, timestamp: " + System.currentTimeMillis());

        // Goes through handleBack rather than finishing directly, so the BACK analytics event is
        // still sent.
        handleBack();
    }

    private void hideBottomViews() {
        bottomViews.setVisibility(View.GONE);
    }

    private void setRatingScoreVisible(boolean visible) {
        ratingScoreArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only ever shows the shadow here, never hides it, and only for a signed-in user. The balance
     * area itself follows the flag either way.
     */
    private void setBalanceVisible(boolean visible) {
        if (bottomBarShadow.getVisibility() == View.GONE && visible && bottomBarEnabled) {
            bottomBarShadow.setVisibility(View.VISIBLE);
        }

        balanceArea.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Guest path. Without a network it shows a dialog whose OK leaves the page, and nothing is
     * loaded.
     */
    private void loadDefaultBrand() {
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            VideoConsultationUtility.showNoNetworkDialog(this, this::onNoNetworkDialogOk);
            return;
        }

        // Cancelling the busy indicator exits only on the first load, while pagerAdapter is still
        // null; on reloads no cancel listener is given.
        showBusyIndicator(pagerAdapter != null ? null : this::exitOnCancel); //not to close if this is the second time to load user info, e.g. come back from other activity
        DoNetworkManager.getInstance().log("VideoConsultationUserActivity", "open BusyIndicator");
        final ConsultationState state = new ConsultationState();

        // The brand list is turned into a Single and observed on the Android main thread, so
        // handleBrandResult and onBrandLoadFailed can touch views.
        DoNetworkBrand.listBrands(AccountManager.getSessionId(), 0L, 2)
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result ->
                                this.handleBrandResult(state, result),
                        this::onBrandLoadFailed);
    }

    private void onNoNetworkDialogOk(DialogInterface dialogInterface, int i) {
        Log.d("onBackSlow", "Click No Network dialog OK in VideoConsultationUserActivity, timestamp: " + System.currentTimeMillis());

        handleBack();
    }

    private void exitOnCancel(DialogInterface dialogInterface) {
        handleBack();
    }

    /**
     * Fills the state from the brand list alone. hasAdvisors is forced to false, because a guest
     * has no call history, which later gives a single tab. The finally block hides the busy
     * indicator even if applying the state throws.
     */
    private void handleBrandResult(ConsultationState state, DoNetworkBrand.ListBrandResult listBrandResult) throws Exception {
        try {
            state.setCount(listBrandResult.getOnlineCount());
            state.setBrandResult(listBrandResult.getDefaultBrand());
            // brandChosen is true for an empty or one-brand list; for example, 1 brand gives true
            // and 3 brands give false. It later picks the page-0 fragment type.
            state.setBrandChosen(CollectionUtils.isEmpty(listBrandResult.getBrands()) || listBrandResult.getBrands().size() == 1);
            state.setHasAdvisors(false);

            // Skips view updates when the activity no longer passes the access check, for example
            // after the user has left.
            if (AccessChecker.of(this).pass()) {
                applyUserState(state);
            }
        } finally {
            DoNetworkManager.getInstance().log("VideoConsultationUserActivity", "close BusyIndicator");
            hideBusyIndicator();
        }
    }

    private void showBrandRetryDialog() {
        VideoConsultationUtility.showErrorDialog(this, this::exitOnDialogOk);
    }

    /**
     * Both the error dialog and the indicator dismissal are posted to the UI thread. The finally
     * block dismisses the indicator even if posting the dialog throws.
     */
    private void onBrandLoadFailed(Throwable e) throws Exception {
        try {
            Globals.runOnUiThread(this::showBrandRetryDialog);
        } finally {
            DoNetworkManager.getInstance().log("VideoConsultationUserActivity", "close BusyIndicator");
            Globals.runOnUiThread(this::dismissBusyIndicator);
        }
    }

    private void exitOnDialogOk(final DialogInterface dialogInterface, final int i) {
        handleBack();
    }

    private void dismissBusyIndicator() {
        hideBusyIndicator();
    }

    /**
     * Signed-in path: a three-step PromisedTask chain that shares one ConsultationState. Each step
     * that fails calls fail and returns null, and the next step checks for null too. The done
     * callback then either applies the state or shows the error dialog.
     */
    private void loadUserAndBrands() {
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            VideoConsultationUtility.showNoNetworkDialog(this, this::exitOnNoNetworkOk);
            return;
        }

        // Same first-load rule as in loadDefaultBrand: only an initial load exits when the busy
        // indicator is cancelled.
        showBusyIndicator(pagerAdapter != null ? null : this::exitOnCancelDialog); //not to close if this is the second time to load user info, e.g. come back from other activity
        DoNetworkManager.getInstance().log("VideoConsultationUserActivity", "open BusyIndicator");
        final ConsultationState state = new ConsultationState();

        DoNetworkUser.getUserStats(userInfo.id).then(new PromisedTask<DoNetworkUser.Result<DoNetworkUser.Stats>, Object, DoNetworkBrand.ListBrandResult>() {
            // 1st async task: store user stats, then load brands
            @Override
            protected DoNetworkBrand.ListBrandResult run(DoNetworkUser.Result<DoNetworkUser.Stats> result) {
                // Stats may be null here; setUserRate treats null as "hide the rating".
                state.setStats(result != null ? result.getResult() : null);

                try {
                    // Waits on the brand request inside this step, so the next step receives the
                    // finished list or null.
                    return DoNetworkBrand.listBrands(AccountManager.getSessionId(), 0L, 2).get();
                } catch (Throwable e) {
                    fail(new PromisedTask.TaskError(e));
                    VideoConsultationUtility.VideoConsultationLogger.e("VideoConsultationUserActivity", "something wrong when listBrands: " + e);
                    return null;
                }
            }
        }).then(new PromisedTask<DoNetworkBrand.ListBrandResult, Object, DoNetworkUser.Result<List<DoNetworkUser.BAInfo>>>() {
            // 2nd async task: store brands, then load called advisors
            @Override
            protected DoNetworkUser.Result<List<DoNetworkUser.BAInfo>> run(DoNetworkBrand.ListBrandResult listBrandResult) {
                if (listBrandResult == null) {
                    fail(new PromisedTask.TaskError().withMessage("listBrandResult is null"));
                    return null;
                } else {
                    state.setCount(listBrandResult.getOnlineCount());
                    state.setBrandResult(listBrandResult.getDefaultBrand());
                    // Same rule as the guest path: an empty or one-brand list counts as brand
                    // chosen.
                    state.setBrandChosen(CollectionUtils.isEmpty(listBrandResult.getBrands()) || listBrandResult.getBrands().size() == 1);
                }

                try {
                    return DoNetworkUser.listCalledBA(userInfo.id, 1, null, false).get();
                } catch (Throwable e) {
                    fail(new PromisedTask.TaskError(e));
                    VideoConsultationUtility.VideoConsultationLogger.e("VideoConsultationUserActivity", "something wrong when listCalledBA: " + e);
                    return null;
                }
            }
        }).then(new PromisedTask<DoNetworkUser.Result<List<DoNetworkUser.BAInfo>>, Object, ConsultationState>() {
            // 3rd async task: check whether any advisor was called
            @Override
            protected ConsultationState run(DoNetworkUser.Result<List<DoNetworkUser.BAInfo>> listCalledBAResult) {
                if (listCalledBAResult == null) {
                    fail(new PromisedTask.TaskError().withMessage("listCalledBAResult is null"));
                    return null;
                } else {
                    // At least one called advisor switches setupTabs to the two-tab layout with a
                    // recents tab and makes updateCheckoutCart show the cart.
                    state.setHasAdvisors(!CollectionUtils.isEmpty(listCalledBAResult.getResult()));
                }
                return state;
            }
        }).done(new PromisedTask.PromisedTaskCallback() {
            @Override
            protected void onDone(Object result) {
                handleState((ConsultationState) result);
            }

            protected void handleState(final ConsultationState state) {
                try {
                    if (AccessChecker.of(VideoConsultationUserActivity.this).pass()) {
                        // Applies the loaded state only when the activity still passes the access
                        // check; the busy indicator is hidden in any case.
                        applyUserState(state);
                    }
                } finally {
                    DoNetworkManager.getInstance().log("VideoConsultationUserActivity", "close BusyIndicator");
                    VideoConsultationUserActivity.this.hideBusyIndicator();
                }
            }

            @Override
            protected void onError(PromisedTask.TaskError e) {
                try {
                    if (AccessChecker.of(VideoConsultationUserActivity.this).pass()) {
                        // The error dialog is shown only when the access check passes; the
                        // indicator dismissal is posted regardless.
                        onLoadError(e);
                    }
                } finally {
                    DoNetworkManager.getInstance().log("VideoConsultationUserActivity", "close BusyIndicator");
                    Globals.runOnUiThread(this::dismissBusy);
                }
            }

            private void dismissBusy() {
                VideoConsultationUserActivity.this.hideBusyIndicator();
            }
        });
    }

    private void exitOnNoNetworkOk(DialogInterface dialog, int which) {
        Log.d("onBackSlow", "Click No Network dialog OK in VideoConsultationUserActivity, timestamp: " + System.currentTimeMillis());

        handleBack();
    }

    private void exitOnCancelDialog(DialogInterface dialog) {
        handleBack();
    }

    /**
     * Logs the chain error, then posts an error dialog to the UI thread whose OK leaves the page.
     */
    private void onLoadError(PromisedTask.TaskError e) {
        DoNetworkManager.getInstance().logError("VideoConsultationUserActivity", "[onError] initUI listBrands (get default brand): " + e);
        Globals.runOnUiThread(this::showBrandListError);
    }

    private void showBrandListError() {
        VideoConsultationUtility.showErrorDialog(this, this::exitOnBrandRetryOk);
    }

    private void exitOnBrandRetryOk(DialogInterface dialog, int which) {
        handleBack();
    }

    /**
     * A state without a default brand is treated as a load error and leads out of the page.
     * Otherwise initBalance must run before applyStateAndRefresh. It sets balanceHidden, which
     * refreshUserCredit reads, and it creates the pagerAdapter that later callbacks use.
     */
    private void applyUserState(final ConsultationState state) {
        if (state.getBrandResult() == null) {
            VideoConsultationUtility.showErrorDialog(this, this::exitOnStateDialogOk);
            return;
        }

        initBalance(state);

        // Guests get tabs and balance state but no cart, credit refresh or rating.
        if (bottomBarEnabled) {
            applyStateAndRefresh(state);
        }

        logTabSelectedEvent(state);
    }

    private void exitOnStateDialogOk(DialogInterface dialog, int which) {
        handleBack();
    }

    /**
     * Two tabs, calls and recents, when the user has called advisors. Otherwise there is one tab,
     * and its title is also shown in the header with the title divider.
     */
    private void setupTabs(ConsultationState state) {
        tabTitles.clear();

        if (state.hasAdvisorsCheck()) {
            titleText.setVisibility(View.GONE);
            dividerForTitle.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);

            tabTitles.add(getString(R.string.history_call));
            tabTitles.add(getString(R.string.recents_call));
        } else {
            // add only default brand
            tabTitles.add(getString(R.string.beauty_advisor_one_on_one));
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.beauty_advisor_one_on_one);
            dividerForTitle.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }

        // set pager
        pagerAdapter = new ConsultationPagerAdapter(getSupportFragmentManager(), tabTitles, state.isBrandChosen());
        userPageViewPager.setAdapter(pagerAdapter);

        setupTabLayout(state);
    }

    private void setupTabLayout(final ConsultationState state) {
        // Clears every tab listener, including the one added by an earlier setupWithViewPager, so
        // repeated setups do not stack listeners. setupWithViewPager then adds its own again.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.setupWithViewPager(userPageViewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Page 0 comes from the adapter's own cache and is null if the pager has not
                // instantiated it yet.
                final BaseConsultationFragment f = (BaseConsultationFragment) pagerAdapter.getFragment(0);
                switch (tab.getPosition()) {
                    case 0:
                        // Logs SHOW when some advisors are online (count above 0) and
                        // NO_ONLINE_SHOW otherwise, then lets the page-0 fragment react.
                        new YMKOneToOneConsultationEvent.ConsultationEventBuilder(
                                state.getCount() > 0 ? YMKOneToOneConsultationEvent.Operation.SHOW :
                                        YMKOneToOneConsultationEvent.Operation.NO_ONLINE_SHOW)
                                .send();
                        if (f != null) {
                            f.onTabSelected();
                        }
                        break;
                    case 1:
                        new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.RECENT_SHOW).send();
                        // Opening the recents tab clears the stored new-call flag for this user
                        // and hides the badge, so the next layout pass keeps it hidden.
                        PreferenceHelper.setHasNewRecentCall(userInfo.id, false);
                        setRecentsBadgeVisible(false);
                        break;
                }

                setTabTextColor(true, tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabTextColor(false, tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Removing before adding keeps exactly one registration of the shared listener instance
        // across repeated setups.
        tabLayout.removeOnLayoutChangeListener(tabLayoutChangeListener);
        tabLayout.addOnLayoutChangeListener(tabLayoutChangeListener);

        // Replaces each default tab view with the custom title view. It colours each tab by its
        // current selection, so the tab already selected is coloured without waiting for a
        // selection event.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(pagerAdapter.createTabView(this, i));
                setTabTextColor(tab.isSelected(), tab.getPosition());
            }
        }
    }

    /**
     * On each layout of the tab strip, syncs the recents badge with the stored new-call flag. This
     * happens only when the recents tab exists, which keeps setRecentsBadgeVisible from reaching a
     * missing second tab.
     */
    private void onTabLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (tabTitles.contains(getString(R.string.recents_call))) {
            setRecentsBadgeVisible(PreferenceHelper.hasNewRecentCall(userInfo.id));
        }
    }

    /**
     * Sends the same show event that onTabSelected would for the tab selected now, since loading
     * does not fire a selection event.
     */
    private void logTabSelectedEvent(final ConsultationState state) {
        switch (tabLayout.getSelectedTabPosition()) {
            case 0:
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(
                        state.getCount() > 0 ? YMKOneToOneConsultationEvent.Operation.SHOW :
                                YMKOneToOneConsultationEvent.Operation.NO_ONLINE_SHOW)
                        .send();
                break;
            case 1:
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.RECENT_SHOW).send();
                break;
        }
    }

    /**
     * Looks up the title view inside the tab view at the given position; tabs without the custom
     * title view are skipped.
     */
    private void setTabTextColor(boolean selected, int position) {
        final ViewGroup tabs = (ViewGroup)tabLayout.getChildAt(0);
        final TextView tab = (TextView)tabs.getChildAt(position).findViewById(R.id.tabTitle);
        if (tab != null) {
            tab.setTextColor(ContextCompat.getColor(this, selected ? R.color.main_style_color_ex : R.color.call_panel_text_color_black));
        }
    }

    /**
     * Does work only while the gate is open and closes it straight away, so later resumes keep the
     * existing tabs. The balance adds credit and timeLimitCoin; for example, 5 and 3 give 8, and
     * missing credit info gives 0.
     */
    private void initBalance(final ConsultationState state) {
        if (balanceLoaded) {
            balanceLoaded = false;

            // get / set balance
            balance = userInfo != null && userInfo.credit != null ?
                    NumberUtils.toLong(userInfo.credit.credit) +
                            NumberUtils.toLong(userInfo.credit.timeLimitCoin) : 0L;

            // A default brand with id 0 is treated as no default brand, which hides the balance.
            updateBalanceArea(state.getBrandResult().getBrandId() == 0);

            setupTabs(state);
        }
    }

    /**
     * The balance is hidden when there is no default brand or when the test configuration marks
     * consultation as free. The gift popup check runs only for a user with an id and when the
     * launching intent does not set NO_SHOW_POU.
     */
    private void updateBalanceArea(boolean noDefaultBrand) {
        balanceHidden = noDefaultBrand || TestConfigHelper.getInstance().isVideoConsultationFree();

        balanceText.setText(String.valueOf(balance));
        balanceArea.setVisibility(balanceHidden ? View.GONE : View.VISIBLE);
        final Long userId = AccountManager.getUserId();
        if (userId != null &&
                !getIntent().getBooleanExtra("NO_SHOW_POU", false)) {
            loadGiftDetails(userId);
        }
    }

    /**
     * First looks for a gift group whose trigger type and "on" value both match
     * POU_ENTER_CONSULTATION, then fetches that group's gift details for this user. If no group
     * matches, the step returns null. If a fetch throws, the task is failed and the loop goes on
     * to later groups.
     */
    private void loadGiftDetails(final Long userId) {
        DoNetworkUser.listGiftGroups().then(
                new PromisedTask<DoNetworkUser.Result<List<DoNetworkUser.GiftGroup>>, Void, DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>>> () {

                    @Override
                    protected DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>> run(
                            DoNetworkUser.Result<List<DoNetworkUser.GiftGroup>> listGiftGroupResult) {
                        if (listGiftGroupResult == null || listGiftGroupResult.getResult() == null) {
                            VideoConsultationUtility.VideoConsultationLogger.e("VideoConsultationUserActivity", "listGiftGroup result is null");
                        } else {
                            for (DoNetworkUser.GiftGroup groupItem: listGiftGroupResult.getResult()) {
                                if (groupItem.getTrigger() != null &&
                                        DoNetworkManager.GiftType.POU_ENTER_CONSULTATION.getType().equals(groupItem.getTrigger().getType()) &&
                                        DoNetworkManager.GiftType.POU_ENTER_CONSULTATION.getOn().equals(groupItem.getTrigger().getOn())) {
                                    try {
                                        VideoConsultationUtility.VideoConsultationLogger.d("VideoConsultationUserActivity",
                                                "listGiftGroup result - type: " + groupItem.getTrigger().getType() +
                                                        " on: " + groupItem.getTrigger().getOn());
                                        return DoNetworkUser.getGiftDetail(groupItem.getId(), userId).get();
                                    } catch (Throwable t) {
                                        fail(new PromisedTask.TaskError(t));
                                        VideoConsultationUtility.VideoConsultationLogger.e("VideoConsultationUserActivity", "something wrong when listGiftGroup: " + t);
                                    }
                                }
                            }
                        }

                        return null;
                    }

                }
        ).done(new PromisedTask.PromisedTaskCallback() {

            @Override
            protected void onDone(Object result) {
                handleGiftDetails((DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>>) result);
            }

            // Compares the stored count of visits to this page with each detail's condition times.
            // The first unclaimed match shows the popup. The count is raised on dismissal, when
            // nothing matches, or when the result is null, but not when the activity no longer
            // passes the access check. For example, with a count of 2 and an unclaimed detail
            // needing 2, the popup shows; the count then becomes 3, so that condition no longer
            // matches.
            protected void handleGiftDetails(final DoNetworkUser.Result<List<DoNetworkUser.GiftDetail>> giftDetails) {
                VideoConsultationUtility.VideoConsultationLogger.d("VideoConsultationUserActivity",
                        "Times of entering VC user page: " + PreferenceHelper.getConsultationEnterCount(userId));

                if (!AccessChecker.of(VideoConsultationUserActivity.this).pass()) {
                    VideoConsultationUtility.VideoConsultationLogger.d("VideoConsultationUserActivity", "Already leave VideoConsultationUserActivity when GiftDetail result get");
                    return;
                }

                if (giftDetails == null || giftDetails.getResult() == null) {
                    VideoConsultationUtility.VideoConsultationLogger.e("VideoConsultationUserActivity", "getGiftDetail result is null");
                    PreferenceHelper.increaseConsultationEnterCount(userId);
                    return;
                } else {
                    for (DoNetworkUser.GiftDetail item: giftDetails.getResult()) {
                        if (item.getCondition() != null &&
                                PreferenceHelper.getConsultationEnterCount(userId) == item.getCondition().getTimes() &&
                                !item.isClaimed()) {
                            VideoConsultationUtility.VideoConsultationLogger.d("VideoConsultationUserActivity", "Call POUDialog");
                            new PouDialog.PouDialogBuilder(VideoConsultationUserActivity.this, item)
                                    .setDismissCallback(() -> {
                                        PreferenceHelper.increaseConsultationEnterCount(userId);
                                        refreshUserCredit();
                                        BaseConsultationFragment f = (BaseConsultationFragment) pagerAdapter.getFragment(0);
                                        if (f != null) {
                                            f.onGiftReceived();
                                        }
                                    })
                                    .setCancelable(true)
                                    .show();

                            return;
                        }
                    }
                    VideoConsultationUtility.VideoConsultationLogger.d("VideoConsultationUserActivity", "Didn't fit conditions of calling POUDialog");
                    PreferenceHelper.increaseConsultationEnterCount(userId);
                }
            }

            @Override
            protected void onError(PromisedTask.TaskError error) {
                // A failure is only logged; the visit count is not raised.
                VideoConsultationUtility.VideoConsultationLogger.e("VideoConsultationUserActivity", "listGiftGroup fail, task error: " + error);
            }
        });
    }

    /**
     * Hides the balance when there is no user id or balanceHidden is set. Otherwise it shows the
     * balance at once and queries fresh user info. A non-null reply replaces userInfo, is stored
     * back with the token read before the query, and recomputes the balance the same way
     * initBalance does.
     */
    public void refreshUserCredit() {
        final Long userId = AccountManager.getUserId();
        if (userId == null || balanceHidden) {
            setBalanceVisible(false);
            return;
        }

        setBalanceVisible(true);

        final String accountToken = AccountManager.getAccountToken();
        NetworkUser.queryUserInfo(userId, userId, accountToken).done(new PromisedTask.PromisedTaskCallback() {
            @Override
            protected void onDone(Object result) {
                handleUserInfo((UserInfo) result);
            }

            protected void handleUserInfo(final UserInfo result) {
                if (result != null) { // update account token and user info
                    userInfo = result;
                    AccountManager.setUserInfo(accountToken, result, false);

                    // set balance
                    balance = userInfo.credit != null ?
                            NumberUtils.toLong(userInfo.credit.credit) +
                                    NumberUtils.toLong(userInfo.credit.timeLimitCoin) : 0L;
                    balanceText.setText(String.valueOf(balance));
                }
            }
        });
    }

    private void setUserRate(final DoNetworkUser.Stats stats) {
        // show the average rating only when there are at least three ratings
        if (stats != null && stats.getRateCount() >= 3) {
            setRatingScoreVisible(true);

            float rate = (float)stats.getTotalRate() / stats.getRateCount();
            NumberFormat formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(1);

            userRateText.setText(String.valueOf(formatter.format(rate)));
        } else {
            setRatingScoreVisible(false);
        }
    }

    /**
     * The cart and bottom shadow appear only when the user has called advisors; a null state hides
     * them.
     */
    private void updateCheckoutCart(final ConsultationState state) {
        if (state == null || !state.hasAdvisorsCheck()) {
            checkoutCartArea.setVisibility(View.GONE);
            bottomBarShadow.setVisibility(View.GONE);
            return;
        }

        checkoutCartArea.setVisibility(View.VISIBLE);
        bottomBarShadow.setVisibility(View.VISIBLE);

        // show the shopping cart prompt once when the intent asks for it
        if (getIntent().getBooleanExtra("INTENT_KEY_CHECK_OUT_CART", false)) {
            // The extra is removed after its first use, because this method runs on every load and
            // would otherwise replay the prompt on each resume.
            getIntent().removeExtra("INTENT_KEY_CHECK_OUT_CART");
            shoppingCartPopupPrompt.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(Globals.getContext(), R.anim.shopping_cart_prompt);
            shoppingCartPopupPrompt.startAnimation(animation);
        }
    }

    /**
     * Shows the cart first, then refreshes the credit, then shows the rating from the stats saved
     * by the first chain step.
     */
    private void applyStateAndRefresh(final ConsultationState state) {
        updateCheckoutCart(state);
        refreshUserCredit();
        setUserRate(state.stats);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only this exact request and result code pair triggers the status check; any other result
        // is ignored.
        if (requestCode == 48144 && resultCode == 48256) {
            checkBaStatus();
        }
    }

    /**
     * With no signed-in user it returns to the launcher. Otherwise it re-reads the account and
     * reopens the balanceLoaded gate, so the next applyUserState rebuilds balance and tabs.
     */
    private void checkBaStatus() {
        final Long userId = AccountManager.getUserId();
        if (userId == null) {
            returnToLauncher();
            return;
        }

        userInfo = AccountManager.getUserInfo();

        balanceLoaded = true;
        DoNetworkBA.isBA(userId).done(new PromisedTask.PromisedTaskCallback() {

            @Override
            protected void onDone(Object result) {
                handleIsBAResult((DoNetworkBA.Result<DoNetworkBA.IsBAResult>) result);
            }

            // Any non-null result leads back to the launcher; a null result leaves the page as it
            // is.
            protected void handleIsBAResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                if (result == null || result.getResult() == null) {
                    return;
                } else {
                    returnToLauncher();
                }
            }

            @Override
            protected void onError(PromisedTask.TaskError error) {
                DoNetworkManager.getInstance().logError("VideoConsultationUserActivity", "[onError]isBA:" + error);
                // A failed check shows an error dialog whose OK also returns to the launcher.
                VideoConsultationUtility.showErrorDialog(VideoConsultationUserActivity.this, this::onErrorDialogOk);
            }

            private void onErrorDialogOk(final DialogInterface dialog, final int which) {
                returnToLauncher();
            }
        });
    }

    /**
     * Mutable holder that the loaders fill step by step and applyUserState reads. count holds the
     * brand list's online count. applyStateAndRefresh reads stats directly through the field.
     */
    private static class ConsultationState {
        private DoNetworkUser.Stats stats;
        private DoNetworkBrand.BrandResult brandResult;

        boolean hasAdvisors;
        int count;
        private boolean brandChosen;

        void setStats(DoNetworkUser.Stats s) {stats = s;}
        DoNetworkBrand.BrandResult getBrandResult() {return brandResult;}
        boolean hasAdvisorsCheck() {return hasAdvisors;}
        void setBrandResult(DoNetworkBrand.BrandResult b) {brandResult = b;}
        void setHasAdvisors(boolean h) {hasAdvisors = h;}
        int getCount() {return count;}
        void setCount(int c) {count = c;}
        boolean isBrandChosen() {return brandChosen;}
        void setBrandChosen(boolean b) {brandChosen = b;}
    }

    /**
     * Page count and titles come from the shared title list, so there are 1 or 2 pages. Page 0 is
     * one of two brand-wall fragments chosen by advisorsOnly; page 1 is the advisors list.
     */
    public static class ConsultationPagerAdapter extends FragmentPagerAdapter {
        /**
         * Caches each fragment by position as the pager instantiates it. The base adapter may
         * return an existing fragment without calling getItem, so this cache is how the activity
         * reaches the live instance; getFragment returns null before that.
         */
        private final SparseArray<Fragment> fragments = new SparseArray<Fragment>();
        private final List<String> titles;
        private final boolean advisorsOnly;

        ConsultationPagerAdapter(FragmentManager fragmentManager, List<String> fragmentTitles, boolean advisorsOnly) {
            super(fragmentManager);
            this.titles = fragmentTitles;
            this.advisorsOnly = advisorsOnly;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (advisorsOnly) {
                        return new CallingBrandWallFragment();
                    } else {
                        // Arguments for the brand wall used when the brand is not chosen;
                        // ONLY_DEFAULT_BRAND is set to false.
                        Bundle args = new Bundle();
                        args.putBoolean("ONLY_DEFAULT_BRAND", false);
                        CallingBrandWallFragment2 callingFragment = new CallingBrandWallFragment2();
                        callingFragment.setArguments(args);

                        return callingFragment;
                    }
                case 1:
                    return AdvisorsFragment.newInstance(AdvisorsFragment.Page.ONE_ON_ONE_TAB.getValue());

                default:
                    // Positions other than 0 and 1 never occur, since the page count is at most 2.
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        Fragment getFragment(int i) {
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Inflates the custom tab view without a parent and sets its title from the shared title
         * list; the tabTitle view is what setTabTextColor later recolours.
         */
        View createTabView(final Activity context, int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.vc_user_tab_title_layout, null);
            ((TextView)v.findViewById(R.id.tabTitle)).setText(titles.get(position));
            return v;
        }
    }
}

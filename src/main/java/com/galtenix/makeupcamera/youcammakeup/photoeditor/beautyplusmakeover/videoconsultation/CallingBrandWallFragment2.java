/*
 * Shows the video-consultation brand wall: one or two brand cards that either start a call or
 * register a reminder, plus an intro video and rotating customer reviews. On each resume the
 * fragment checks for a logged-in user and then loads the wall; loadBrandWall zips the app
 * configuration, server time and brand list, and applyBrandList, updateCards, loadCallPageTitle
 * and refreshCards feed the result into the BrandCardViewHolder instances. Clicking a callable
 * card runs startCall's chain of gates before createMeeting hands off to the meeting screen.
 * Brands that were shown are collected while the page is open and reported as events on pause.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.cyberlink.beautycircle.controller.clflurry.BcEventTag;
import com.cyberlink.beautycircle.model.network.NetworkUser;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBA;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBrand;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkCall;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkMisc;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkUser;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneCallOtherBAPopupEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneCallingEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneConsultationEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.PreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.OneOnOneRemindService;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.dialogs.VideoFloatingDialog;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.WebViewerExActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraFeatureFlags;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.glide.module.ImageLoader;
import com.pf.common.permission.PermissionHelper;
import com.pf.common.rx.RxErrors;
import com.pf.common.utility.ActivityGuard;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.EventTracker;
import com.pf.common.utility.LocaleUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.NumberUtils;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.ToastUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import w.dialogs.AlertDialog;

public class CallingBrandWallFragment2 extends BaseConsultationFragment {
    /**
     * Maps each brand id, as a string, to whether that brand had an advisor online when it was
     * first recorded. recordBrandSeen fills it during refreshCards, and reportBrandShown empties
     * it on every pause.
     */
    private final Map<String, Boolean> brandSeen = new HashMap<>();

    /**
     * Always created in initCards. secondaryCard is created only in two-brand mode and stays null
     * otherwise, which is why every use of it sits behind a !onlyDefaultBrand check.
     */
    private BrandCardViewHolder mainCard;
    private BrandCardViewHolder secondaryCard;
    /**
     * Looked up only in the two-brand layout, so it stays null in one-brand mode. setRedDotVisible
     * checks for that.
     */
    private View redDot;

    private UserInfo userInfo;
    /**
     * The sum of the user's credit and time-limited coins, with each null counted as zero.
     * startCall compares it against the price of the chosen brand.
     */
    private long credit;

    private View mainPage;

    private TextView promptView;

    private ImageView introVideoPreview;
    private View introVideoPlayIcon;

    /**
     * Read from the fragment arguments in onCreateView. It chooses the layout, whether the
     * secondary card exists, and which brand image field a card shows.
     */
    private boolean onlyDefaultBrand;

    /**
     * Holds the subscriptions for reviews, intro video, brand list, call title and reminder
     * toggles. Disposing it in onDestroy stops those results from being delivered to a destroyed
     * view.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Makes setupFirstLoad compute credit and freeCall only once per fragment instance.
     */
    private boolean firstLoad = true;

    /**
     * Set to true when loadBrandWall starts and cleared by each of its early returns and by its
     * doFinally. While it is true, a pull-to-refresh does not start a second load.
     */
    private volatile boolean refreshing;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Server clock minus device clock, in milliseconds. For example, a server time of 1,000,500
     * against a device time of 1,000,000 gives 500. refreshCards adds it to the device time so
     * that service hours are checked against server time.
     */
    private long serverTimeOffset;
    /**
     * True when the default brand costs zero credit or the test configuration makes consultations
     * free. When true, onGiftReceived skips re-reading the user's credit.
     */
    private boolean freeCall;
    /**
     * Both come from the configuration in validateAndMerge and act as gates in startCall. Until
     * the first load succeeds, minAge stays 0, so the age check cannot fail.
     */
    private String minAppVersion;
    private int minAge;

    /**
     * Taken from every successful list. mainBrand is the first listed brand, or defaultBrand when
     * the list is empty. secondBrand is the second listed brand, or null, and is assigned only in
     * two-brand mode.
     */
    private DoNetworkBrand.BrandResult defaultBrand;
    private DoNetworkBrand.BrandResult mainBrand;
    private DoNetworkBrand.BrandResult secondBrand;
    private TextView customerReviewView;

    private final View.OnClickListener introVideoClickListener = this::onIntroVideoClick;
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = this::onRefreshRequested;

    /**
     * Taken from getUserVisibleHint on resume and forced to true by onTabSelected. It is volatile
     * because it can be written from different callbacks. Brand-shown events are sent only while
     * it is true.
     */
    private volatile boolean userVisible;

    /**
     * Re-reads the account on every resume. With no user, the login flow ends either in
     * loadBrandWall or back at the launcher. With a user, the wall is reloaded so cards reflect
     * current availability whenever the page comes back.
     */
    @Override
    public void onResume() {
        Log.d(TAG, getClass().getName() + " Lifecycle: onResume");
        super.onResume();
        userVisible = getUserVisibleHint();
        Log.d(TAG, "getUserVisibleHint in onResume: " + userVisible);
        userInfo = AccountManager.getUserInfo();
        if (userInfo == null) {
            requireLogin();
        } else {
            loadBrandWall();
        }
    }

    /**
     * Sends the brand-shown events gathered since the last pause. refreshCards is what records
     * them.
     */
    @Override
    public void onPause() {
        super.onPause();
        reportBrandShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Only delegates to the superclass. userVisible is updated in onResume and onTabSelected
     * instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * onCreateView has already run, so refreshLayout and customerReviewView exist here. The review
     * stream is fetched on an io thread, and each item reaches the view on the main thread.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRefreshLayout();

        disposables.add(fetchCustomerReviews()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::showCustomerReview, this::onCustomerReviewError)
        );
    }

    /**
     * The resource is a format template with one argument, and the formatted result is parsed as
     * HTML. The fade-in restarts on every emission, so each five-second rotation animates the new
     * review in from transparent.
     */
    private void showCustomerReview(String text) throws Exception {
        customerReviewView.setText(Html.fromHtml(
                String.format(ResourceUtils.getString(R.string.customer_review), text)
        ));
        animateFadeIn(customerReviewView);
    }

    /**
     * Falls back to the default review inside the same template. An error ends the Rx stream, so
     * the rotation stops after this.
     */
    private void onCustomerReviewError(Throwable e) throws Exception {
        Log.e(TAG, "Something wrong when get customer review.", e);
        customerReviewView.setText(Html.fromHtml(
                String.format(ResourceUtils.getString(R.string.customer_review), getString(R.string.default_customer_review))
        ));
    }

    /**
     * Animates from fully transparent to fully opaque over 1000 ms, applying each frame's value
     * through applyAlpha.
     */
    private static void animateFadeIn(View view) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1).setDuration(1000);
        alphaAnimator.addUpdateListener(animation -> applyAlpha(view, animation));
        alphaAnimator.setTarget(view);
        alphaAnimator.start();
    }

    private static void applyAlpha(View view, ValueAnimator animation) {
        // The cast holds because the animator was built with ofFloat.
        Float alpha = (Float) animation.getAnimatedValue();
        view.setAlpha(alpha);
    }

    /**
     * The one-brand or two-brand layout is chosen from the arguments before any view lookup,
     * because the card ids differ between the two layouts. The default review text is set
     * immediately, so the field is filled before the network responds.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onlyDefaultBrand = getArguments() != null && getArguments().getBoolean(ONLY_DEFAULT_BRAND);
        final View view;
        if (onlyDefaultBrand) {
            view = inflater.inflate(R.layout.fragment_calling_wall_poc_one_brand, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_calling_wall_poc_two_brand, container, false);
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        mainPage = view.findViewById(R.id.mainPage);
        promptView = (TextView) view.findViewById(R.id.prompt);
        customerReviewView = (TextView) view.findViewById(R.id.customerReview);
        customerReviewView.setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.customer_review),
                getString(R.string.default_customer_review))));
        initCards(view);

        introVideoPreview = (ImageView) view.findViewById(R.id.introVideoPreview);
        introVideoPlayIcon = view.findViewById(R.id.introVideoPlayIcon);
        // The intro video and cover links come from the same configuration load that the brand
        // wall uses. Errors go to the shared default handler, leaving the preview untouched.
        disposables.add(DoNetworkManager.load()
                .toSingle()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::loadIntroVideo, RxErrors.DEFAULT_HANDLER)
        );

        return view;
    }

    /**
     * Returns quietly when the configuration or its misc section is missing. The cover is loaded
     * only for a non-empty cover link. Click listeners are attached only when a video link exists,
     * so without one, tapping the preview does nothing.
     */
    private void loadIntroVideo(DoNetworkManager networkManager) throws Exception {
        if (networkManager == null
                || networkManager.response == null
                || networkManager.response.misc == null) {
            return;
        }

        String introVideoLink = networkManager.response.misc.introVideo;
        String introCoverLink = networkManager.response.misc.introCover;
        if (!StringUtils.isEmpty(introCoverLink)) {
            loadIntroCover(introCoverLink, StringUtils.isEmpty(introVideoLink));
        }

        if (!StringUtils.isEmpty(introVideoLink)) {
            introVideoPreview.setOnClickListener(introVideoClickListener);
            introVideoPlayIcon.setOnClickListener(introVideoClickListener);
        }
    }

    private void loadIntroCover(String introCoverLink, boolean hideImageOnly) {
        // Within this class, the play icon becomes visible again only through the video dialog's
        // dismiss callback.
        introVideoPlayIcon.setVisibility(View.INVISIBLE);
        ImageLoader.with(this)
                .b(introCoverLink)
                .a(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .a(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                        introVideoPreview.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    /**
     * Logs the intro-video event. Preview and play icon are hidden while the floating video dialog
     * is open and restored when it is dismissed.
     */
    private void onIntroVideoClick(View view) {
        new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.INTRO_VIDEO)
                .send();
        introVideoPreview.setVisibility(View.INVISIBLE);
        introVideoPlayIcon.setVisibility(View.INVISIBLE);
        new VideoFloatingDialog.VideoFloatingDialogBuilder(getActivity())
                .setDismissCallback(new Runnable() {
                    @Override
                    public void run() {
                        introVideoPreview.setVisibility(View.VISIBLE);
                        introVideoPlayIcon.setVisibility(View.VISIBLE);
                    }
                })
                .show();
    }

    /**
     * Sends one BRAND_SHOW event per recorded brand, carrying its online flag, but only when the
     * tab was visible. The map is cleared either way, so records from a hidden page are dropped
     * rather than reported later.
     */
    private void reportBrandShown() {
        if (userVisible) {
            for (Map.Entry<String, Boolean> entry : brandSeen.entrySet()) {
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.BRAND_SHOW)
                        .setBrandId(entry.getKey())
                        .setOnline(entry.getValue())
                        .send();
            }
        }
        brandSeen.clear();
    }

    private void recordBrandSeen(DoNetworkBrand.BrandResult brandResult) {
        // Only brands with an active POC are recorded, and the first record for an id wins until
        // the next flush. For example, if brand 42 is rendered offline and then online before a
        // pause, it is reported with online false.
        if (brandResult != null &&
                brandResult.getPoc() != null &&
                brandResult.getPoc().isActive() &&
                !brandSeen.containsKey(String.valueOf(brandResult.getId()))) {
            brandSeen.put(String.valueOf(brandResult.getId()), brandResult.getOnlineCount() > 0);
        }
    }

    /**
     * Both cards share one hide action that hides both reminder prompts. In the one-brand layout
     * the secondary prompt lookup can return null, which hideReminderPrompts allows for.
     */
    private void initCards(View view) {
        View mainReminderPrompt = view.findViewById(R.id.mainRemindMePopupPrompt);
        View secondaryReminderPrompt = view.findViewById(R.id.secondaryRemindMePopupPrompt);
        Runnable hideAction = () -> hideReminderPrompts(mainReminderPrompt, secondaryReminderPrompt);
        mainCard = new BrandCardViewHolder(
                view.findViewById(R.id.btnBrandCallMain),
                mainReminderPrompt,
                true,
                hideAction);
        if (!onlyDefaultBrand) {
            secondaryCard = new BrandCardViewHolder(
                    view.findViewById(R.id.btnBrandCallSecondary),
                    secondaryReminderPrompt,
                    false,
                    hideAction);
            redDot = view.findViewById(R.id.redDotForPromoting);
            // The red dot shows unless the promoting-brand seen time stored by markPromptShown
            // falls on today.
            setRedDotVisible(!DateUtils.isToday(PreferenceHelper.getPromotingBrandSeenTime()));
        }
    }

    private static void hideReminderPrompts(View mainReminderPrompt, View secondaryReminderPrompt) {
        mainReminderPrompt.setVisibility(View.GONE);
        if (secondaryReminderPrompt != null) {
            secondaryReminderPrompt.setVisibility(View.GONE);
        }
    }

    private void setRedDotVisible(boolean visible) {
        if (redDot == null) {
            return;
        }
        redDot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Load customer review as an {@link Observable}
     */
    private static Observable<String> fetchCustomerReviews() {
        // The list is created per call and shared by the two lambdas: loadReviews fills it and
        // pickReview reads it. Each subscription therefore keeps its own copy of the reviews.
        List<String> reviewList = new ArrayList<>();
        return DoNetworkUser.getCustomerReviews(AccountManager.getAccountId())
                .toSingle()
                .flatMapObservable(result -> loadReviews(reviewList, result))
                .map(period -> pickReview(reviewList, period));
    }

    /**
     * A null result or an empty review list becomes an error, so the subscriber shows the default
     * review. Otherwise the interval emits 0 at once and then 1, 2, 3 and so on every five
     * seconds, each becoming one pick.
     */
    private static Observable<Long> loadReviews(List<String> reviewList, DoNetworkUser.Result result) throws Exception {
        if (result == null || CollectionUtils.isEmpty(result.getReviews())) {
            throw new IllegalArgumentException("The customer review is empty.");
        }

        reviewList.addAll(result.getReviews());
        return Observable.interval(0, 5, TimeUnit.SECONDS);
    }

    /**
     * Pick the review for current period according to current period and review list.
     */
    private static String pickReview(List<String> reviewList, Long period) throws Exception {
        // The tick wraps with modulo before the int cast, so the index always falls inside the
        // list. With three reviews, tick 4 picks index 1, and tick 5 picks index 2.
        Log.d(TAG, "period: " + period + ", reviewList: " + reviewList);
        return reviewList.get((int) (period % reviewList.size()));
    }

    /**
     * Argument key read in onCreateView to choose one-brand mode.
     */
    private static final String ONLY_DEFAULT_BRAND = "ONLY_DEFAULT_BRAND";
    private static final String TAG = "CallingBrandWallFragment";

    private void initRefreshLayout() {
        if (refreshLayout != null) {
            // Passing the same color four times gives the refresh spinner a single color.
            refreshLayout.setColorSchemeResources(R.color.bc_color_main_style, R.color.bc_color_main_style, R.color.bc_color_main_style, R.color.bc_color_main_style);
            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(refreshListener);
        }
    }

    /**
     * A swipe during a running load does not start a second request. It only clears the spinner,
     * and the running load's doFinally clears the flag again when it ends.
     */
    private void onRefreshRequested() {
        if (!isRefreshing()) {
            loadBrandWall();
        } else {
            setRefreshing(false);
        }
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Setting true only records the flag, because the spinner is already shown by the swipe
     * gesture itself. Setting false also hides the spinner.
     */
    protected void setRefreshing(boolean flag) {
        refreshing = flag;
        if (!refreshing && refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Skipped when logged out or when calls are free. Otherwise it re-queries the user from the
     * server, stores the result in AccountManager and recomputes credit; for example, credit 30
     * plus 20 time-limited coins gives 50. updateCards calls it after setupFirstLoad, which is
     * what sets freeCall.
     */
    @Override
    public void onGiftReceived() {
        final Long userId = AccountManager.getUserId();
        if (userId == null || freeCall) {
            return;
        }
        final String token = AccountManager.getAccessToken();
        NetworkUser.queryUserInfo(userId, userId, token).done(new PromisedTask.TaskCallback<UserInfo>() {
            @Override
            protected void onDone(UserInfo userInfo) {
                if (userInfo != null) {
                    CallingBrandWallFragment2.this.userInfo = userInfo;
                    AccountManager.updateUserInfo(token, userInfo, false);
                    credit = userInfo.credit != null ? NumberUtils.orZero(userInfo.credit.credit) + NumberUtils.orZero(userInfo.credit.timeLimitCoin) : 0;
                }
            }
        });
    }

    /**
     * Marks the page as seen, so the next pause reports the brands that were shown.
     */
    @Override
    public void onTabSelected() {
        Log.d(TAG, "Set hasBeenSeen true");
        userVisible = true;
    }

    /**
     * Opens the launcher and finishes the host activity. Does nothing once the fragment is
     * detached.
     */
    private void returnToLauncher() {
        if (getActivity() == null) {
            return;
        }
        startActivity(new Intent(getActivity(), LauncherActivity.class));
        getActivity().finish();
    }

    private void requireLogin() {
        // The event source tag is set before login so the login flow can pick it up.
        BcEventTag.source = "1to1call";
        AccountManager.login(getActivity(), getString(R.string.login_to_call_ba), new AccountManager.LoginCallback() {
            @Override
            public void onLoginSuccess(String auth) {
                Long userId = AccountManager.getUserId();
                if (userId == null) {
                    returnToLauncher();
                    return;
                }
                // A non-null isBA result sends this account back to the launcher; only a null
                // result loads the wall. A failed check shows an error dialog whose button also
                // returns to the launcher.
                DoNetworkBA.isBA(userId).done(new PromisedTask.TaskCallback<DoNetworkBA.Result<DoNetworkBA.IsBAResult>>() {
                    @Override
                    protected void onDone(final DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                        if (result != null && result.getResult() != null) {
                            returnToLauncher();
                        } else {
                            loadBrandWall();
                        }
                    }

                    @Override
                    protected void onError(PromisedTask.TaskError error) {
                        DoNetworkManager.logger().e(TAG, "[onError]" + "isBA:" + error);
                        if (getActivity() != null) {
                            VideoConsultationUtility.showErrorDialog(getActivity(), (di, i) -> {
                                returnToLauncher();
                            });
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed() {
                returnToLauncher();
            }

            @Override
            public void onLoginCancel() {
                returnToLauncher();
            }
        });
    }

    private void loadBrandWall() {
        // Marked as refreshing before the guards, so each early return below must clear it again.
        setRefreshing(true);

        if (getActivity() == null) {
            setRefreshing(false);
            return;
        }

        if (!YMKNetworkAPI.isNetworkAvailable()) {
            setRefreshing(false);
            VideoConsultationUtility.showNoNetworkDialog(getActivity());
            return;
        }

        // The zip waits for all three requests. A failure in any of them, or an exception from
        // validateAndMerge, goes to onBrandListError. doFinally clears the refreshing flag on both
        // success and error.
        disposables.add(
                Single.zip(
                        DoNetworkManager.load().toSingle(),
                        DoNetworkMisc.getServerTime().toSingle(),
                        DoNetworkBrand.listBrands(AccountManager.getAccountId(), 0, 2).toSingle(),
                        (manager, time, result) -> validateAndMerge(manager, time, result)
                )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .doFinally(this::onBrandsLoaded)
                        .subscribe(this::applyBrandList, this::onBrandListError)
        );
    }

    /**
     * Runs as the zip combiner, off the main thread. The offset is stored first, so it is updated
     * even when validation then fails. An unsupported configuration throws IllegalStateException,
     * which onBrandListError turns into the not-supported dialog; a missing default brand throws
     * IllegalArgumentException and gets only the generic load error.
     */
    private DoNetworkBrand.ListBrandResult validateAndMerge(
            DoNetworkManager manager, DoNetworkMisc.ServerTime time, DoNetworkBrand.ListBrandResult result) throws Exception {
        serverTimeOffset = time.getTime() - System.currentTimeMillis();
        if (!isOneOnOneSupported(manager)) {
            throw new IllegalStateException("1 on 1 not supported");
        }
        // The null checks inside isOneOnOneSupported make these reads safe.
        minAppVersion = manager.response.misc.appVer.minimum;
        minAge = manager.response.misc.minAge;
        if (result == null || result.getDefaultBrand() == null) {
            throw new IllegalArgumentException("ListBrandResult is null");
        }
        return result;
    }

    /**
     * Attached through doFinally, so it runs after both success and error.
     */
    private void onBrandsLoaded() throws Exception {
        DoNetworkManager.logger().d(TAG, "initUI listBrands done");
        setRefreshing(false);
    }

    /**
     * In two-brand mode, brands [A, B, C] give main A and second B, and [A] gives main A and
     * second null. An empty list makes the default brand the main card.
     */
    private void applyBrandList(DoNetworkBrand.ListBrandResult result) throws Exception {
        defaultBrand = result.getDefaultBrand();
        if (CollectionUtils.isEmpty(result.getBrands())) {
            mainBrand = defaultBrand;
        } else {
            mainBrand = result.getBrands().get(0);
            if (!onlyDefaultBrand) {
                secondBrand = result.getBrands().size() > 1 ? result.getBrands().get(1) : null;
            }
        }

        updateCards();
    }

    /**
     * Asks for the call-page title in the device locale. doFinally shows the page and renders the
     * cards whether the title succeeded or not. refresh is true only on the error path, where the
     * cards render in their loading state.
     */
    private void loadCallPageTitle(boolean refresh) {
        if (getActivity() == null) {
            return;
        }

        disposables.add(DoNetworkMisc.getServerTexts(
                Collections.singletonList(DoNetworkMisc.KeyOfServerTexts.CALL_PAGE_TITLE),
                LocaleUtils.getLocaleCode())
                .toSingle()
                .map(CallingBrandWallFragment2::extractCallTitle)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(() -> showContent(refresh))
                .subscribe(this::showCallTitle, this::onTitleError));
    }

    /**
     * Uses only the first text. A null result, an empty list or an empty first text throws, so
     * onTitleError sets the fallback prompt.
     */
    private static String extractCallTitle(DoNetworkMisc.ServerTexts theCallPageTitleFromServer) throws Exception {
        if (theCallPageTitleFromServer == null || CollectionUtils.isEmpty(theCallPageTitleFromServer.getTexts())
                || TextUtils.isEmpty(theCallPageTitleFromServer.getTexts().get(0).getText())) {
            throw new IllegalArgumentException("theCallPageTitleFromServer is empty");
        }
        return theCallPageTitleFromServer.getTexts().get(0).getText();
    }

    /**
     * The main page becomes visible only after both the brand list and the title request have
     * finished.
     */
    private void showContent(boolean refresh) throws Exception {
        mainPage.setVisibility(View.VISIBLE);
        refreshCards(refresh);
    }

    private void showCallTitle(String theCallPageTitleFromServer) throws Exception {
        Log.d(TAG, "theCallPageTitleFromServer: " + theCallPageTitleFromServer);
        promptView.setText(theCallPageTitleFromServer);
    }

    private void onTitleError(Throwable e) throws Exception {
        Log.e(TAG, "Something wrong when getServerText", e);
        promptView.setText(Html.fromHtml(ResourceUtils.getString(R.string.video_chat_free_prompt_bold)));
    }

    /**
     * defaultBrand is non-null here, because validateAndMerge rejects lists without it.
     * setupFirstLoad must run before onGiftReceived, since the latter reads freeCall.
     */
    private void updateCards() {
        if (getActivity() == null) {
            return;
        }

        setupFirstLoad(this.defaultBrand.getCredit() == 0);
        onGiftReceived();
        loadCallPageTitle(false);
    }

    /**
     * Runs only on the first successful load. Later loads keep the first freeCall value and the
     * credit from the cached userInfo.
     */
    private void setupFirstLoad(boolean isDefaultBrandFree) {
        if (firstLoad) {
            firstLoad = false;
            credit = userInfo != null && userInfo.credit != null ?
                    NumberUtils.orZero(userInfo.credit.credit) + NumberUtils.orZero(userInfo.credit.timeLimitCoin) :
                    0;
            freeCall = isDefaultBrandFree
                    || com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper.getInstance().isVideoConsultationFree();
        }
    }

    /**
     * Each card is bound against server-adjusted time, rendered, and then recorded as seen. With
     * forceRefresh true, cards render in the disabled call-now state without brand details.
     */
    private void refreshCards(boolean forceRefresh) {
        mainCard.bind(mainBrand, defaultBrand, System.currentTimeMillis() + serverTimeOffset);
        mainCard.render(forceRefresh);
        recordBrandSeen(mainBrand);
        if (!onlyDefaultBrand) {
            secondaryCard.bind(secondBrand, defaultBrand, System.currentTimeMillis() + serverTimeOffset);
            secondaryCard.render(forceRefresh);
            recordBrandSeen(secondBrand);
        }
    }

    /**
     * Registering shows a titled confirmation and unregistering shows an untitled one. The dialog
     * cannot be cancelled, so only the OK button closes it, and that button runs the given
     * listener.
     */
    public void showRemindDialog(boolean isRegisterAction, DialogInterface.OnClickListener onClickListener) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        if (isRegisterAction) {
            b.setTitle(R.string.reminded_register_title);
        } else {
            b.hideTitle();
        }
        b.setMessage(isRegisterAction ? R.string.reminded_register_prompt : R.string.reminded_unregister_prompt)
                .setPositiveButton(R.string.dialog_Ok, onClickListener)
                .setCancelable(false)
                .show();
    }

    /**
     * The not-supported dialog appears only for the IllegalStateException raised by
     * validateAndMerge. Every error is then logged and a retry is posted to the UI thread.
     */
    private void onBrandListError(Throwable e) {
        if (getActivity() == null) {
            return;
        }

        if (e instanceof IllegalStateException) {
            showNotSupportedDialog(getActivity());
        }

        DoNetworkManager.logger().e(TAG, "[onError] initUI listBrands: " + e);

        Globals.runOnUiThread(this::retryLoad);
    }

    /**
     * Loads the title with refresh true, so the page appears with cards in the disabled call-now
     * state, and shows a load error.
     */
    private void retryLoad() {
        loadCallPageTitle(true);
        VideoConsultationUtility.showLoadError(getActivity());
    }

    /**
     * The gates run in order: network, minimum app version, login, minimum age, permissions, and
     * then credit. Each failing gate shows its own dialog or starts login, and stops there.
     */
    private void startCall(final Activity activity,
                           final DoNetworkBrand.BrandResult brand,
                           final boolean isBrandOutDate) {
        if (!YMKNetworkAPI.isNetworkAvailable()) {
            VideoConsultationUtility.showNoNetworkDialog(activity);
            return;
        }

        if (VideoConsultationUtility.isAppVersionTooLow(minAppVersion)) {
            VideoConsultationUtility.showUpdateDialog(activity, null);
            return;
        }

        if (userInfo == null) {
            requireLogin();
            return;
        }

        if (AccountManager.getAge(new Date()) < minAge) {
            VideoConsultationUtility.showMessageDialog(activity, String.format(getString(R.string.min_age_prompt), minAge), null);
            return;
        }

        PermissionHelper permissionHelper = VideoConsultationUtility
                .permissionRequest(activity)
                .build();
        permissionHelper
                .request()
                .subscribe(new PermissionHelper.Callback(permissionHelper) {
                    @Override
                    public void onGranted() {
                        // Examples: a brand credit of 0 creates the meeting at once. Credit 3
                        // against a price of 5 is insufficient. Credit 20 against 5 gives a ratio
                        // of 4, so a confirmation is shown first. Credit 25 against 5 gives a
                        // ratio of 5 and goes straight through. The long division truncates, so 24
                        // against 5 is 4.
                        int brandCredit = brand.getCredit();
                        if (brandCredit == 0) {
                            createMeeting(userInfo, brand, isBrandOutDate);
                        } else if (credit < brandCredit) {
                            VideoConsultationUtility.showInsufficientCreditDialog(activity, null, null);
                        } else if (credit / brandCredit < 5) {
                            VideoConsultationUtility.showCreditConfirmDialog(activity, null, (dialog, which) -> {
                                createMeeting(userInfo, brand, isBrandOutDate);
                            }, credit, brandCredit);
                        } else {
                            createMeeting(userInfo, brand, isBrandOutDate);
                        }
                    }
                }, RxErrors.DEFAULT_HANDLER);
    }

    /**
     * The activity is captured up front and finished once the meeting starts. isOnDutyBrand is
     * true only when calling the default brand after the chosen brand was offline, and it selects
     * the BA_NO_ONLINE previous page.
     */
    private void createMeeting(final UserInfo userInfo, final DoNetworkBrand.BrandResult brand, final boolean isOnDutyBrand) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        DoNetworkCall.getCallId().toSingle()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DoNetworkCall.GetCallIdResponse>() {
                    @Override
                    public void accept(DoNetworkCall.GetCallIdResponse response) throws Exception {
                        YMKOneToOneCallingEvent.previousPage =
                                (isOnDutyBrand ? YMKOneToOneCallingEvent.PreviousPage.BA_NO_ONLINE : YMKOneToOneCallingEvent.PreviousPage.ONE_TO_ONE).name;
                        // A guest call needs no user info, a guest id other than -1 and a
                        // non-empty guest token.
                        boolean isGuest = userInfo == null && response != null
                                && response.getGuestId() != -1
                                && !StringUtils.isEmpty(response.getGuestToken());
                        // By operator precedence this means: no identity at all, or an empty call
                        // id.
                        if (!isGuest && userInfo == null || StringUtils.isEmpty(response.getCallId())) {
                            ToastUtils.show("Something wrong. !isGuest && userInfo == null");
                            return;
                        }
                        // Guests use the guest id, guest token and a generic caller name;
                        // logged-in users use their account id, access token and display name. The
                        // call counts as free when the brand's credit is 0.
                        MeetingInfo meetingInfo = new MeetingInfo.Builder()
                                .callId(response.getCallId())
                                .guest(isGuest)
                                .beautyAdvisor(false)
                                .userId(isGuest ? response.getGuestId() : userInfo.id)
                                .accountToken(isGuest ? response.getGuestToken() : AccountManager.getAccessToken())
                                .callerName(isGuest ? AppContext.get().getString(R.string.guest_caller) : userInfo.displayName)
                                .brandId(String.valueOf(brand.getId()))
                                .callType(0)
                                .freeCall(brand.getCredit() == 0)
                                .build();

                        VideoConsultationUtility.startMeeting(getActivity(), meetingInfo, false);
                        activity.finish();
                    }
                }, RxErrors.DEFAULT_HANDLER);
    }

    /**
     * All conditions must hold: configuration present, a non-empty minimum app version,
     * consultation enabled, and fast-camera support on the device. validateAndMerge relies on the
     * minimum version being non-empty before it reads it.
     */
    private static boolean isOneOnOneSupported(DoNetworkManager result) {
        return result != null && result.response != null
                && result.response.misc != null
                && result.response.misc.appVer != null
                && !TextUtils.isEmpty(result.response.misc.appVer.minimum)
                && result.response.enableConsult
                && CameraFeatureFlags.canUseFastCamera();
    }

    /**
     * Shown only while the ActivityGuard passes. OK leaves the app for the home screen.
     */
    private static void showNotSupportedDialog(final Activity activity) {
        if (ActivityGuard.of(activity).pass()) {
            new AlertDialog.Builder(activity)
                    .hideTitle()
                    .setMessage(R.string.not_support_video_consultation)
                    .setPositiveButton(R.string.dialog_Ok, (di, which) -> exitApp(activity, di, which))
                    .show();
        }
    }

    /**
     * The dialog is dismissed before leaving.
     */
    private static void exitApp(Activity activity, DialogInterface di, int which) {
        di.dismiss();
        ActivityHelper.goHome(activity);
        activity.finish();
    }

    /**
     * A brand with an advisor online starts a call directly. If only the default brand has one
     * online, a dialog offers to call it instead. If neither does, an information dialog is shown.
     * Each branch logs CALL_NOW with the clicked brand id and its online flag.
     */
    private class BrandClickListener implements View.OnClickListener {
        private final DoNetworkBrand.BrandResult brand;

        BrandClickListener(DoNetworkBrand.BrandResult brand) {
            this.brand = brand;
        }

        @Override
        public void onClick(View v) {
            final FragmentActivity activity = CallingBrandWallFragment2.this.getActivity();
            // A null brand can come from renderCallNow while cards are loading.
            if (activity == null || brand == null || defaultBrand == null) {
                return;
            }
            if (this.brand.getOnlineCount() > 0) {
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.CALL_NOW)
                        .setOnline(true)
                        .setBrandId(String.valueOf(brand.getId()))
                        .send();
                startCall(activity, brand, false);
            } else if (defaultBrand.getOnlineCount() > 0) {
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.CALL_NOW)
                        .setOnline(false)
                        .setBrandId(String.valueOf(brand.getId()))
                        .send();
                new YMKOneToOneCallOtherBAPopupEvent.CallOtherBAPopupEventBuilder(YMKOneToOneCallOtherBAPopupEvent.Operation.SHOW)
                        .setBrandId(String.valueOf(brand.getId()))
                        .send();
                new AlertDialog.Builder(getActivity())
                        .hideTitle()
                        .setMessage(Html.fromHtml(String.format(ResourceUtils.getString(R.string.check_if_need_call_default_brand), brand.getBrand().getName())))
                        .setPositiveButton(R.string.call_now, (di, i) -> onCallOtherBrandConfirmed(di, i))
                        .setNegativeButton(R.string.later, null)
                        .setCancelable(false)
                        .show();
            } else {
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.CALL_NOW)
                        .setOnline(false)
                        .setBrandId(String.valueOf(brand.getId()))
                        .send();
                new AlertDialog.Builder(activity)
                        .hideTitle()
                        .setMessage(Html.fromHtml(String.format(ResourceUtils.getString(R.string.no_beauty_advisors_are_available_now_from_the_specific_brand),
                                brand.getBrand().getName())))
                        .setPositiveButton(R.string.dialog_Ok, null)
                        .setCancelable(false)
                        .show();
            }
        }

        /**
         * Calls the default brand rather than the clicked one, and passes true, which
         * createMeeting maps to the BA_NO_ONLINE previous page.
         */
        private void onCallOtherBrandConfirmed(DialogInterface di, int i) {
            new YMKOneToOneCallOtherBAPopupEvent.CallOtherBAPopupEventBuilder(YMKOneToOneCallOtherBAPopupEvent.Operation.CALL_NOW)
                    .setBrandId(String.valueOf(brand.getId()))
                    .send();
            startCall(CallingBrandWallFragment2.this.getActivity(), defaultBrand, true);
        }
    }

    /**
     * A new instance is created each time a card renders in reminder mode. remindEnabled holds the
     * state the last click aimed for, and handling blocks repeat clicks until the result dialog is
     * closed.
     */
    private class RemindMeClickListener implements View.OnClickListener {
        private final String brandId;
        private boolean remindEnabled;
        private boolean handling;

        RemindMeClickListener(String brandId) {
            this.brandId = brandId;
        }

        @Override
        public void onClick(View v) {
            // Single.just takes the registration state at click time, on the main thread, before
            // subscribeOn applies. A false result, which happens only when a click is ignored, is
            // filtered out and becomes false via toSingle(false).
            disposables.add(
                    Single.just(OneOnOneRemindService.isRegistered(brandId))
                            .flatMap((Function<Boolean, SingleSource<Boolean>>) this::toggleReminder)
                            .filter((Predicate<Boolean>) this::checkReminderResult)
                            .toSingle(false)
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(this::onReminderToggled, this::onReminderError)
            );
        }

        /**
         * While a previous toggle is still in progress or its dialog is open, this returns false,
         * which ends up ignored. Otherwise it flips the target state, logs the matching events and
         * registers or unregisters; a failed result becomes an error.
         */
        private SingleSource<Boolean> toggleReminder(Boolean isRemindSet) throws Exception {
            if (handling) {
                return Single.just(false);
            }
            handling = true;
            remindEnabled = !isRemindSet;
            if (remindEnabled) {
                EventTracker.getInstance().logEvent("BA1on1_remind_me_click");
                EventTracker.logTag("BA11");
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.REMIND_ME)
                        .setBrandId(brandId)
                        .send();
                return Single.wrap(OneOnOneRemindService.register(brandId)).map(this::requireSuccess);
            } else {
                EventTracker.getInstance().logEvent("BA1on1_cancel_reminder_click");
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.CANCEL_REMINDER)
                        .setBrandId(brandId)
                        .send();
                return Single.wrap(OneOnOneRemindService.unregister(brandId)).map(this::requireSuccess);
            }
        }

        /**
         * Turns an unsuccessful register or unregister into an error, so onReminderError shows the
         * error dialog.
         */
        private Boolean requireSuccess(Boolean success) throws Exception {
            if (!success) {
                throw new IllegalStateException("The reminder action did not succeed.");
            }
            return success;
        }

        /**
         * false only comes from the handling guard, because requireSuccess has already thrown for
         * failures. After a success, the service state must match the target state; otherwise this
         * throws and the error dialog is shown.
         */
        private boolean checkReminderResult(Boolean success) throws Exception {
            if (!success) {
                return false;
            } else if (remindEnabled != OneOnOneRemindService.isRegistered(brandId)) {
                throw new IllegalStateException("The action result not meets the expectation.");
            } else {
                return remindEnabled == OneOnOneRemindService.isRegistered(brandId);
            }
        }

        /**
         * Re-rendering the cards switches the icon and background between the set and unset
         * states. handling is cleared only when the dialog's OK is tapped.
         */
        private void onReminderToggled(Boolean success) throws Exception {
            if (success) {
                refreshCards(false);
                showRemindDialog(remindEnabled, (di, i) -> resetAfterDismiss(di, i));
            }
        }

        private void resetAfterDismiss(DialogInterface di, int which) {
            handling = false;
        }

        /**
         * The error dialog's button clears handling so the card can be tapped again.
         */
        private void onReminderError(Throwable e) throws Exception {
            Log.d(TAG, "Click Remind Me button fail, throwable: " + e);
            VideoConsultationUtility.showErrorDialog(getActivity(), (di, i) -> resetAfterError(di, i));
        }

        private void resetAfterError(DialogInterface di, int which) {
            handling = false;
        }
    }

    /**
     * Holds one card's views, looked up by main or secondary ids. bind stores the brand together
     * with its callable and open-now state, and render applies them to the views. tipView is that
     * card's reminder prompt, and refreshAction is the shared action that hides both prompts.
     */
    private class BrandCardViewHolder {
        private final ImageView brandImage;
        private final View cardView;
        private final TextView callNowButton;
        private final TextView remindMeButton;
        private final View servicePromptMask;
        private final View descriptionContainer;
        private final TextView brandName;
        private final ImageView icon;
        private final TextView serviceHours;
        private final TextView liveChatLink;
        private final boolean isMain;

        private final View tipView;
        private final Runnable refreshAction;

        private boolean canCall;
        private boolean isOpenNow;
        private DoNetworkBrand.BrandResult brand;

        BrandCardViewHolder(View cardView, View tipView, Boolean isMain, Runnable refreshAction) {
            this.cardView = cardView;
            this.isMain = isMain;
            this.tipView = tipView;
            this.refreshAction = refreshAction;
            if (isMain) {
                brandImage = (ImageView) this.cardView.findViewById(R.id.mainBrandImage);
                callNowButton = (TextView) this.cardView.findViewById(R.id.mainCallNow);
                remindMeButton = (TextView) this.cardView.findViewById(R.id.mainRemindMe);
                servicePromptMask = this.cardView.findViewById(R.id.mainServicePromptMask);
                descriptionContainer = this.cardView.findViewById(R.id.mainDescriptionContainer);
                brandName = (TextView) this.cardView.findViewById(R.id.mainBrandName);
                icon = (ImageView) this.cardView.findViewById(R.id.mainIcon);
                serviceHours = (TextView) this.cardView.findViewById(R.id.mainServiceHours);
                liveChatLink = (TextView) this.cardView.findViewById(R.id.mainLiveChatLink);
            } else {
                brandImage = (ImageView) this.cardView.findViewById(R.id.secondaryBrandImage);
                callNowButton = (TextView) this.cardView.findViewById(R.id.secondaryCallNow);
                remindMeButton = (TextView) this.cardView.findViewById(R.id.secondaryRemindMe);
                servicePromptMask = this.cardView.findViewById(R.id.secondaryServicePromptMask);
                descriptionContainer = this.cardView.findViewById(R.id.secondaryDescriptionContainer);
                brandName = (TextView) this.cardView.findViewById(R.id.secondaryBrandName);
                icon = (ImageView) this.cardView.findViewById(R.id.secondaryIcon);
                serviceHours = (TextView) this.cardView.findViewById(R.id.secondaryServiceHours);
                liveChatLink = (TextView) this.cardView.findViewById(R.id.secondaryLiveChatLink);
            }
        }

        /**
         * Null brand or default brand leaves the card neither callable nor open, as happens for a
         * secondary card with no second brand.
         */
        void bind(DoNetworkBrand.BrandResult brand, DoNetworkBrand.BrandResult defaultBrand, long currentTime) {
            this.brand = brand;
            if (brand == null || defaultBrand == null) {
                canCall = false;
                isOpenNow = false;
                return;
            }
            // A brand counts as callable when it or the default brand has an advisor online,
            // because BrandClickListener can fall back to the default brand.
            this.canCall = brand.getOnlineCount() > 0 || defaultBrand.getOnlineCount() > 0;
            this.isOpenNow = VideoConsultationUtility.isInServiceTime(brand.getSchedule(), currentTime);
        }

        /**
         * A null brand or the loading flag gives the disabled call-now state, without touching
         * name or image. Without a POC, the image is left as it was. Otherwise the one-brand or
         * two-brand image is used, and it is hidden when that URL is empty.
         */
        private void render(boolean isLoading) {
            final DoNetworkBrand.BrandResult brand = this.brand;
            if (brand == null || isLoading) {
                renderCallNow(true);
                return;
            }
            brandName.setText(brand.getBrand().getName());
            if (brand.getPoc() != null) {
                if (onlyDefaultBrand) {
                    if (TextUtils.isEmpty(brand.getPoc().getOneBrandImage())) {
                        brandImage.setVisibility(View.INVISIBLE);
                    } else {
                        brandImage.setImageURI(Uri.parse(brand.getPoc().getOneBrandImage()));
                        brandImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (TextUtils.isEmpty(brand.getPoc().getTwoBrandImage())) {
                        brandImage.setVisibility(View.INVISIBLE);
                    } else {
                        brandImage.setImageURI(Uri.parse(brand.getPoc().getTwoBrandImage()));
                        brandImage.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Both conditions are needed. For example, a brand within its service hours with no
            // advisor online anywhere gets the reminder layout.
            if (isOpenNow && canCall) {
                renderCallNow(false);
            } else {
                renderRemindMe();
            }
        }

        /**
         * The click wrapper stores the promoting-brand seen time before BrandClickListener runs.
         * finishAction(false) hides both reminder prompts without marking the tip dismissed.
         */
        private void renderCallNow(boolean disableBrandBackground) {
            icon.setImageResource(R.drawable.ico_1on1_phone_white_m);
            servicePromptMask.setVisibility(View.GONE);
            callNowButton.setVisibility(View.VISIBLE);
            remindMeButton.setVisibility(View.GONE);
            cardView.setOnClickListener(new ActionClickListener(new BrandClickListener(brand), () -> markPromptShown()));
            // The theme color is used only for an active POC. Otherwise an empty string is passed
            // to fromColor.
            String color = brand != null && brand.getPoc() != null && brand.getPoc().isActive() ? brand.getPoc().getThemeColor() : "";
            descriptionContainer.setBackgroundColor(disableBrandBackground ?
                    getResources().getColor(R.color.call_btn_disable_background) : VideoConsultationUtility.POCBrand.fromColor(color).getBackgroundColor());
            finishAction(false);
        }

        /**
         * The click wrapper runs onCardClick first, which stores the seen time, dismisses the tip
         * for good and hides the prompts, and then toggles the reminder.
         */
        private void renderRemindMe() {
            final String brandId = String.valueOf(brand.getId());
            boolean isRemindSet = OneOnOneRemindService.isRegistered(brandId);
            cardView.setOnClickListener(new ActionClickListener(new RemindMeClickListener(brandId), () -> onCardClick()));
            servicePromptMask.setVisibility(View.VISIBLE);
            // The split expects at least two parts. For example, "Mon-Fri, 10:00-18:00" becomes
            // "Mon-Fri,\n10:00-18:00".
            String[] dayAndTimeArray = brand.getServiceHours().split(", ");
            String dayAndTime = dayAndTimeArray[0] + ",\n" + dayAndTimeArray[1];
            String color;
            // A missing POC raises an exception here, which is caught so that fromColor receives
            // null.
            try {
                color = brand.getPoc().getThemeColor();
            } catch (Throwable t) {
                color = null;
            }
            serviceHours.setText(onlyDefaultBrand ?
                    VideoConsultationUtility.POCBrand.fromColor(color).formatOneBrandHours(dayAndTime)
                    : VideoConsultationUtility.POCBrand.fromColor(color).formatTwoBrandHours(dayAndTime, brand.getBrand().getName()));
            bindLiveChat();

            callNowButton.setVisibility(View.GONE);
            remindMeButton.setVisibility(View.VISIBLE);

            // A reminder that is set shows the disabled background with a check icon; an unset one
            // shows the highlight color with a bell.
            if (isRemindSet) {
                descriptionContainer.setBackgroundColor(
                        getResources().getColor(R.color.call_btn_disable_background));
                icon.setImageResource(R.drawable.ico_1on1_v_white_s);
            } else {
                descriptionContainer.setBackgroundColor(
                        getResources().getColor(R.color.rating_submit));
                icon.setImageResource(R.drawable.ico_1on1_bell_white_m);
            }

            // The tip appears only without a reminder and before it has been dismissed. In
            // two-brand mode it appears only on the secondary card.
            if (!isRemindSet
                    && !PreferenceHelper.isRemindMeTipDismissed()
                    && (onlyDefaultBrand || !isMain)) {
                tipView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * finishAction(true) stores the tip dismissal, so later renders do not show the tip again.
         */
        private void onCardClick() {
            markPromptShown();
            finishAction(true);
        }

        /**
         * The live-chat link appears only for an active POC with a non-empty URL while an activity
         * is attached. The ActivityGuard wrapper checks that activity's state before running the
         * click.
         */
        private void bindLiveChat() {
            final Activity activity = getActivity();
            if (brand.getPoc() == null
                    || !brand.getPoc().isActive()
                    || TextUtils.isEmpty(brand.getPoc().getLiveChatUrl())
                    || activity == null) {
                liveChatLink.setVisibility(View.GONE);
                return;
            }
            liveChatLink.setVisibility(View.VISIBLE);
            liveChatLink.setOnClickListener(ActivityGuard.wrap(ActivityGuard.of(activity), view -> openLiveChat(activity, view)));
        }

        /**
         * Opens the chat URL in the web viewer, passing an intent for
         * VideoConsultationUserActivity, with the NO_SHOW_POU extra, as its back target. That
         * extra's key is read from a string resource.
         */
        private void openLiveChat(Activity activity, View view) {
            new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.EL_WEB_MESSAGE)
                    .send();
            String link = brand.getPoc().getLiveChatUrl();

            Intent intent = new Intent(AppContext.get(), VideoConsultationUserActivity.class);
            intent.putExtra("NO_SHOW_POU", true);

            Intent elintent = new Intent(activity, WebViewerExActivity.class);
            elintent.putExtra("RedirectUrl", link)
                    .putExtra("Title", AppContext.get().getResources().getString(R.string.el_live_chat_title))
                    .putExtra(AppContext.get().getResources().getString(R.string.BACK_TARGET_INTENT), intent);
            activity.startActivity(elintent);
        }

        /**
         * Applies only to brands with an active POC. initCards compares the stored time with today
         * to decide the red dot when the view is next created.
         */
        private void markPromptShown() {
            if (brand == null || brand.getPoc() == null || !brand.getPoc().isActive()) {
                return;
            }
            PreferenceHelper.setPromotingBrandSeenTime(System.currentTimeMillis());
        }

        /**
         * true also stores the reminder tip as dismissed. Both paths run the shared action that
         * hides the prompts.
         */
        private void finishAction(boolean refresh) {
            if (refresh) {
                PreferenceHelper.setRemindMeTipDismissed(true);
            }
            refreshAction.run();
        }

        // Runs the extra action before handing the click to the wrapped listener.
        private class ActionClickListener implements View.OnClickListener {
            private final Runnable afterAction;
            private final View.OnClickListener delegate;

            ActionClickListener(View.OnClickListener delegate, Runnable afterAction) {
                this.afterAction = afterAction;
                this.delegate = delegate;
            }

            @Override
            public void onClick(View v) {
                // This order means the seen time, the tip dismissal and the prompt hiding are all
                // done before the call or reminder flow starts.
                afterAction.run();
                delegate.onClick(v);
            }
        }
    }
}

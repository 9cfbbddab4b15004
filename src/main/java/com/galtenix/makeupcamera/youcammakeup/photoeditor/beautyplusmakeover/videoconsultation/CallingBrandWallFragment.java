/*
 * Shows one brand's one-on-one video consultation page with an intro video, a call button or a
 * reminder button. On resume or pull-to-refresh, loadBrands fetches the server config, the server
 * time and the brand list together, keeps the first brand (or the default brand), and
 * showBrandContent picks the call UI or the remind-me UI from the brand's service hours and
 * advisor count. The fields filled by loading (brandResult, userInfo, coinBalance, freeCall,
 * serverTimeOffset, minAppVersion, minAge) are read later by the click listeners. Tapping the call
 * button runs network, app-version, age, permission and coin checks before requesting a call id
 * and starting the call; signed-out users either log in or take a guest call. The intro player is
 * created in onActivityCreated, paused when the page is hidden, paused or stopped, and released in
 * onDestroyView.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.cyberlink.beautycircle.controller.activity.MainActivity;
import com.cyberlink.beautycircle.controller.clflurry.BcEventTag;
import com.cyberlink.beautycircle.model.network.NetworkUser;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBA;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkBrand;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkCall;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkManager;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkMisc;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneCallingEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneConsultationEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.PermissionHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.doserver.OneOnOneRemindService;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.model.MeetingInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.LauncherActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraCtrl;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.CameraFeatureFlags;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.common.AppContext;
import com.pf.common.flow.LaunchFlow;
import com.pf.common.glide.module.GlideImageLoader;
import com.pf.common.permission.PermissionRequest;
import com.pf.common.rx.RxErrors;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.LocaleUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.NumberUtils;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.ToastUtils;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.AnalyticsTracker;
import com.pf.common.utility.AccessChecker;
import com.pf.exoplayer2.ui.LivePlayer;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import w.RoundedColorLayout;
import w.dialogs.AlertDialog;

import ycl.livecore.LiveCoreConfig;
import ycl.livecore.LiveCoreSettings;

/**
 * Overrides the onGiftReceived and onTabSelected hooks of BaseConsultationFragment in addition to
 * the fragment lifecycle methods.
 */
public class CallingBrandWallFragment extends BaseConsultationFragment {
    private static final String TAG = "CallingBrandWallFragment";
    /**
     * Assigned in the instance initializer below and shared by the video frame, the play button
     * and the cover image, so a tap on any of them starts or retries the intro video.
     */
    final View.OnClickListener videoClickListener;
    /**
     * Toggles sound only while the intro video is actually playing.
     */
    final View.OnClickListener muteClickListener;
    private SwipeRefreshLayout refreshLayout;
    private RoundedColorLayout callButtonLayout;
    private TextView promptText;
    private TextView coinPerMinText;
    private TextView balancePromptText;
    private TextView freePromptText;
    private View coinPerMinArea;
    private View noBrandPage;
    private View underagePage;
    private View checkIcon;
    /**
     * Brand picked by the last successful loadBrands; null until one finishes. startVideoCall and
     * RemindMeClickListener read its id without a null check, so they depend on a load having
     * completed first.
     */
    private DoNetworkBrand.BrandResult brandResult;
    private UserInfo userInfo;
    /**
     * Stays true until the first initCreditState call, so the balance and free-call flag are
     * computed from the cached user info only once per fragment instance; later balance updates
     * come from onGiftReceived.
     */
    private boolean creditChecked = true;
    /**
     * Sum of credit and timeLimitCoin; zero when there is no user or no credit record.
     */
    private long coinBalance;
    private boolean freeCall;
    /**
     * Server time minus the local clock in milliseconds. For example, server 1,000,500 and local
     * 1,000,000 give 500, which showBrandContent adds to the current time before checking service
     * hours.
     */
    private long serverTimeOffset;
    /**
     * Volatile because it is read in onRefresh and written from the load callbacks.
     */
    private volatile boolean refreshing;
    /**
     * Set from the user-visible hint in onResume and forced true by onTabSelected.
     */
    private volatile boolean seen;
    /**
     * Both come from the server config in loadBrands and are checked by CallNowClickListener
     * before a call starts.
     */
    private String minAppVersion;
    private int minAge;
    private LivePlayer player;
    private AspectRatioFrameLayout videoFrame;
    private View playButton;
    private View statusView;
    private ImageView muteButton;
    private ImageView introVideoPreview;
    private View remindMeButton;
    private TextView noBAPromptText;
    private TextView remindMeText;
    /**
     * Starts muted; setMuted keeps this flag and the mute icon in step.
     */
    private volatile boolean muted = true;
    /**
     * Lets showBrandContent load the intro video automatically only the first time content is
     * shown; later loads need a tap.
     */
    private boolean firstLoad = true;
    /**
     * Holds the server-title subscription; disposing it in onDestroy cancels a pending title
     * update.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Switches between the cover image with its play button and the video surface as playback
     * starts and ends.
     */
    private final LivePlayer.LivePlayerListener playerListener = new LivePlayer.LivePlayerListenerAdapter() {
        @Override
        public void onStateChanged(int state) {
            // 4: playback ended
            if (state == 4) {
                // Restoring the cover and play button while leaving the player prepared but not
                // playing lets the next tap reach the reload branch in videoClickListener.
                introVideoPreview.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                player.pause();
            }
        }

        @Override
        public void onFirstFrame() {
            // The cover is hidden only once a frame has rendered, so the user never sees an empty
            // video surface between the tap and playback.
            playButton.setVisibility(View.GONE);
            introVideoPreview.setVisibility(View.GONE);
        }
    };

    {
        videoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null activity means the fragment is detached; the dialog helpers below need
                // one.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // A prepared player with zero duration means the last load failed, so retry. A
                // prepared, playable video that is not playing is loaded again to play.
                if (player.isPrepared()) {
                    if (player.getMediaControl().getDuration() == 0) {
                        // When offline, a retry would fail again, so a server error dialog is
                        // shown instead.
                        if (YMKNetworkAPI.isNetworkAvailable()) {
                            // Retry loading the video
                            loadIntroVideo(muted);
                        } else {
                            VideoConsultationUtility.showServerErrorDialog(getActivity());
                        }
                    } else if (!player.getMediaControl().isPlaying()) {
                        loadIntroVideo(muted);
                    }
                } else {
                    loadIntroVideo(muted);
                }
            }
        };

        muteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    // Player not created yet
                    return;
                }
                // The flag is flipped first so player.setMute receives the new value: muted true
                // becomes false and the player is unmuted.
                if (player.isPrepared() && player.getMediaControl().isPlaying()) {
                    setMuted(!muted);
                    player.setMute(muted);
                }
            }
        };
    }

    /**
     * Pull-to-refresh is routed through onRefresh so a load already in progress is not started
     * twice.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = () -> onRefresh();

    private final AccountManager.LoginCallback loginListener;

    {
        // Passed to AccountManager.login by CallNowClickListener when guest calls are disabled.
        // After login it checks whether the account is a beauty advisor before staying on this
        // page.
        loginListener = new AccountManager.LoginCallback() {
            @Override
            public void onLoginSuccess(String userId) {
                // The userId argument is not used; the id is read back from AccountManager, and if
                // none is stored the user is sent to the launcher.
                final Long uid = AccountManager.getUserId();
                if (uid == null) {
                    openLauncher();
                    return;
                }
                DoNetworkBA.isBA(uid.longValue()).done(new PromisedTask.PromisedTaskCallback() {
                    @Override
                    protected void onDone(Object result) {
                        onIsBaResult((DoNetworkBA.Result<DoNetworkBA.IsBAResult>) result);
                    }

                    protected void onIsBaResult(DoNetworkBA.Result<DoNetworkBA.IsBAResult> result) {
                        // A null response or a null inner result is treated as "not an advisor",
                        // so the brand page is reloaded for the newly signed-in user.
                        if (result == null || result.getResult() == null) {
                            loadBrands();
                        } else {
                            // A beauty advisor account goes back to the launcher.
                            openLauncher();
                        }
                    }

                    @Override
                    protected void onError(final PromisedTask.TaskError result) {
                        // The error is logged before the activity check so it is recorded even if
                        // the fragment has been detached; the dialog's button leads to the
                        // launcher.
                        DoNetworkManager.logger().e(TAG, "[onError]isBA:" + result);
                        if (getActivity() == null) {
                            return;
                        }
                        VideoConsultationUtility.showErrorDialog(getActivity(), (di, i) -> onErrorDialogClick(di, i));
                    }

                    private void onErrorDialogClick(final DialogInterface di, int i) {
                        openLauncher();
                    }
                });
            }

            @Override
            public void onLoginFailed() {
                // Nothing to do
            }

            @Override
            public void onLoginCancel() {
                // Nothing to do.
            }
        };
    }

    @Override
    public void onPause() {
        Log.b(TAG, getClass().getName() + " Lifecycle: onPause");
        super.onPause();
        // Exactly one of onPause and onStop pauses the video, depending on whether the SDK level
        // is above 23, so each trip to the background pauses playback once.
        if (Util.SDK_INT <= 23) {
            pauseOnStop();
        }
    }

    @Override
    public void onStop() {
        Log.b(TAG, getClass().getName() + " Lifecycle: onStop");
        super.onStop();
        if (Util.SDK_INT > 23) {
            pauseOnStop();
        }
    }

    @Override
    public void onResume() {
        Log.b(TAG, getClass().getName() + " Lifecycle: onResume");
        super.onResume();
        // Reads the pager's visibility hint at resume time; onTabSelected can set it later.
        seen = getUserVisibleHint();
        Log.b(TAG, "getUserVisibleHint in onResume: " + seen);
        // userInfo is reloaded on each resume so a login made elsewhere is picked up before
        // loadBrands, although initCreditState uses it for the balance only the first time.
        userInfo = AccountManager.getUserInfo();
        loadBrands();
    }

    @Override
    public void onDestroyView() {
        Log.b(TAG, getClass().getName() + " Lifecycle: onDestroyView");
        super.onDestroyView();
        // The player was created in onActivityCreated, so it must be released here along with the
        // views it draws into.
        releasePlayer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the server-title request so setCallTitle cannot touch a destroyed view.
        disposables.dispose();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Hiding the tab pauses playback; becoming visible again does not resume it, the user
            // has to tap.
            pausePlayback();
        }
    }

    /**
     * Pauses first so the cover and play button are restored, then frees the player; assumes
     * onActivityCreated has already created the player.
     */
    protected void releasePlayer() {
        pausePlayback();
        player.release();
    }

    /**
     * Does nothing before the player is prepared; otherwise it pauses and shows the play button
     * and cover so a later tap reloads the video.
     */
    protected void pausePlayback() {
        if (player != null && player.isPrepared()) {
            player.pause();
            playButton.setVisibility(View.VISIBLE);
            introVideoPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Separate hook so subclasses can change what onPause and onStop do without touching
     * pausePlayback.
     */
    protected void pauseOnStop() {
        pausePlayback();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here rather than in onCreateView because it needs both the inflated videoFrame
        // and the activity; preview mode is turned on before any source is prepared.
        player = LivePlayer.create(getActivity(), videoFrame, playerListener, false, LiveCoreConfig.getPlayerConfig());
        player.setPreviewMode(true);
        player.setStatusView(statusView, LiveCoreSettings.getStatusConfig());

        // The square frame is 70% of the screen width when navigation is on-screen and 80%
        // otherwise; on a 1080 px wide screen that is 756 px or 864 px.
        if (hasOnScreenNavigation(getActivity())) {
            videoFrame.getLayoutParams().height = (int) (ResourceUtils.getScreenWidth() * 0.7);
            videoFrame.getLayoutParams().width = (int) (ResourceUtils.getScreenWidth() * 0.7);
        } else {
            videoFrame.getLayoutParams().height = (int) (ResourceUtils.getScreenWidth() * 0.8);
            videoFrame.getLayoutParams().width = (int) (ResourceUtils.getScreenWidth() * 0.8);
        }
        videoFrame.requestLayout();

        // Loads the server config here only to show the cover image and the play and mute buttons;
        // the video itself is loaded later by loadIntroVideo.
        DoNetworkManager.load().toSingle().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(manager -> onServerConfig(manager), e -> showVideoError(e));
        setupRefreshLayout();
    }

    private void onServerConfig(DoNetworkManager manager) throws Exception {
        // A config without an init response or misc section is rejected by throwing, so no cover
        // is shown from it.
        if (manager == null || manager.initResponse == null || manager.initResponse.misc == null) {
            throw new IllegalArgumentException("The response is null");
        }

        // The play and mute buttons are shown only when the config names a non-empty intro video.
        showIntroCover(manager.initResponse.misc.introCover, !StringUtils.isEmpty(manager.initResponse.misc.introVideo));
    }

    private void showVideoError(Throwable e) throws Exception {
        // The frame is revealed even on failure so the page layout is not left with a hidden area.
        videoFrame.setVisibility(View.VISIBLE);
        Log.b(TAG, e.toString());
    }

    private void showIntroCover(String introCover, boolean hasVideo) {
        // INVISIBLE rather than GONE keeps the buttons' space in the layout.
        playButton.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
        muteButton.setVisibility(hasVideo ? View.VISIBLE : View.INVISIBLE);
        // The frame becomes visible only after the cover image loads or fails to load, so it never
        // appears empty while the image is downloading.
        GlideImageLoader.with(this).load(introCover).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                introVideoPreview.setImageDrawable(resource);
                videoFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                videoFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up views and attaches listeners; the player is created later in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fragment_calling_wall, container, false);

        refreshLayout = view.findViewById(R.id.pullToRefreshLayout);
        callButtonLayout = view.findViewById(R.id.btnCall);
        promptText = view.findViewById(R.id.prompt);
        coinPerMinText = view.findViewById(R.id.coinPerMin);
        balancePromptText = view.findViewById(R.id.balancePrompt);
        freePromptText = view.findViewById(R.id.freePrompt);
        coinPerMinArea = view.findViewById(R.id.coinPerMinArea);
        noBrandPage = view.findViewById(R.id.no_brand_page);
        underagePage = view.findViewById(R.id.underage_page);
        videoFrame = view.findViewById(R.id.video_frame);
        playButton = view.findViewById(R.id.btnPlay);
        statusView = view.findViewById(R.id.status_view);
        introVideoPreview = view.findViewById(R.id.introVideoPreview);
        remindMeButton = view.findViewById(R.id.btnRemindMe);
        noBAPromptText = view.findViewById(R.id.noBAPrompt);
        remindMeText = view.findViewById(R.id.textRemindMe);
        checkIcon = view.findViewById(R.id.iconCheck);
        muteButton = view.findViewById(R.id.btnMute);

        videoFrame.setOnClickListener(videoClickListener);
        playButton.setOnClickListener(videoClickListener);
        introVideoPreview.setOnClickListener(videoClickListener);
        muteButton.setOnClickListener(muteClickListener);

        return view;
    }

    /**
     * Updates the flag and icon only; callers must also call player.setMute so the sound matches.
     */
    private void setMuted(boolean muted) {
        this.muted = muted;
        muteButton.setImageResource(muted ? R.drawable.btn_1on1_intro_video_sound_off :
                R.drawable.btn_1on1_intro_video_sound_on);
    }

    private void setupRefreshLayout() {
        if (refreshLayout != null) {
            // The same colour is passed four times so every step of the spinner animation uses it.
            refreshLayout.setColorSchemeResources(
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style,
                    R.color.bc_color_main_style
            );

            refreshLayout.setEnabled(true);
            refreshLayout.setOnRefreshListener(refreshListener);
        }
    }

    /**
     * A pull during a running load just stops the spinner instead of starting a second load.
     */
    private void onRefresh() {
        if (!isRefreshing()) {
            loadBrands();
        } else {
            setRefreshing(false);
        }
    }

    protected boolean isRefreshing() {
        return refreshing;
    }

    /**
     * @param refreshing True to indicate the layout is in a refreshing state.
     */
    protected void setRefreshing(boolean refreshing) {
        // Setting true only records the state, since the swipe gesture already shows the spinner;
        // false also hides the spinner.
        this.refreshing = refreshing;
        if (!this.refreshing && this.refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * Starts the launcher and finishes the host activity, so this page is not left on the back
     * stack.
     */
    private void openLauncher() {
        if (getActivity() == null) {
            return;
        }
        startActivity(new Intent(getActivity(), LauncherActivity.class));
        getActivity().finish();
    }

    /**
     * A null userInfo marks a guest call, which then uses the guest id and token returned by the
     * server.
     */
    private void startVideoCall(final UserInfo userInfo) {
        final Activity activity = getActivity();
        if (activity != null) {
            DoNetworkCall.getCallId().toSingle().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    a((DoNetworkCall.GetCallIdResponse) o);
                }

                public void a(DoNetworkCall.GetCallIdResponse response) throws Exception {
                    // Records the calling page before the call screen is opened.
                    YMKOneToOneCallingEvent.previousPage = YMKOneToOneCallingEvent.PreviousPage.ONE_TO_ONE.name;
                    // Guest only when there is no user, and the server returned a guest id other
                    // than -1 together with a non-empty token. For example, no user with guest id
                    // 42 and a token is a guest; guest id -1 is not, and the toast is shown.
                    boolean isGuest = userInfo == null && response != null && response.getGuestId().longValue() != -1L
                            && !StringUtils.isEmpty(response.getGuestToken());
                    if ((!isGuest && userInfo == null) || StringUtils.isEmpty(response.getCallId())) {
                        ToastUtils.show("Something wrong. !isGuest && userInfo == null");
                        return;
                    }
                    // Guests get the server's guest id, guest token and the guest caller label;
                    // signed-in users get their account id, account token and display name. Both
                    // get the brand id from brandResult and the current freeCall flag.
                    MeetingInfo meetingInfo = new MeetingInfo.Builder()
                        .callId(response.getCallId())
                        .guest(isGuest)
                        .beautyAdvisor(false)
                        .userId(isGuest ? response.getGuestId().longValue() : userInfo.id)
                        .accountToken(isGuest ? response.getGuestToken() : AccountManager.getAccountToken())
                        .callerName(isGuest ? AppContext.get().getString(R.string.guest_caller) : userInfo.displayName)
                        .brandId(String.valueOf(brandResult.getBrandId()))
                        .callType(0)
                        .freeCall(freeCall)
                        .build();
                    VideoConsultationUtility.startCall(getActivity(), meetingInfo, false);
                    // The host activity is finished once the call screen is started, so leaving
                    // the call does not return here.
                    activity.finish();
                }
            }, RxErrors.DEFAULT_ERROR_CONSUMER);
        }
    }

    /**
     * Disables pull-to-refresh and swaps the brand page for the underage page; while that page is
     * visible loadBrands returns at once.
     */
    private void showUnderageView() {
        refreshLayout.setEnabled(false);
        underagePage.setVisibility(View.VISIBLE);
        noBrandPage.setVisibility(View.GONE);
        View makeupCamBtn = underagePage.findViewById(R.id.launcherMakeupCamBtn);
        if (makeupCamBtn != null) {
            makeupCamBtn.setOnClickListener(new View.OnClickListener() {

                // Calls LaunchFlow.prepare before building the camera permission request, which
                // includes the required and optional camera permissions.
                private PermissionRequest createPermissionRequest(Activity activity) {
                    LaunchFlow.prepare(activity);
                    return PermissionHelper.builder(activity, R.string.permission_camera_fail)
                        .permissions(CameraCtrl.getCameraPermissions())
                        .optionalPermissions(CameraCtrl.getOptionalCameraPermissions())
                        .build();
                }

                @Override
                public void onClick(View v) {
                    if (!ActivityUtils.isAlive(getActivity())) {
                        return;
                    }
                    final PermissionRequest request = createPermissionRequest(getActivity());
                    // When the camera permissions are granted, CameraCtrl is notified first, then
                    // the makeup camera opens.
                    request.request().subscribe(new PermissionRequest.CodedPermissionCallback(request, 1) {
                        @Override
                        public void onGranted() {
                            CameraCtrl.onPermissionGranted(getActivity(), request);
                            ActivityHelper.openMakeupCam((Context) getActivity());
                        }

                    }, RxErrors.DEFAULT_ERROR_CONSUMER);
                }

            });
        }
        TextView hotTrends = underagePage.findViewById(R.id.btn_browse_hot_trend);
        if (null != hotTrends) {
            // The HTML entities appended after the label are rendered by Html.fromHtml into a
            // space and an arrow after the text.
            hotTrends.setText(Html.fromHtml(ResourceUtils.getString(R.string.underage_browse_hot_trend_btn) + "&nbsp&gt"));
            hotTrends.setOnClickListener((View v) -> openHotTrend(v));
        }
    }

    /**
     * Opens the launcher on its search tab and finishes the host activity.
     */
    private void openHotTrend(View v) {
        if (!ActivityUtils.isAlive(getActivity())) {
            return;
        }

        Intent intent = new Intent(Globals.getInstance().getApplicationContext(), LauncherActivity.class);
        intent.putExtra("TabPage", MainActivity.TabPage.SEARCH);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Runs on resume, on pull-to-refresh and after a non-advisor login. Each early exit clears the
     * refreshing flag so the spinner does not stay on.
     */
    private void loadBrands() {
        if (underagePage.getVisibility() == View.VISIBLE) {
            return; // Share the same fragment with underage page.
        }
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

        // The combiner runs only after all three requests succeed; a failed request, or an
        // exception thrown inside the combiner, goes to onBrandLoadError instead.
        Single.zip(
                DoNetworkManager.load().toSingle(),
                DoNetworkMisc.getServerTime().toSingle(),
                DoNetworkBrand.listBrands(AccountManager.getAccountKey(), 0L, 1).toSingle(),
                (managerResult, serverTime, brandsResult) -> {
                    // Computed before the checks, so the offset is updated even when the page then
                    // turns out to be unsupported.
                    serverTimeOffset = serverTime.getTime() - System.currentTimeMillis();
                    // IllegalStateException is the marker that showInitError tests to show the
                    // not-supported dialog.
                    if (!isConsultEnabled(managerResult)) {
                        throw new IllegalStateException("1 on 1 not supported");
                    }
                    minAppVersion = managerResult.initResponse.misc.appVer.minimum;
                    minAge = managerResult.initResponse.misc.minAge;
                    if (brandsResult == null || brandsResult.getDefaultBrand() == null) {
                        throw new IllegalArgumentException("ListBrandResult is null");
                    }
                    // An empty brand list falls back to the default brand; otherwise only the
                    // first brand is used.
                    return CollectionUtils.isEmpty(brandsResult.getBrands()) ? brandsResult.getDefaultBrand()
                            : (DoNetworkBrand.BrandResult) brandsResult.getBrands().get(0);
                }
        )
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe((DoNetworkBrand.BrandResult result) -> onBrandLoaded(result), e -> onBrandLoadError(e));
    }

    /**
     * Clears refreshing before the activity check so a detached fragment still leaves the
     * refreshing state.
     */
    private void onBrandLoaded(DoNetworkBrand.BrandResult result) throws Exception {
        setRefreshing(false);
        brandResult = result;
        if (getActivity() == null) {
            return;
        }
        // A null brand still shows the page (as having no advisors) and reports a server error.
        if (brandResult == null) {
            showBrandContent(false);
            VideoConsultationUtility.showServerErrorDialog(getActivity());
            return;
        }
        // A brand charging zero coins per minute counts as a free call, but only the first call to
        // initCreditState takes effect.
        initCreditState(brandResult.getCoinsPerMinute() == 0);
        // Refreshes the balance in the background; the content below is drawn right away with the
        // balance known at this moment.
        onGiftReceived();
        showBrandContent(brandResult.getAvailableBaCount() > 0);
    }

    private void onBrandLoadError(Throwable e) throws Exception {
        setRefreshing(false);
        showInitError(e);
    }

    /**
     * Every condition must hold: init and misc sections present, a non-empty minimum app version,
     * consultation enabled by the server, and a Lollipop-or-later device.
     */
    private static boolean isConsultEnabled(final DoNetworkManager manager) {
        return manager != null && manager.initResponse != null && manager.initResponse.misc != null
            && manager.initResponse.misc.appVer != null
            && !TextUtils.isEmpty(manager.initResponse.misc.appVer.minimum) && manager.initResponse.enableConsult
            && CameraFeatureFlags.isLollipopOrLater();
    }

    /**
     * The dialog is shown only when the AccessChecker check on the activity passes.
     */
    private static void showNotSupportedDialog(final Activity activity) {
        if (AccessChecker.check(activity).pass()) {
            new AlertDialog.Builder(activity)
                    .noTitle()
                    .messageId(R.string.not_support_video_consultation)
                    .positiveButton(R.string.dialog_Ok, (di, i) -> onNotSupportedConfirmed(activity, di, i))
                    .show();
        }
    }

    /**
     * Confirming leaves this feature: home is opened and the host activity finished.
     */
    private static void onNotSupportedConfirmed(Activity activity, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityHelper.goHome((Context) activity);
        activity.finish();
    }

    /**
     * For the not-supported case the method does not return after its dialog; it still logs, shows
     * the brand page and queues the server error dialog.
     */
    private void showInitError(Throwable err) {
        if (getActivity() == null) {
            return;
        }

        if (err instanceof IllegalStateException) { // 1 on 1 not supported
            showNotSupportedDialog(getActivity());
        }

        DoNetworkManager.logger().e(TAG, "[onError] initUI listBrands: " + err);
        showBrandContent(false);
        // Posted through Globals.runOnUiThread so the dialog is shown on the UI thread.
        Globals.runOnUiThread(() -> showConsultDialog());
    }

    private void showConsultDialog() {
        VideoConsultationUtility.showServerErrorDialog(getActivity());
    }

    /**
     * Only the first call computes the state; later calls do nothing even if a reload returns a
     * brand with a different price.
     */
    private void initCreditState(boolean hasBrandFreeCall) {
        if (creditChecked) {
            creditChecked = false;
            // For example, credit 30 and timeLimitCoin 20 give a balance of 50; a null part counts
            // as zero through orZero.
            coinBalance = userInfo != null && userInfo.credit != null
                    ? NumberUtils.orZero(userInfo.credit.credit) + NumberUtils.orZero(userInfo.credit.timeLimitCoin) : 0;
            // The test configuration can also force every call to be free.
            freeCall = hasBrandFreeCall || TestConfigHelper.getInstance().isVideoConsultationFree();
        }
    }

    @Override
    public void onGiftReceived() {
        final Long userId = AccountManager.getUserId();
        if (userId == null || freeCall) {
            return;
        }
        final String accountToken = AccountManager.getAccountToken();
        NetworkUser.queryUserInfo(userId, userId, accountToken).done(new PromisedTask.PromisedTaskCallback() {
            @Override
            protected void onDone(Object result) {
                onUserInfo((UserInfo) result);
            }

            protected void onUserInfo(UserInfo result) {
                if (result != null) {
                    userInfo = result;
                    // Saves the fetched info in AccountManager as well as in this fragment.
                    AccountManager.updateUserInfo(accountToken, result, false);
                    coinBalance = result.credit != null
                            ? NumberUtils.orZero(result.credit.credit) + NumberUtils.orZero(result.credit.timeLimitCoin) : 0;
                }
            }
        });
    }

    @Override
    public void onTabSelected() {
        // Marks the page as seen whenever its tab is selected.
        Log.b(TAG, "Set hasBeenSeen true");
        seen = true;
    }

    /**
     * The brand page is shown whether or not advisors are available; hasAvailableBa only decides
     * whether the call button is enabled.
     */
    private void showBrandContent(boolean hasAvailableBa) {
        if (getActivity() == null) {
            return;
        }
        noBrandPage.setVisibility(View.VISIBLE);

        if (firstLoad) {
            // Load the intro video once, muted.
            firstLoad = false;
            loadIntroVideo(true);
        }

        // Compares the brand's service hours with the server-corrected time; with no brand loaded
        // the remind-me UI is shown instead.
        if (brandResult != null && VideoConsultationUtility.isInServiceHours(brandResult.getServiceHours(),
                System.currentTimeMillis() + serverTimeOffset)) {
            showCallButton(hasAvailableBa);
        } else {
            showRemindMe();
        }
        // Asks for the page title in the current locale; any failure, including an empty result,
        // falls back to the built-in title.
        final List<DoNetworkMisc.KeyOfServerTexts> keys = Collections.singletonList(DoNetworkMisc.KeyOfServerTexts.CALL_PAGE_TITLE);
        disposables.add(DoNetworkMisc.getServerTexts(keys, LocaleUtils.getLocaleCode()).toSingle().map(texts -> extractCallTitle(texts))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(title -> setCallTitle(title), e -> showTitleFallback(e)));
    }

    /**
     * Uses only the first returned text; a missing list or an empty value throws so that
     * showTitleFallback runs.
     */
    private static String extractCallTitle(DoNetworkMisc.ServerTexts serverTexts) throws Exception {
        if (serverTexts == null || CollectionUtils.isEmpty(serverTexts.getTexts())
                || TextUtils.isEmpty(((DoNetworkMisc.ServerText) serverTexts.getTexts().get(0)).getValue())) {
            throw new IllegalArgumentException("theCallPageTitleFromServer is empty");
        }
        return ((DoNetworkMisc.ServerText) serverTexts.getTexts().get(0)).getValue();
    }

    private void setCallTitle(String theCallPageTitleFromServer) throws Exception {
        Log.b(TAG, "theCallPageTitleFromServer: " + theCallPageTitleFromServer);
        promptText.setText(theCallPageTitleFromServer);
    }

    /**
     * Falls back to a static title when the server text is unavailable.
     */
    private void showTitleFallback(Throwable err) throws Exception {
        Log.e(TAG, "Something wrong when getServerText", err);
        promptText.setText(Html.fromHtml(ResourceUtils.getString(R.string.video_chat_free_prompt_bold)));
    }

    private CharSequence buildNoBaPrompt() {
        // The brand's subtitle, when present, is added on a new line under the standard prompt.
        final String noBaSubTitle = brandResult != null ? brandResult.getNoBaSubtitle() : null;
        return getString(R.string.no_ba_prompt) +
            (noBaSubTitle != null ? "\n" + noBaSubTitle : "");
    }

    private int getCoinPerMinute() {
        // Zero when no brand is loaded, which the free-call check treats as free.
        return brandResult != null ? brandResult.getCoinsPerMinute() : 0;
    }

    private boolean shouldShowFreeCall() {
        // Also true with no signed-in user, so guests always see the free prompt; because a zero
        // price takes this branch, the division in showCallButton never divides by zero.
        return freeCall || getCoinPerMinute() == 0 || userInfo == null;
    }

    private void showCallButton(boolean hasAvailableBa) {
        // The price text is set even when its area is hidden.
        coinPerMinText.setText(String.format(getString(R.string.coin_per_min), String.valueOf(getCoinPerMinute())));
        noBAPromptText.setVisibility(View.GONE);
        remindMeButton.setVisibility(View.GONE);
        callButtonLayout.setVisibility(View.VISIBLE);
        if (hasAvailableBa) {
            callButtonLayout.setEnabled(true);
            callButtonLayout.setColor(getResources().getColor(R.color.receive_call_btn_background));
            // A new listener is attached on every redraw, holding the price of the brand shown
            // now.
            callButtonLayout.setOnClickListener(new CallNowClickListener(getCoinPerMinute()));

            if (shouldShowFreeCall()) {
                coinPerMinArea.setVisibility(View.GONE);
                balancePromptText.setVisibility(View.GONE);
                freePromptText.setVisibility(View.VISIBLE);
            } else {
                // Whole minutes by integer division: a balance of 50 at 15 coins per minute shows
                // 3.
                String balancePromptString = String.format(
                        getString(R.string.your_call_minutes_available_without_balance),
                        String.valueOf(coinBalance / getCoinPerMinute()));
                balancePromptText.setText(balancePromptString);
                coinPerMinArea.setVisibility(View.VISIBLE);
                balancePromptText.setVisibility(View.VISIBLE);
                freePromptText.setVisibility(View.GONE);
            }
        } else {
            // Without available advisors the button stays visible but disabled and grey, and the
            // balance line shows the no-advisor message instead.
            callButtonLayout.setEnabled(false);
            callButtonLayout.setColor(getResources().getColor(R.color.call_btn_disable_background));
            coinPerMinArea.setVisibility(View.GONE);
            freePromptText.setVisibility(View.GONE);
            balancePromptText.setText(R.string.no_beauty_advisors_are_available_now);
            balancePromptText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Outside service hours all call UI is hidden and the reminder UI takes its place.
     */
    private void showRemindMe() {
        noBAPromptText.setVisibility(View.VISIBLE);
        remindMeButton.setVisibility(View.VISIBLE);
        callButtonLayout.setVisibility(View.GONE);
        balancePromptText.setVisibility(View.GONE);
        freePromptText.setVisibility(View.GONE);
        coinPerMinArea.setVisibility(View.GONE);

        noBAPromptText.setText(buildNoBaPrompt());
        // The button is dimmed to half opacity and the check icon shown when a reminder is already
        // registered.
        remindMeButton.setAlpha(OneOnOneRemindService.isReminderSet() ? 0.5f : 1.0f);
        remindMeText.setText(OneOnOneRemindService.isReminderSet() ? R.string.you_have_set_up_a_reminder : R.string.remind_me_when_service_hours_begin);
        checkIcon.setVisibility(OneOnOneRemindService.isReminderSet() ? View.VISIBLE : View.GONE);
        // Each redraw attaches a fresh listener, so the in-progress state of an older listener is
        // dropped.
        remindMeButton.setOnClickListener(new RemindMeClickListener());
    }

    /**
     * Each click reads the current reminder state, switches it through the service, checks the
     * result and then updates the button and shows a dialog.
     */
    public class RemindMeClickListener implements View.OnClickListener {
        /**
         * Set while a request is running and cleared only by the OK button of the result dialog or
         * the button of the error dialog, so clicks in between are ignored.
         */
        private boolean inProgress;
        /**
         * The reminder state expected after the running request finishes.
         */
        private boolean reminderSet;

        @Override
        public void onClick(final View v) {
            // The current state is read when the click happens; a result dropped by the filter
            // becomes false through toSingle(false), which makes updateReminderUi do nothing.
            Single.just(OneOnOneRemindService.isReminderSet())
                .flatMap((Function<Boolean, SingleSource<Boolean>>) isSet -> toggleReminder(isSet))
                .filter((Predicate<Boolean>) result -> checkReminderResult(result)).toSingle(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((Consumer<Boolean>) result -> updateReminderUi(result), (Consumer<Throwable>) e -> onReminderError(e));
        }

        // Registers or cancels the reminder; ignores clicks while a request is pending.
        private SingleSource toggleReminder(Boolean isReminderSet) throws Exception {
            if (inProgress) {
                return Single.just(false);
            }
            inProgress = true;
            reminderSet = !isReminderSet;
            if (reminderSet) {
                // The analytics source is set through a static call after the instance lookup.
                AnalyticsTracker.getInstance().logEvent("BA1on1_remind_me_click");
                AnalyticsTracker.getInstance();
                AnalyticsTracker.setSource("BA11");
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.REMIND_ME).send();
                // The brand id comes from the brand loaded by loadBrands.
                return OneOnOneRemindService.register(String.valueOf(brandResult.getBrandId())).map(this::requireSuccess);
            } else {
                AnalyticsTracker.getInstance().logEvent("BA1on1_cancel_reminder_click");
                new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.CANCEL_REMINDER).send();
                return OneOnOneRemindService.unregister(String.valueOf(brandResult.getBrandId())).map(this::requireSuccess);
            }
        }

        // A request that did not succeed goes to the error dialog, which clears inProgress.
        private Boolean requireSuccess(Boolean success) throws Exception {
            if (!success) {
                throw new IllegalStateException("The reminder action did not succeed.");
            }
            return success;
        }

        /**
         * False comes from an ignored click and passes through as false. True is checked against
         * the service; if the service state does not match the expected one, an exception sends
         * the flow to the error dialog.
         */
        private boolean checkReminderResult(Boolean result) throws Exception {
            if (result) {
                if (reminderSet != OneOnOneRemindService.isReminderSet()) {
                    throw new IllegalStateException("The action result not meets the expectation.");
                }
                return reminderSet == OneOnOneRemindService.isReminderSet();
            } else {
                return false;
            }
        }

        /**
         * For a false result the button is left as it is and inProgress is not changed.
         */
        private void updateReminderUi(Boolean result) throws Exception {
            if (result) {
                remindMeButton.setAlpha(reminderSet ? 0.5f : 1.0f);
                remindMeText.setText(reminderSet ? R.string.you_have_set_up_a_reminder : R.string.remind_me_when_service_hours_begin);
                checkIcon.setVisibility(reminderSet ? View.VISIBLE : View.GONE);
                // The dialog's OK callback is what allows the next click.
                showReminderDialog(reminderSet, (di, i) -> onReminderDialogOk(di, i));
            }
        }

        private void onReminderDialogOk(DialogInterface di, int i) {
            inProgress = false;
        }

        /**
         * Any failure, including an unexpected state, shows the error dialog, whose button clears
         * inProgress.
         */
        private void onReminderError(Throwable err) throws Exception {
            Log.b(TAG, "Click Remind Me button fail, throwable: " + err);
            VideoConsultationUtility.showErrorDialog(getActivity(), (di, i) -> onReminderDialogCancel(di, i));
        }

        private void onReminderDialogCancel(DialogInterface di, int i) {
            inProgress = false;
        }
    }


    /**
     * The dialog cannot be cancelled, so only its OK button, whose callback clears inProgress, can
     * close it.
     */
    public void showReminderDialog(boolean remindMe, DialogInterface.OnClickListener cb) {
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        if (remindMe) {
            dialogBuilder.titleId(R.string.reminded_register_title);
        } else {
            dialogBuilder.noTitle();
        }

        dialogBuilder.messageId(remindMe ? R.string.reminded_register_prompt : R.string.reminded_unregister_prompt)
                .positiveButton(R.string.dialog_Ok, cb)
                .cancelable(false)
                .show();
    }

    /**
     * Stores the price of the brand shown when the listener was created.
     */
    private class CallNowClickListener implements View.OnClickListener {
        private final int coinPerMinute;

        CallNowClickListener(int coinPerMinute) {
            this.coinPerMinute = coinPerMinute;
        }

        @Override
        public void onClick(View v) {
            // The click is logged before the activity and network checks, so it is counted even
            // when the call cannot start.
            AnalyticsTracker.getInstance().logEvent("BA1on1_call_now_click");
            AnalyticsTracker.getInstance();
            AnalyticsTracker.setSource("BA11");
            new YMKOneToOneConsultationEvent.ConsultationEventBuilder(YMKOneToOneConsultationEvent.Operation.CALL_NOW).send();
            if (getActivity() == null) {
                return;
            }
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                VideoConsultationUtility.showNoNetworkDialog(getActivity());
                return;
            }

            // A server minimum version above the installed one stops the call with an update
            // dialog.
            if (VideoConsultationUtility.isUpdateRequired((CharSequence) minAppVersion)) {
                VideoConsultationUtility.showUpdateDialog(getActivity(), null);
                return;
            }
            if (userInfo != null) {
                // Logged in: check the age, then permissions and balance.
                final int underAgeMinInYear = minAge;
                // Age is measured at the current date; for example, with minAge 18 a user aged 16
                // gets the prompt filled with 18.
                final int ageInYear = AccountManager.getAge(new Date());
                if (ageInYear < underAgeMinInYear) {
                    VideoConsultationUtility.showMessageDialog(
                        getActivity(),
                        String.format(
                        getString(R.string.min_age_prompt),
                        underAgeMinInYear), null);
                    return;
                }

                PermissionRequest request = VideoConsultationUtility.callPermissionBuilder(getActivity()).build();
                request.request().subscribe(new PermissionRequest.PermissionCallback(request) {
                    @Override
                    public void onGranted() {
                        // Checks run in order: a free call starts at once; a balance below one
                        // minute's price shows the insufficient-credit dialog; fewer than five
                        // whole minutes shows the low-credit dialog, whose confirm starts the
                        // call. For example, 40 coins at 10 per minute is 4 minutes and asks
                        // first; 50 coins starts directly.
                        if (coinPerMinute == 0 || freeCall) {
                            startVideoCall(userInfo);
                        } else if (coinBalance < coinPerMinute) {
                            VideoConsultationUtility.showInsufficientCreditDialog(getActivity(), null, null);
                        } else if (coinBalance / coinPerMinute < 5) {
                            VideoConsultationUtility.showLowCreditDialog(getActivity(), null, (di, i) -> onLowCreditConfirmed(di, i),
                                    coinBalance, coinPerMinute);
                        } else {
                            startVideoCall(userInfo);
                        }
                    }

                    private void onLowCreditConfirmed(DialogInterface di, int i) {
                        startVideoCall(userInfo);
                    }
                }, RxErrors.DEFAULT_ERROR_CONSUMER);
            } else if (!VideoConsultationUtility.isGuestCallEnabled()) {
                BcEventTag.source = "1to1_call_limit";
                AccountManager.login(new AccountManager.LoginOptions.Builder(getActivity(), loginListener)
                        .title(getString(R.string.user_main_register_title))
                        .description(getString(R.string.user_main_register_desc))
                        .build());
            } else {
                // The guest dialog gets two callbacks: one starts a guest call, the other switches
                // to the underage page.
                VideoConsultationUtility.showGuestCallDialog(
                    getActivity(),
                    () -> startGuestCall(),
                    () -> showUnderage());
            }
        }

        /**
         * Requests the call permissions first, then starts a call with no user so startVideoCall
         * takes the guest path.
         */
        private void startGuestCall() {
            PermissionRequest request = VideoConsultationUtility.callPermissionBuilder(getActivity()).build();
            request.request().subscribe(new PermissionRequest.PermissionCallback(request) {
                @Override
                public void onGranted() {
                    startVideoCall((UserInfo) null);
                }

            }, RxErrors.DEFAULT_ERROR_CONSUMER);
        }

        private void showUnderage() {
            showUnderageView();
        }
    }

    /**
     * Fetches the server config again on every call and applies it on the main thread; errors are
     * only logged.
     */
    private void loadIntroVideo(final boolean muted) {
        DoNetworkManager.load().toSingle().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(manager -> applyIntroVideo(muted, manager), e -> logError(e));
    }

    private void applyIntroVideo(boolean muted, DoNetworkManager manager) throws Exception {
        if (manager == null || manager.initResponse == null || manager.initResponse.misc == null) {
            return;
        }

        final String introVideo = manager.initResponse.misc.introVideo;
        final String introCover = manager.initResponse.misc.introCover;
        // Only apply cover url sent from server if we don't have it.
        if (introVideoPreview.getDrawable() == null && introCover != null) {
            showIntroCover(introCover, introVideo != null);
        }

        // With no video URL only the cover is applied and nothing is played.
        if (introVideo != null) {
            final Uri source = Uri.parse(introVideo);
            // The content type is inferred from the URL's last path segment, for example its file
            // extension.
            playIntroVideo(source, Util.inferContentType(source.getLastPathSegment()), muted);
        }
    }

    private static void logError(Throwable err) throws Exception {
        Log.b(TAG, err.toString());
    }

    private void playIntroVideo(Uri source, int type, boolean muted) {
        FragmentActivity activity = getActivity();
        // Skips the player when the activity fails ActivityUtils.check.
        if (!ActivityUtils.check(activity).pass()) {
            return;
        }
        player.prepare(activity, true, source, type, LivePlayer.VideoControlMode.NORMAL);
        // The mute state is applied to the player and then to the icon so the two match.
        player.setMute(muted);
        setMuted(muted);
    }

    // True when the device has neither a permanent menu key nor a hardware back key.
    private static boolean hasOnScreenNavigation(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        // KEYCODE_BACK is checked through the key character map because not every device has a
        // hardware back key.
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

}

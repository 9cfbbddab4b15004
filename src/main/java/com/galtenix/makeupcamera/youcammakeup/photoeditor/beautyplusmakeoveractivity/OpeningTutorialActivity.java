/*
 * Runs the opening tutorial screen: a paged ViewPager of tutorial slides that advances itself,
 * with dot indicators and a sign-in panel, laid over the web view of the IAPWebViewActivity
 * superclass. Intent extras pick one of three modes: the normal three-slide tour, a single
 * cloud-album slide, or a single one-to-one login slide that also shows an intro video whose cover
 * and URL come from DoNetworkManager. Page selection drives the dot state, analytics logging,
 * auto-scroll timing and the overlay fade. Once the web side reports it is ready, a store page is
 * added as the last slide. Leaving the screen runs through helpers that start the next screen with
 * a fade and finish this one.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.cyberlink.beautycircle.Intents;
import com.cyberlink.beautycircle.controller.activity.MainActivity;
import com.cyberlink.beautycircle.controller.clflurry.BcPageEvent;
import com.cyberlink.beautycircle.controller.clflurry.BcEventTag;
import com.cyberlink.beautycircle.controller.clflurry.BcClickEvent;
import com.cyberlink.beautycircle.utility.AccountManager;
import com.cyberlink.beautycircle.utility.DialogUtils;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkManager;
import com.cyberlink.beautycircle.view.widgetpool.common.ParallaxPageTransformer;
import com.cyberlink.beautycircle.view.widgetpool.common.PostContentTextView;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.ActivityHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.BaseFragmentActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKLauncherEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOneToOneConsultationEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.YMKOpeningTutorialEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry.AppTrackingEvent;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.setting.StoreProvider;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.VideoConsultationUserActivity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.wigpreviewview.WigPreviewGestureDetector;
import com.perfectcorp.model.Model;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.common.concurrent.FutureUtils;
import com.pf.common.concurrent.ResultCallback;
import com.pf.common.glide.module.GlideImageLoader;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ResourceUtils;
import com.pf.common.utility.StringUtils;
import com.pf.common.utility.AccessChecker;
import com.pf.common.utility.TextParser;
import com.pf.exoplayer2.ui.LivePlayer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import w.dialogs.AlertDialog;
import ycl.livecore.LiveCoreConfig;
import ycl.livecore.LiveCoreSettings;

public class OpeningTutorialActivity extends IAPWebViewActivity implements AccountManager.AccountListener {
    private static final String TAG = "OpeningTutorialActivity";
    private static final String EXTRA_ONLY_SHOW_CLOUD_ALBUM_TUTORIAL ="ONLY_SHOW_CLOUD_ALBUM_TUTORIAL";

    private ViewPager tutorialPager;
    private LinearLayout indicatorLayout;
    private TutorialContentFragment.TutorialPagerAdapter tutorialAdapter;
    private View overlayView;
    /**
     * Index of the page last handled by onPageSelected; autoScrollTask advances it, and logging
     * and the swipe-to-finish check read it.
     */
    private int currentPage;
    /**
     * Becomes true once finalizeContent has added the store page, so the last page counts as the
     * store page, not as a tutorial slide.
     */
    private boolean contentFinalized;
    /**
     * Whether the overlay is currently faded in; it starts false, so the first page selection
     * always runs the fade-in.
     */
    private boolean controlsVisible;

    /**
     * Set in onCreate so the first onResume does not log the page a second time, because the
     * forced onPageSelected(0) in that resume already logged it.
     */
    private boolean skipResumeLog;
    /**
     * Makes the first onResume call onPageSelected(0) once, which marks the first dot, logs the
     * first page and starts auto-scroll.
     */
    private boolean pendingInitialSelect;
    /**
     * Comes from the "OneToOneLogin" extra; it selects the single login slide, the intro video,
     * the black back button and the registration result path.
     */
    private boolean oneToOneLogin =false;
    /**
     * Comes from the cloud-album-only extra; in this mode only the cloud album slide and a cancel
     * button are shown, and the store page is never fetched.
     */
    private boolean cloudAlbumOnly;

    /**
     * Comes from the "TO_BA_PAGE" extra; when true, a one-to-one registration result goes straight
     * to the launcher and skips the age check.
     */
    private boolean toBaPage = false;
    /**
     * Receives the lifecycle callbacks from this activity (create, start, resume, pause, stop,
     * destroy, focus and state saving), and isTaskRoot reads its answer from it.
     */
    private final BaseFragmentActivity.Support support = new BaseFragmentActivity.Support(this);

    /**
     * In the two single-slide modes, when this activity is the task root, back leaves through
     * exitWithTransition and reports the press as handled. In every other case the superclass
     * decides.
     */
    @Override
    protected boolean handleBackPress() {
        if (oneToOneLogin || cloudAlbumOnly) {
            if (isTaskRoot()) {
                exitWithTransition();
            } else {
                return super.handleBackPress();
            }
            return true;
        } else {
            return super.handleBackPress();
        }
    }

    /**
     * Handles the skip button, the web "action_skip" action and a logged-out swipe on the last
     * page. In the two single-slide modes it does nothing. With no account token it asks for
     * confirmation first, and the negative button only closes the dialog. With a token it
     * completes the tutorial at once.
     */
    private void finishIfAlive() {
        if (this.oneToOneLogin || this.cloudAlbumOnly) {
            return;
        }
        new BcClickEvent("skip");
        String s = AccountManager.getAccountToken();
        if (TextUtils.isEmpty(s)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tutorial_dialog_skip_login)
                    .setMessage(R.string.tutorial_dialog_skip_login_description)
                    .setPositiveButton(R.string.tutorial_skip, (dialog, which) -> onSkipConfirmed(dialog, which))
                    .setNegativeButton(R.string.tutorial_back, null).show();
            return;
        }
        completeTutorial();
    }

    /**
     * Positive-button handler of the skip dialog; it marks the tutorial finished and leaves, the
     * same as a logged-in skip.
     */
    private void onSkipConfirmed(DialogInterface dialog, int which) {
        completeTutorial();
    }

    /**
     * Moves one page forward only while the pager is not on its last page. With 3 pages on page 1,
     * currentPage becomes 2 and the pager scrolls there. The modulo then leaves the index
     * unchanged, because the guard keeps it below the count.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (tutorialPager != null && currentPage < tutorialAdapter.getCount() - 1) {
                currentPage += 1;
                currentPage %= tutorialAdapter.getCount();
                if (currentPage >= 0) {
                    tutorialPager.setCurrentItem(currentPage, true);
                }
            }
        }
    };

    /**
     * Re-arms the 3-second auto-advance. Removing the pending task first keeps at most one queued,
     * so rapid page changes do not stack several advances. With a single page there is nothing to
     * advance to.
     */
    private void scheduleAutoScroll() {
        if (tutorialPager == null || tutorialAdapter.getCount() <= 1) {
            return;
        }
        tutorialPager.removeCallbacks(autoScrollTask);
        tutorialPager.postDelayed(autoScrollTask, 3000);
    }

    /**
     * Called on pause and on the page where auto-advance should stop; it removes only the task
     * posted by scheduleAutoScroll.
     */
    private void cancelAutoScroll() {
        if (tutorialPager != null) {
            tutorialPager.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass builds the layout first, because the preview container and webView used
        // below come from it.
        super.onCreate(savedInstanceState);
        support.onCreate(savedInstanceState);
        ViewGroup previewContainer = (ViewGroup) findViewById(R.id.layout_preview_container);
        previewContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // Attaches the tutorial layout to the container. The returned root is the view that
        // setControlsVisible later fades in and out.
        overlayView = inflater.inflate(R.layout.activity_opening_tutorial, previewContainer, true );
        oneToOneLogin = getIntent().getBooleanExtra("OneToOneLogin", false);
        this.cloudAlbumOnly = getIntent().getBooleanExtra(EXTRA_ONLY_SHOW_CLOUD_ALBUM_TUTORIAL, false);
        toBaPage= getIntent().getBooleanExtra("TO_BA_PAGE",false);
        this.tutorialPager = (ViewPager) overlayView.findViewById(R.id.tutorialPager);
        // ARGB 0xFF000000 is opaque black, seen behind pages while the parallax transformer
        // offsets their backgrounds.
        this.tutorialPager.setBackgroundColor(0xFF000000);
        final ParallaxPageTransformer transformer = new ParallaxPageTransformer(R.id.opening_tutorial_background);
        // The background view moves at 0.75 of the page scroll, so it trails the foreground as
        // pages slide.
        transformer.setParallaxFactor(0.75f);
        this.tutorialPager.setPageTransformer(false, transformer);
        // Must run after tutorialPager is found, since it swaps the scroller of that pager.
        changeScrollerSpeed();
        this.tutorialAdapter = new TutorialContentFragment.TutorialPagerAdapter(this.getSupportFragmentManager());
        this.tutorialAdapter.setViewPager(this.tutorialPager);
        // The slide list depends on the mode: one white login slide with black text plus the intro
        // video, one cloud album slide, or three slides (camera, cloud album, skin care).
        // setTutorialTrackingTag relies on that order for pages 0 to 2.
        if(oneToOneLogin){
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial(R.color.white, null, R.string.login_for_one_to_one_service).useColorBackground().setGradientEnabled(false).setTextColor(R.color.call_panel_text_color_black));
            setupAdVideoArea();
        }else if(cloudAlbumOnly) {
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial(R.drawable.tutorial_02_cloud_album,R.string.empty_string, R.string.tutorial_title_cloud_album));
        }else {
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial(R.drawable.tutorial_01_makeupcam, null, R.string.tutorial_title_makeup_cam));
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial(R.drawable.tutorial_02_cloud_album,R.string.empty_string, R.string.tutorial_title_cloud_album));
            tutorialAdapter.addTutorial(new TutorialContentFragment.Tutorial(R.drawable.tutorial_03_skincare,R.string.empty_string, R.string.tutorial_title_skin_care));
        }
        this.tutorialPager.setAdapter(tutorialAdapter);
        // Each mode wires a different close control to backClickListener: a back arrow tinted
        // black for one-to-one login, a cancel button for cloud album, otherwise the skip button.
        if (oneToOneLogin){
            Drawable backButtonBackground = ResourcesCompat.getDrawable(getResources(), R.drawable.android_btn_backwhite_n, null);
            assert backButtonBackground != null;
            // SRC_ATOP keeps the alpha of the arrow and paints its visible pixels in the black
            // color.
            backButtonBackground.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
            ImageView backButton = (ImageView) findViewById(R.id.tutorialBackButton);
            backButton.setOnClickListener(this.backClickListener);
            backButton.setImageDrawable(backButtonBackground);
            backButton.setVisibility(View.VISIBLE);
            }else if(cloudAlbumOnly){
            ImageView btnCancal = (ImageView) findViewById(R.id.tutorialCancelBtn);
            btnCancal.setOnClickListener(this.backClickListener);
            btnCancal.setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.tutorialSkipBtn).setOnClickListener(this.backClickListener);
        }
        // Runs after the mode flags are set, because it reads them to decide whether the skip
        // button stays.
        hideSkipButtonIfLoggedIn();
        this.indicatorLayout = (LinearLayout) findViewById(R.id.bc_view_indicator);
        this.currentPage = 0;
        // The listener is added through the adapter, not directly on the pager. onDestroy removes
        // it from the pager.
        this.tutorialAdapter.addOnPageChangeListener(this.pageChangeListener);
        // Builds one dot for each slide added above. Before the store page is added this is 1 or 3
        // dots.
        updateIndicators(this.tutorialAdapter.getCount());
        setupLoginPanel();
        // A transparent gesture view on top gets the touches; the handler passes them on to the
        // pager and also watches for a swipe.
        TouchGestureHandler tap = new TouchGestureHandler();
        findViewById(R.id.tutorialGestureView).setOnTouchListener(tap);
        CountryPickerActivity.syncAccountCountry(this, support);
        this.skipResumeLog = true;
        this.pendingInitialSelect = true;
        // Registers for account updates, so onUserInfoLoaded can sync the country again. onDestroy
        // removes the registration.
        AccountManager.addListener(this);
        // The store web view stays hidden until finalizeContent adds its page.
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
        titleBar.setVisible(false);
    }


    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int newPage) {
            // Indexes outside the dot range skip the dot update and logging, but still reach the
            // auto-scroll and overlay checks below.
            if (newPage < indicatorLayout.getChildCount()) {
                // The layout tag holds the index of the selected dot. A repeated selection of the
                // same page returns early, which also skips logging.
                Integer oldPage = (Integer) indicatorLayout.getTag();
                if (oldPage != null) {
                    if (oldPage == newPage) {
                        return;
                    }
                    ImageView oldIndicator = (ImageView) indicatorLayout.getChildAt(oldPage);
                    if (oldIndicator != null) {
                        oldIndicator.setImageResource(R.drawable.welcome_indicator_dot);
                        oldIndicator.setSelected(false);
                    }
                }
                ImageView indicator = (ImageView) indicatorLayout.getChildAt(newPage);
                if (indicator != null) {
                    indicator.setImageResource(R.drawable.welcome_indicator_dot);
                    indicator.setSelected(true);
                }
                indicatorLayout.setTag(newPage);
                currentPage = newPage;
                logPageEvent();
            }

            // Auto-advance stops on the last tutorial slide. With 3 slides plus the store page
            // (count 4, finalized) it stops at index 2. Without the store page (count 3) it also
            // stops at 2.
            if (tutorialPager.getAdapter() != null && currentPage >= tutorialPager.getAdapter().getCount() - (contentFinalized ? 2 : 1)) {
                cancelAutoScroll();
            } else {
                scheduleAutoScroll();
            }

            // The overlay is faded out only on the store page itself, that is the last index after
            // finalizing, so the web content is not covered.
            if (contentFinalized && currentPage >= tutorialPager.getAdapter().getCount() - 1) {
                setControlsVisible(false);
            } else {
                setControlsVisible(true);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        private void setControlsVisible(final boolean show) {
            // Does nothing when the state does not change, so repeated selections do not restart
            // the fade.
            if (controlsVisible != show) {
                Animation animation = AnimationUtils.loadAnimation(OpeningTutorialActivity.this, show ? R.anim.bc_fade_in_short : R.anim.bc_fade_out_short);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The view is made visible when a fade-in starts and hidden only when a
                        // fade-out ends, so each animation plays on a visible view.
                        if (show) {
                            overlayView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (!show) {
                            overlayView.setVisibility(View.GONE);
                        }
                    }

                });
                overlayView.startAnimation(animation);
                // The flag changes as soon as the animation starts, not when it ends, so a second
                // call during the fade sees the new state.
                controlsVisible = show;
            }
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    //region intro video
    ///////////////////////////////////////////////////////////////////////////

    private View adVideoArea;
    /**
     * Created in setupAdVideoArea, so it stays null outside one-to-one login mode.
     */
    private LivePlayer introPlayer;
    private ImageView videoPreview;
    private View playButton;
    /**
     * Written by updateSoundIcon and read by the video and mute click listeners. Marked volatile
     * because more than one thread may read it.
     */
    private volatile boolean soundEnabled = true;
    private ImageView muteButton;

    /**
     * Only the one-to-one login mode calls this. It sizes the video area, fetches the cover, wires
     * the clicks, creates the player and then starts the first video load.
     */
    private void setupAdVideoArea() {
        adVideoArea = findViewById(R.id.adVideoViewArea);
        // The ad video view need to be square
        if (hasNoHardwareMenu(this)) {
            // With a 1080-pixel screen width this gives 756 × 756 on devices without hardware
            // keys, and 864 × 864 (0.8) otherwise.
            adVideoArea.getLayoutParams().height = (int) (ResourceUtils.getScreenWidth() * 0.7);
            adVideoArea.getLayoutParams().width = (int) (ResourceUtils.getScreenWidth() * 0.7);
        } else {
            adVideoArea.getLayoutParams().height = (int) (ResourceUtils.getScreenWidth() * 0.8);
            adVideoArea.getLayoutParams().width = (int) (ResourceUtils.getScreenWidth() * 0.8);
        }

        final AspectRatioFrameLayout videoFrame = (AspectRatioFrameLayout) findViewById(R.id.video_frame);
        final View statusView = findViewById(R.id.status_view);
        videoPreview = (ImageView) findViewById(R.id.introVideoPreview);
        playButton = findViewById(R.id.btnPlay);
        muteButton = (ImageView) findViewById(R.id.btnMute);

        // load intro misc
        DoNetworkManager.load().toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DoNetworkManager response) -> OpeningTutorialActivity.this.applyIntroMisc(response),
                        (Throwable e) -> OpeningTutorialActivity.this.showAdAreaOnError(e));

        videoFrame.setOnClickListener(videoClickListener);
        playButton.setOnClickListener(videoClickListener);
        videoPreview.setOnClickListener(videoClickListener);
        muteButton.setOnClickListener(muteClickListener);
        // The player draws into videoFrame and reports to playerListener. Auto-play is enabled, so
        // a prepared video starts on its own.
        introPlayer = LivePlayer.create(this, videoFrame, playerListener, false, LiveCoreConfig.getPlayerConfig());
        introPlayer.enableAutoPlay(true);
        introPlayer.setStatusView(statusView, LiveCoreSettings.getStatusConfig());

        // Makes sure the first load happens once; it plays with true, so the first playback is
        // muted.
        if (introLoadPending) {
            introLoadPending = false;
            loadIntroVideo(true);
        }
    }

    /**
     * Loads the cover from the init response. The play and mute buttons appear only when an intro
     * video URL is also present. A response without misc data raises an exception.
     */
    private void applyIntroMisc(DoNetworkManager response) throws Exception {
        if (response == null || response.initResponse == null || response.initResponse.misc == null) {
            throw new IllegalArgumentException("The response is null");
        }
        loadIntroCover(response.initResponse.misc.introCover, !StringUtils.isNullOrEmpty(response.initResponse.misc.introVideo));
    }

    /**
     * On a failed fetch the area is still made visible (without a cover) and the error is logged.
     */
    private void showAdAreaOnError(Throwable e) throws Exception {
        adVideoArea.setVisibility(View.VISIBLE);
        Log.d(TAG, e.toString());
    }

    private void loadIntroCover(final String url, final boolean showPlayIcon) {
        // Caches both source and transformed images on disk. The area becomes visible only when
        // the image is ready, so it does not show empty while loading.
        GlideImageLoader.with(this)
                .load(url)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> glideAnimation) {
                        videoPreview.setImageDrawable(resource);
                        adVideoArea.setVisibility(View.VISIBLE);
                        playButton.setVisibility(showPlayIcon ? View.VISIBLE : View.INVISIBLE);
                        muteButton.setVisibility(showPlayIcon ? View.VISIBLE : View.INVISIBLE);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });
    }

    // True when the device has neither a permanent Menu key nor a hardware Back key.
    private static boolean hasNoHardwareMenu(Context context) {
        boolean hasMenu = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenu && !hasBackKey;
    }

    /**
     * True until setupAdVideoArea starts the first video load.
     */
    private boolean introLoadPending = true;

    /**
     * Fetches the init data again to get the current video URL. The flag becomes the mute state
     * used by playIntroVideo.
     */
    private void loadIntroVideo(final boolean playWhenReady) {
        // load intro video, then start playing
        DoNetworkManager.load().toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DoNetworkManager response) -> OpeningTutorialActivity.this.applyIntroVideo(playWhenReady, response),
                        (Throwable e) -> logError(e));
    }

    /**
     * A response without misc data is dropped silently. The cover is loaded only when no preview
     * image is set yet, so clicks that reload the video do not reload the cover.
     */
    private void applyIntroVideo(boolean playWhenReady, DoNetworkManager response) throws Exception {
        if (response == null || response.initResponse == null || response.initResponse.misc == null) {
            return;
        }
        String video = response.initResponse.misc.introVideo;
        String cover = response.initResponse.misc.introCover;
        if (videoPreview.getDrawable() == null && !StringUtils.isNullOrEmpty(cover)) {
            loadIntroCover(cover, !StringUtils.isNullOrEmpty(video));
        }
        if (video != null) {
            Uri uri = Uri.parse(video);
            // ExoPlayer infers the stream type from the file extension in the last path segment,
            // and that type is passed to prepare.
            playIntroVideo(uri, Util.inferContentType(uri.getLastPathSegment()), playWhenReady);
        }
    }

    private static void logError(Throwable e) throws Exception {
        com.pf.common.utility.Log.error(TAG, e.toString());
    }

    /**
     * Stores the flag in soundEnabled and shows the sound-off icon when it is true, so the icon
     * and the stored flag always match.
     */
    private void updateSoundIcon(boolean muted) {
        soundEnabled = muted;
        muteButton.setImageResource(muted ?
                R.drawable.btn_1on1_intro_video_sound_off : R.drawable.btn_1on1_intro_video_sound_on);
    }

    /**
     * Prepares and mutes in one step. The same flag sets the player mute and the icon, so they
     * start out matching.
     */
    private void playIntroVideo(Uri video, int urlType, boolean playWhenReady) {
        introPlayer.prepare(this, true, video, urlType, LivePlayer.VideoControlMode.NORMAL);
        introPlayer.setMute(playWhenReady);
        updateSoundIcon(playWhenReady);
    }

    private final LivePlayer.LivePlayerListener playerListener = new LivePlayer.LivePlayerListenerAdapter() {
        @Override
        public void onStateChanged(int state) {
            // When the player reports state 4 the cover and play button come back and the player
            // is paused, so the area shows the preview again.
            if (state == 4) {
                videoPreview.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                introPlayer.pause();
            }
        }

        @Override
        public void onFirstFrame() {
            playButton.setVisibility(View.GONE);
            videoPreview.setVisibility(View.GONE);
        }
    };

    final View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (introPlayer.isPrepared()) {
                if (introPlayer.getMediaControl().getDuration() == 0) {
                    if (YMKNetworkAPI.isNetworkConnected()) {
                        loadIntroVideo(soundEnabled);
                    } else {
                        VideoConsultationUtility.showNoNetworkDialog(OpeningTutorialActivity.this);
                    }
                }
            } else {
                loadIntroVideo(soundEnabled);
            }
        }
    };

    final View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (introPlayer == null) {
                return;
            }
            // Toggling works only during playback. The flag is flipped first and then sent to
            // setMute, so the icon and player change together.
            if (introPlayer.isPrepared() && introPlayer.getMediaControl().isPlaying()) {
                updateSoundIcon(!soundEnabled);
                introPlayer.setMute(soundEnabled);
            }
        }
    };

    /**
     * Pauses first and then releases the player; onDestroy calls this in one-to-one mode.
     */
    protected void initWebView() {
        pauseIntroVideo();
        introPlayer.release();
    }

    protected void pauseIntroVideo() {
        // Does nothing until the player is prepared. Otherwise it shows the cover and play button
        // again, so a later tap can resume.
        if (introPlayer != null && introPlayer.isPrepared()) {
            introPlayer.pause();
            playButton.setVisibility(View.VISIBLE);
            videoPreview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only pauses the video; onPause or onStop calls it in one-to-one mode, depending on the SDK
     * level.
     */
    protected void isPageBlank() {
        pauseIntroVideo();
    }

    //endregion

    ///////////////////////////////////////////////////////////////////////////

    private void hideSkipButtonIfLoggedIn() {
        // The skip button is hidden for a non-empty token and in both single-slide modes, because
        // those use the back or cancel control instead.
        String userId = AccountManager.getAccountToken();
        if (!TextUtils.isEmpty(userId) || oneToOneLogin || cloudAlbumOnly ) {
            findViewById(R.id.tutorialSkipBtn).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Adds or removes dots from the end until the count matches. Going from 3 slides to 4 inflates
     * one dot; going from 4 to 1 removes three. It returns early when AccessChecker does not pass.
     */
    private void updateIndicators(int childCount) {
        if (indicatorLayout == null) {
            return;
        }
        if (!AccessChecker.of(this).pass()) {
            return;
        }
        int different = childCount - indicatorLayout.getChildCount();
        if (different > 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            while (different-- > 0) {
                if (inflater != null) {
                    // The dot is inflated with the layout as parent (for its layout params) but
                    // not attached, then added by hand.
                    ImageView view = (ImageView) inflater.inflate(R.layout.tutorial_dot, indicatorLayout, false);
                    indicatorLayout.addView(view);
                }
            }
        } else if (different < 0) {
            while (different++ < 0) {
                indicatorLayout.removeViewAt(indicatorLayout.getChildCount() - 1);
            }
        }

        // A single dot is hidden, since one page needs no indicator.
        if (indicatorLayout.getChildCount() > 1) {
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    private void setupLoginPanel() {
        View loginPanel = findViewById(R.id.bc_login_panel);
        if (loginPanel == null) {
            return;
        }
        View weiboLoginPanel = findViewById(R.id.bc_weibo_login_panel);
        View emailLogin = findViewById(R.id.bc_email_login);
        View fb_fifo_login_panel = findViewById(R.id.bc_fb_login_panel);
        View wechat_login_panel = findViewById(R.id.bc_wechat_login_panel);
        PostContentTextView loginDescription = (PostContentTextView) findViewById(R.id.welcome_description);

        String uid = AccountManager.getAccountToken();
        // With any account token the panel shows only the get-started button, and all login
        // options and the terms text are hidden.
        if (uid != null) {
            View getStartButton = loginPanel.findViewById(R.id.getStartBtn);
            getStartButton.setOnClickListener(getStartedListener);
            getStartButton.setVisibility(View.VISIBLE);
            weiboLoginPanel.setVisibility(View.GONE);
            emailLogin.setVisibility(View.GONE);
            fb_fifo_login_panel.setVisibility(View.GONE);
            wechat_login_panel.setVisibility(View.GONE);
            loginDescription.setVisibility(View.GONE);
            return;
        }
        if ( this.oneToOneLogin) {
            loginDescription.setTextColor(getResources().getColor(R.color.call_panel_text_color_black));
            loginDescription.setLinkTextColor(getResources().getColor(R.color.call_panel_text_color_black));
        }
        // Fills the sign-up notice with the terms-of-service and privacy-policy URL strings and
        // renders it as HTML, so the links can be tapped.
        loginDescription.setText(Html.fromHtml(String.format(Locale.US, getResources().getString(R.string.bc_register_desc_sign_up),
                String.format(ResourceUtils.getString(R.string.bc_url_terms_of_service), Locale.US),
                String.format(ResourceUtils.getString(R.string.bc_url_privacy_policy), Locale.US))));
        loginDescription.setLinkBcSession(false);
        loginPanel.findViewById(R.id.bc_email_login).setOnClickListener(emailLoginListener);
        loginPanel.findViewById(R.id.bc_weibo_login).setOnClickListener(weiboLoginListener);
        loginPanel.findViewById(R.id.bc_weibo_more).setOnClickListener(moreLoginListener);
        loginPanel.findViewById(R.id.bc_wechat_login).setOnClickListener(wechatLoginListener);
        loginPanel.findViewById(R.id.bc_wechat_more).setOnClickListener(moreLoginListener);
        loginPanel.findViewById(R.id.bc_fb_login).setOnClickListener(facebookLoginListener);
        loginPanel.findViewById(R.id.bc_fb_more).setOnClickListener(moreLoginListener);
        TextView haveAnAccount = (TextView) loginPanel.findViewById(R.id.bc_have_an_account);
        haveAnAccount.setVisibility(View.VISIBLE);
        haveAnAccount.setOnClickListener(haveAccountListener);
        if (oneToOneLogin) {
            haveAnAccount.setTextColor(getResources().getColor(R.color.call_panel_text_color_black));
        }

        // China users keep email and WeChat; others keep email and Facebook. Weibo is hidden on
        // both paths.
        if (AccountManager.isChinaUser()) {
            fb_fifo_login_panel.setVisibility(View.GONE);
            weiboLoginPanel.setVisibility(View.GONE);
        } else {
            weiboLoginPanel.setVisibility(View.GONE);
            wechat_login_panel.setVisibility(View.GONE);
        }
    }

    /**
     * Maps page 0, 1 and 2 to tags for the camera, cloud album and skin care slides, the order
     * onCreate adds them in. Other indexes leave the tag as it was.
     */
    private static void setTutorialTrackingTag(int currentPageIndex) {
        switch (currentPageIndex) {
            case 0:
                BcEventTag.tag = "tutorial_cam";
                break;
            case 1:
                BcEventTag.tag = "tutorial_cloudalbum";
                break;
            case 2:
                BcEventTag.tag = "tutorial_skincare";
                break;
        }
    }

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In the two single-slide modes the control logs "back" and acts as back; otherwise it
            // acts as skip.
            if (oneToOneLogin || cloudAlbumOnly) {
                new BcClickEvent("back");
                handleBackPress();
            } else {
                finishIfAlive();
            }
        }
    };

    private final View.OnClickListener getStartedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logs the page the user started from, then marks the tutorial finished and leaves.
            new YMKOpeningTutorialEvent.OpeningTutorialEventBuilder(YMKOpeningTutorialEvent.Operation.GET_STARTED).setPage(currentPage).send();
            completeTutorial();
        }
    };

    private final View.OnClickListener emailLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the sign-in flow. The numeric arguments differ for each login option, and the
            // one-to-one flag is passed through so the result can be routed back.
            Intents.openSignIn(OpeningTutorialActivity.this, 0, 0, 0, oneToOneLogin);
            new BcClickEvent("email");
        }
    };

    private final View.OnClickListener weiboLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openSignIn(OpeningTutorialActivity.this, 2, 2, 0, oneToOneLogin);
            new BcClickEvent("weibo");
        }
    };

    private final View.OnClickListener wechatLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openSignIn(OpeningTutorialActivity.this, 2, 5, 0, oneToOneLogin);
            new BcClickEvent("wechat");
        }
    };

    private final View.OnClickListener facebookLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openSignIn(OpeningTutorialActivity.this, 2, 1, 0, oneToOneLogin);
            new BcClickEvent("facebook");
        }
    };

    private final View.OnClickListener moreLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows the dialog with the other login options and passes the one-to-one flag on.
            DialogUtils.showMoreLoginDialog(OpeningTutorialActivity.this, oneToOneLogin);
        }
    };

    private final View.OnClickListener haveAccountListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intents.openSignIn(OpeningTutorialActivity.this, 1, 0, 0, oneToOneLogin);
            new BcClickEvent("log_in_here");
        }
    };

    @Override
    public void onResume() {
        // The support object is told about the resume before the superclass.
        support.onResume();
        super.onResume();
        // Clears the paused-page marker that onPause sets.
        Globals.getInstance().setPausedPage((String) null);
        if (pendingInitialSelect) {
            pageChangeListener.onPageSelected(0);
            pendingInitialSelect = false;
        }

        // Restarts auto-advance after a pause, with the same last-page limit as onPageSelected.
        if (currentPage < tutorialAdapter.getCount() - (contentFinalized ? 2 : 1)) {
            scheduleAutoScroll();
        }
        if (!skipResumeLog) {
            logPageEvent();
        }
        skipResumeLog = false;
    }

    private void logPageEvent() {
        // Logged-out users get a page event tagged with the slide, or "1to1" in login mode.
        // Logged-in users get a tutorial SHOW event with the page index.
        if (AccountManager.getAccountToken() == null) {
            if (!oneToOneLogin) {
                setTutorialTrackingTag(currentPage);
            } else {
                BcEventTag.tag = "1to1";
            }
            new BcPageEvent(false);
        } else {
            new YMKOpeningTutorialEvent.OpeningTutorialEventBuilder(YMKOpeningTutorialEvent.Operation.SHOW).setPage(currentPage).send();
        }
    }

    /**
     * Loads the store URL that loadPage built into the web view and records it as loaded. Without
     * a web view it does nothing.
     */
    protected void initBroadcastReceiver() {
        if (webView == null) {
            return;
        }
        webView.loadUrl(pageUrl);
        pageLoaded = true;
    }

    @Override
    public void onPause() {
        // Records this page as the paused one and stops auto-advance before the support and
        // superclass pause.
        Globals.getInstance().setPausedPage("openingTutorial");
        cancelAutoScroll();
        support.onPause();
        super.onPause();
        // The intro video is paused here on SDK 23 and below, and in onStop above that, so exactly
        // one of the two hooks pauses it.
        if (oneToOneLogin && Util.SDK_INT <= 23) {
            isPageBlank();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the registrations made in onCreate before teardown. In one-to-one mode the intro
        // player is released after the superclass.
        AccountManager.removeListener(this);

        if (tutorialPager != null) {
            tutorialPager.removeOnPageChangeListener(pageChangeListener);
        }
        support.onDestroy();
        super.onDestroy();
        if (oneToOneLogin) {
            initWebView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request and result code pair counts as a finished sign-in. Any other result
        // just rechecks whether the skip button should hide.
        if (requestCode == 48144 && resultCode == 48256) {
            if (oneToOneLogin) {
                handleRegistrationResult(data, this);
            } else if (cloudAlbumOnly) {
                Intents.openMainActivity(this, MainActivity.TabPage.ME);
                finish();
            } else {
                completeTutorial();
            }
        } else {
            hideSkipButtonIfLoggedIn();
        }
    }

    /**
     * A non-user result, or the TO_BA_PAGE flag, goes straight to the launcher. Otherwise it
     * fetches the init data and checks the minimum age before opening video consultation.
     */
    private void handleRegistrationResult(Intent data,Activity activity) {
        final boolean isUser = data.getBooleanExtra("isUser", false);
        if (!isUser || toBaPage) {
            launchLauncher();
            return;
        }
        PromisedTask.PromisedTaskCallback promisedTaskCallback = new PromisedTask.PromisedTaskCallback() {
            @Override
            protected void onResult(Object object) {
                handleUserResponse((DoNetworkManager) object);
            }
            protected void handleUserResponse(DoNetworkManager response) {
                // Missing init data falls back to the launcher, not to consultation.
                if (response == null || response.initResponse == null || response.initResponse.misc == null) {
                    launchLauncher();
                    return;
                }
                // When the minimum age in the response is above the user's age today, an alert is
                // shown, and closing it goes to the launcher.
                if (response.initResponse.misc.minAge > AccountManager.getUserAge(new Date())) {
                    String message = String.format(getString(R.string.min_age_prompt), response.initResponse.misc.minAge);
                    VideoConsultationUtility.showAlertDialog(activity, message, (dialog, which) -> onMinAgeConfirmed(dialog, which));
                    return;
                }
                // Logs the click on the one-to-one tile and marks registration as done before
                // starting consultation.
                new YMKLauncherEvent.LauncherEventBuilder(YMKLauncherEvent.TileType.ONE_TO_ONE, YMKLauncherEvent.Operation.CLICK).send();
                YMKOneToOneConsultationEvent.registerPage = YMKOneToOneConsultationEvent.RegisterPage.YES.getValue();
                Intent intent = new Intent(getApplicationContext(), VideoConsultationUserActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
                finish();
            }

            private void onMinAgeConfirmed(DialogInterface dialog, int which) {
                launchLauncher();
            }
        };
        DoNetworkManager.load().done(promisedTaskCallback);
    }

    /**
     * CLEAR_TASK with NEW_TASK starts the launcher as the only activity in a fresh task, so back
     * does not return here.
     */
    private void launchLauncher() {
        Intent intent = new Intent(getApplicationContext(), LauncherActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
        finish();
    }

    /**
     * The only method here that marks the tutorial finished; it then leaves the same way
     * exitWithTransition does.
     */
    private void completeTutorial() {
        QuickLaunchPreferenceHelper.setTutorialFinished(true);
        exitWithTransition();
    }

    /**
     * Starts the home screen with a fade and finishes, without marking the tutorial finished.
     */
    private void exitWithTransition() {
        ActivityHelper.startHome((Context) this);
        overridePendingTransition(R.anim.bc_fade_in, R.anim.bc_fade_out);
        finish();
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        // Runs again when account info loads, so the country setting follows the newly loaded
        // account.
        CountryPickerActivity.syncAccountCountry(this, support);
    }

    /**
     * A Scroller that uses its own fixed duration for every scroll, whatever duration the caller
     * asks for.
     */
    public static class SlowScroller extends Scroller {

        private final int scrollDuration;

        SlowScroller(Context context, int aScrollDuration) {
            super(context);
            scrollDuration = aScrollDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    private void changeScrollerSpeed() {
        try {
            // Swaps the private scroller field of ViewPager through reflection, so page changes
            // take 1000 ms. If the field cannot be found or set, the error is logged and the
            // default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            SlowScroller sScroller = new SlowScroller(
                    tutorialPager.getContext(), 1000);
            mScroller.set(tutorialPager, sScroller);
        } catch (Exception e) {
            Log.e(TAG, "error of change scroller ", e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The superclass gets each callback first, then the support object, for focus, saved state
        // and start.
        support.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        support.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        support.onStart();
    }

    @Override
    protected void onStop() {
        // The support object stops first, then the superclass; in one-to-one mode on SDK above 23
        // the video is paused after that.
        support.onStop();
        super.onStop();
        if (oneToOneLogin && Util.SDK_INT > 23) {
            isPageBlank();
        }
    }

    @Override
    public boolean isTaskRoot() {
        // Asks the support object instead of the framework, so handleBackPress goes by its answer.
        return support.isTaskRoot();
    }

    @Override
    public void showNetworkErrorDialog() {
    }

    @Override
    public void loadPage(final String message) {
        // The store page is fetched only outside China, outside both single-slide modes and
        // without a subscription.
        if (!shouldFetchStoreUrl()) {
            return;
        }
        // Acts only on an empty or blank message. It waits for the network init future, then reads
        // the tutorial store URL.
        if (TextUtils.isEmpty(message) || message.equals(BLANK_URL)) {
            pendingRequest = FutureUtils.addCallback(NetworkSchedulers.getInstance().getInitFuture(), new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    loadTutorialUrl((String) result);
                }

                public void loadTutorialUrl(String message) {
                    // The URL is run through TextParser when it is non-empty; an empty result
                    // loads nothing.
                    pageUrl = IAPWebStoreHelper.getStoreUrl("tutorial");
                    if (!TextUtils.isEmpty(pageUrl)) {
                        TextParser parser = new TextParser(pageUrl);
                        pageUrl = parser.build();
                    }
                    if (!TextUtils.isEmpty(pageUrl)) {
                        initBroadcastReceiver();
                    }
                }
            });
        }
    }

    private boolean shouldFetchStoreUrl() {
        // All four conditions must hold; any one of them turning false stops the store page fetch.
        return !StoreProvider.CURRENT.isChina() && !oneToOneLogin && !cloudAlbumOnly && !IAPInfo.getInstance().hasSubscription();
    }

    @Override
    public void onActionReceived(String appName, String actionName, Model model) {
        // A web "action_skip" is handled like the skip button; other actions go to the superclass.
        if ("action_skip".equals(actionName)) {
            finishIfAlive();
        } else {
            super.onActionReceived(appName, actionName, model);
        }
        // The store page is added at most once, on the first action received after the web side is
        // ready.
        if (webReady && !contentFinalized) {
            finalizeContent();
        }
    }

    /**
     * Adds the store page as the last slide, adds a dot for it, sets the finalized flag that
     * changes the last-page checks, shows the web view and sets the purchase-tracking source.
     */
    private void finalizeContent() {
        if (tutorialAdapter != null) {
            tutorialAdapter.addStorePage();
            updateIndicators(tutorialAdapter.getCount());
            contentFinalized = true;
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            AppTrackingEvent.setSource("tutorial");
        }
    }

    /**
     * Sends every touch to the pager right away and also gives a copy to a swipe detector through
     * a Handler. A swipe on the last page leaves the tutorial.
     */
    private class TouchGestureHandler implements View.OnTouchListener, WigPreviewGestureDetector.OnSwipeListener {
        private final WigPreviewGestureDetector gestureDetector = new WigPreviewGestureDetector(getResources());
        private final Handler messageHandler;

        TouchGestureHandler() {
            this. gestureDetector.setOnSwipeListener(this);
            // Messages go to the Looper of the thread building this handler, so detection runs
            // after the current touch dispatch has finished.
            messageHandler = new Handler(new MessageCallback());
        }

        @Override
        public void onSwipe(MotionEvent e2) {
            // Only a swipe on the last page counts. Logged-out users go through the skip check
            // (with its dialog), logged-in users complete at once.
            if (currentPage >= Objects.requireNonNull(tutorialPager.getAdapter()).getCount() - 1) {
                String userId = AccountManager.getAccountToken();
                if (TextUtils.isEmpty(userId)) {
                    finishIfAlive();
                } else {
                    completeTutorial();
                }
            }
        }

        private class MessageCallback implements Handler.Callback {

            @Override
            public boolean handleMessage(Message msg) {
                // Code 2 is the code onTouch uses. The copied event is fed to the detector and
                // then recycled, since nothing else keeps it.
                switch (msg.what) {
                    case 2:
                        MotionEvent evt = (MotionEvent) msg.obj;
                        TouchGestureHandler.this.gestureDetector.onTouchEvent(evt);
                        evt.recycle();
                        return true;
                }
                return false;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                 // Errors thrown by the pager while it handles the touch are logged and swallowed,
                 // so the copy is still posted.
                 OpeningTutorialActivity.this.tutorialPager.dispatchTouchEvent(event);
            } catch (Throwable t) {
                Log.e(TAG, "ViewPagerGesture#onTouch", t);
            }
            // The event is copied because the framework may reuse the original after this call
            // returns, while the copy is read later by the handler.
            MotionEvent clone = MotionEvent.obtain(event);
            Message msg = this.messageHandler.obtainMessage(2, clone);
            this.messageHandler.sendMessage(msg);
            // Always reports the touch as handled, so views below the gesture view never get it.
            return true;
        }
    }
}

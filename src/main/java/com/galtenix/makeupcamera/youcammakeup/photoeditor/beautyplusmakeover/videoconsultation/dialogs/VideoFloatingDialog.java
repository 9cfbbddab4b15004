/*
 * Shows a floating dialog that plays an intro video over its cover image, with play, mute and
 * dismiss controls. initViews wires the click listeners, creates a floating LivePlayer and
 * subscribes twice to DoNetworkManager.whenReady(). One subscription loads the cover. The other,
 * loadIntro, loads the cover if it is still missing and prepares the video muted. The listeners
 * and helpers share the muted flag, the player and the CompositeDisposable. dismiss pauses and
 * releases the player, disposes the subscriptions and then runs the builder's dismiss callback.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.dialogs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyberlink.beautycircle.utility.doserver.DoNetworkManager;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.VideoConsultationUtility.VideoConsultationLogger;
import com.pf.common.glide.module.GlideImageLoader;
import com.pf.common.utility.ActivityUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import com.pf.exoplayer2.ui.LivePlayer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import ycl.livecore.LiveCoreConfig;
import ycl.livecore.LiveCoreSettings;
import w.dialogs.BaseDialog;
import w.utility.WindowHelper;

public final class VideoFloatingDialog extends BaseDialog {
    private final Activity activity;
    private AspectRatioFrameLayout videoFrame;
    private View playButton;
    private ImageView previewImage;
    private ImageView muteButton;
    private LivePlayer livePlayer;
    /**
     * Starts true, matching the first loadIntro(true); setMuted keeps it and the mute icon in
     * step, and a reload after tapping an unprepared player reuses it.
     */
    private volatile boolean muted = true;
    /**
     * Holds both whenReady subscriptions and any added by later loadIntro calls; once disposed in
     * dismiss, a CompositeDisposable disposes anything added afterwards at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Run unconditionally in dismiss, so the builder must be given one.
     */
    private final Runnable dismissCallback;

    private VideoFloatingDialog(VideoFloatingDialogBuilder builder) {
        super(builder.activity, builder.layoutRes);
        this.activity = builder.activity;
        this.dismissCallback = builder.dismissCallback;
        // Neither the back key nor outside touches close it; the dismiss button or a direct
        // dismiss() call does.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initViews();
    }

    @Override
    public void onAttachedToWindow() {
        WindowHelper.setupWindow(this);
    }

    @Override
    public void dismiss() {
        // The window closes first, then the player is paused and released, then subscriptions are
        // cut so no late response reaches the released views, and the caller's callback runs last.
        super.dismiss();
        this.releasePlayer();
        this.disposables.dispose();
        dismissCallback.run();
        VideoConsultationLogger.i("VideoFloatingDialog", "VideoFloatingDialog dismiss.");
    }

    private void initViews() {
        this.videoFrame = (AspectRatioFrameLayout) this.findViewById(R.id.video_frame);
        this.playButton = this.findViewById(R.id.btnPlay);
        this.previewImage = (ImageView) this.findViewById(R.id.introVideoPreview);
        this.muteButton = (ImageView) this.findViewById(R.id.btnMute);

        View statusView = this.findViewById(R.id.status_view);
        View dismissButton = this.findViewById(R.id.btnDismiss);

        // The frame, the play button and the cover share one listener, so all three follow the
        // same play, pause or reload logic.
        this.videoFrame.setOnClickListener(this.playClickListener);
        this.playButton.setOnClickListener(this.playClickListener);
        this.previewImage.setOnClickListener(this.playClickListener);
        this.muteButton.setOnClickListener(this.muteClickListener);
        dismissButton.setOnClickListener(this::onDismissClicked);

        // The player renders into videoFrame and reports state through playerListener; floating
        // mode and the status view are set before any video is prepared.
        this.livePlayer = LivePlayer.create(this.getActivity(), this.videoFrame, this.playerListener, false, LiveCoreConfig.getPlayerConfig());
        this.livePlayer.setFloatingMode(true);
        this.livePlayer.setStatusView(statusView, LiveCoreSettings.getStatusConfig());

        // This subscription only sets the cover; the video is started by loadIntro below, which
        // waits on the same readiness signal.
        this.disposables.add(DoNetworkManager.getInstance()
                .whenReady()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onIntroResponse, this::onIntroLoadError));
        this.loadIntro(true);
    }

    @SuppressWarnings("unused")
    private void onDismissClicked(View v) {
        this.dismiss();
    }

    /**
     * Throws when the result, its response or misc is missing, so no cover is loaded from an
     * incomplete response.
     */
    private void onIntroResponse(DoNetworkManager result) throws Exception {
        if (result != null &&
                result.response != null &&
                result.response.misc != null) {
            String introCover = result.response.misc.introCover;
            this.loadCoverImage(introCover);
        } else {
            throw new IllegalArgumentException("The response is null");
        }
    }

    private void onIntroLoadError(Throwable throwable) throws Exception {
        // Shows the video frame even though no cover could be read.
        this.videoFrame.setVisibility(View.VISIBLE);
        Log.e("VideoFloatingDialog", throwable.toString());
    }

    private final View.OnClickListener playClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getActivity() == null) {
                return;
            }
            if (!YMKNetworkAPI.isNetworkAvailable()) {
                VideoConsultationUtility.showNetworkError(getActivity());
                return;
            }
            // A prepared player that reports duration 0 or is playing gets paused with the play
            // button shown; otherwise playback starts and the play button and cover are hidden. An
            // unprepared player asks for the intro again with the current mute state.
            if (livePlayer.isPrepared()) {
                if (livePlayer.getMediaControl().getDuration() == 0 || livePlayer.getMediaControl().isPlaying()) {
                    livePlayer.pause();
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    livePlayer.play();
                    playButton.setVisibility(View.GONE);
                    previewImage.setVisibility(View.GONE);
                }
            } else {
                loadIntro(muted);
            }
        }
    };

    private final View.OnClickListener muteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (livePlayer == null) {
                return;
            }

            // Mute toggles only while a prepared video is playing; taps at other times leave both
            // the flag and the icon unchanged.
            if (livePlayer.isPrepared() && livePlayer.getMediaControl().isPlaying()) {
                // setMuted flips the flag and icon first, then the player takes the new value.
                setMuted(!muted);
                livePlayer.setMute(muted);
            }
        }
    };

    private final LivePlayer.LivePlayerListener playerListener = new LivePlayer.LivePlayerListenerAdapter() {
        @Override
        public void onStateChanged(int stateCode) {
            // 4: playback ended
            if (stateCode == 4) {
                // Putting back the cover and play button and pausing returns the dialog to its
                // pre-playback look, so the next tap goes through playClickListener again.
                previewImage.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                livePlayer.pause();
            }
        }

        @Override
        public void onFirstFrame() {
            // The cover and play button stay up until the first frame renders, so the cover is
            // shown until real video is on screen.
            playButton.setVisibility(View.GONE);
            previewImage.setVisibility(View.GONE);
        }

    };

    /**
     * Each call adds a new subscription; the muted argument is captured and passed to applyIntro
     * once the manager is ready.
     */
    private void loadIntro(boolean muted) {
        this.disposables.add(DoNetworkManager.getInstance()
                .whenReady()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> applyIntro(muted, response), error -> logError(error)));
    }

    /**
     * Unlike onIntroResponse, this ignores an incomplete response without raising an error.
     */
    private void applyIntro(boolean muted, DoNetworkManager result) throws Exception {
        if (result != null &&
                result.response != null &&
                result.response.misc != null) {
            String introVideo = result.response.misc.introVideo;
            String introCover = result.response.misc.introCover;
            // The cover is fetched only when none is set yet and the URL is non-empty, so a cover
            // already set by onIntroResponse is not fetched again.
            if (this.previewImage.getDrawable() == null && !StringUtils.isEmpty(introCover)) {
                this.loadCoverImage(introCover);
            }
            // A null video URL leaves the player unprepared. The content type is inferred from the
            // last path segment's extension, e.g. "intro.m3u8" gives HLS and "intro.mp4" gives the
            // other type.
            if (introVideo != null) {
                Uri introVideoUri = Uri.parse(introVideo);
                this.playIntroVideo(introVideoUri, Util.inferContentType(introVideoUri.getLastPathSegment()), muted);
            }
        }
    }

    private static void logError(Throwable throwable) throws Exception {
        Log.e("VideoFloatingDialog", throwable.toString());
    }

    private void loadCoverImage(String introCover) {
        // DiskCacheStrategy.ALL caches both the fetched and the decoded image. Each of the three
        // target outcomes makes the video frame visible, so the frame appears whether the cover
        // loads, fails or is cleared.
        GlideImageLoader.with(this.activity).load(introCover).diskCacheStrategy(DiskCacheStrategy.ALL).into(new CustomViewTarget<ImageView, Drawable>(this.previewImage) {
            @Override
            protected void onResourceCleared(Drawable placeholder) {
                // Clearing also removes the drawable, so applyIntro's null check sees no cover and
                // can fetch it again.
                previewImage.setImageDrawable(null);
                videoFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                videoFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                previewImage.setImageDrawable(resource);
                videoFrame.setVisibility(View.VISIBLE);
            }
        });
    }

    private void playIntroVideo(Uri introVideo, int contentType, boolean muted) {
        Activity activity = this.getActivity();
        // Prepares only when the activity passes ActivityUtils.check; otherwise nothing plays and
        // the mute flag is left unchanged.
        if (ActivityUtils.check(activity).pass()) {
            this.livePlayer.prepare(activity, true, introVideo, contentType, LivePlayer.VideoControlMode.NORMAL);
            // Player mute and the flag and icon are set together, so the mute button matches the
            // player's actual state.
            this.livePlayer.setMute(muted);
            this.setMuted(muted);
        }
    }

    private void setMuted(boolean muted) {
        this.muted = muted;
        this.muteButton.setImageResource(muted ? R.drawable.btn_1on1_intro_video_sound_off : R.drawable.btn_1on1_intro_video_sound_on);
    }

    private void releasePlayer() {
        // Pausing first brings back the cover and play button before the player is released.
        this.pausePlayback();
        this.livePlayer.release();
    }

    private void pausePlayback() {
        // Does nothing when there is no player or it is not yet prepared.
        if (this.livePlayer != null && this.livePlayer.isPrepared()) {
            this.livePlayer.pause();
            this.playButton.setVisibility(View.VISIBLE);
            this.previewImage.setVisibility(View.VISIBLE);
        }
    }

    public static class VideoFloatingDialogBuilder {
        private final Activity activity;
        private final int layoutRes;

        private Runnable dismissCallback;

        /**
         * The layout is always dialog_floating_video; only the dismiss callback can be configured.
         */
        public VideoFloatingDialogBuilder(Activity activity) {
            this.activity = activity;
            this.layoutRes = R.layout.dialog_floating_video;
        }

        public VideoFloatingDialogBuilder setDismissCallback(Runnable callback) {
            this.dismissCallback = callback;
            return this;
        }

        public VideoFloatingDialog build() {
            return new VideoFloatingDialog(this);
        }

        /**
         * Logs after show() returns; the returned dialog is already showing.
         */
        public VideoFloatingDialog show() {
            VideoFloatingDialog dialog = this.build();
            dialog.show();
            VideoConsultationLogger.i("VideoFloatingDialog", "VideoFloatingDialog show.");
            return dialog;
        }
    }
}

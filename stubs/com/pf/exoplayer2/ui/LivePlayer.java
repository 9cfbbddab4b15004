// Stand-in for the outside library com.pf.exoplayer2 (a video player over ExoPlayer, which is not served to this build): the intro video player of the consultation screens. It decodes nothing; it keeps the prepared and playing state the screens read back.
package com.pf.exoplayer2.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

import ycl.livecore.LiveCoreConfig;
import ycl.livecore.LiveCoreSettings;

public class LivePlayer {

    public enum VideoControlMode {
        NORMAL
    }

    /** Told of the player's state (4: playback ended) and of the first frame shown. */
    public interface LivePlayerListener {
        void onStateChanged(int state);

        void onFirstFrame();
    }

    public static class LivePlayerListenerAdapter implements LivePlayerListener {
        @Override
        public void onStateChanged(int state) {
        }

        @Override
        public void onFirstFrame() {
        }
    }

    /** The playing media: its length (0 until one is known) and whether it plays. */
    public final class MediaControl {
        public long getDuration() {
            return 0L;
        }

        public boolean isPlaying() {
            return playing;
        }
    }

    private final MediaControl mediaControl = new MediaControl();
    private boolean prepared;
    private boolean playing;

    public static LivePlayer create(Context context, AspectRatioFrameLayout frame, LivePlayerListener listener,
                                    boolean liveStream, LiveCoreConfig.PlayerConfig config) {
        return new LivePlayer();
    }

    // Nothing is drawn or heard, so the display settings below change nothing.
    public void enableAutoPlay(boolean autoPlay) {
    }

    public void setPreviewMode(boolean previewMode) {
    }

    public void setFloatingMode(boolean floatingMode) {
    }

    public void setStatusView(View statusView, LiveCoreSettings.StatusConfig config) {
    }

    public void setMute(boolean muted) {
    }

    public void prepare(Context context, boolean playWhenReady, Uri video, int contentType, VideoControlMode mode) {
        prepared = true;
        playing = playWhenReady;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public MediaControl getMediaControl() {
        return mediaControl;
    }

    public void play() {
        playing = prepared;
    }

    public void pause() {
        playing = false;
    }

    public void release() {
        prepared = false;
        playing = false;
    }
}

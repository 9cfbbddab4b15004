/*
 * Drives a streaming filter through a prepare, start, pause, resume and dispose lifecycle and
 * exposes it as the StreamingSource for the RTC layer and as a frame sink for the camera pipeline.
 * A single status field tracks the phase, and each transition is logged through DoNetworkManager
 * before being passed to the filter. Streaming needs two start calls: the first prepares and the
 * second starts.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc;

import com.cyberlink.beautycircle.utility.doserver.DoNetworkManager;
import com.cyberlink.clgpuimage.FramePipeline;
import com.cyberlink.clrtc.PFRTCVideoCapturer;
import com.cyberlink.clrtc.StreamingSource;

import org.webrtc.MediaCodecPfVideoEncoder;

public final class VideoConsultationStreamingCtrl implements StreamingSource {
    private final VideoConsultationStreamingFilter streamingFilter;
    /**
     * Current phase. The constructor calls reset, which sets UNKNOWN, so the first start always
     * prepares.
     */
    private Status status;

    public VideoConsultationStreamingCtrl() {
        this.streamingFilter = new VideoConsultationStreamingFilter();
        reset();
        initCaptureFormat();
    }

    /**
     * Registers the capture format with the native capturer found by the filter's handle, which is
     * why it runs after the filter is created.
     */
    private void initCaptureFormat() {
        // 640x368 at 30 fps
        PFRTCVideoCapturer.nativeAddSupportedCaptureFormat(getNativeHandle(), 640,
                368, 30, 17);
    }

    public void setFrameListener(VideoConsultationStreamingFilter.FrameCallback frameCallback) {
        this.streamingFilter.setFrameCallback(frameCallback);
    }

    public void setStreamCallback(VideoConsultationStreamingFilter.StreamCallback streamCallback) {
        this.streamingFilter.setStreamCallback(streamCallback);
    }

    @Override
    public MediaCodecPfVideoEncoder getVideoEncoder() {
        return this.streamingFilter.getVideoEncoder();
    }

    /**
     * Each call moves one step: UNKNOWN to PREPARING, PREPARING to START, or PAUSE to RESUME.
     * START and RESUME are left alone, and DISPOSE is silently ignored, so a disposed controller
     * only moves again after reset.
     */
    public void start() {
        if (status == Status.UNKNOWN) {
            prepareStreaming();
        } else if (status == Status.PREPARING) {
            startStreaming();
        } else if (status == Status.PAUSE) {
            resumeStreaming();
        } else if (status == Status.START || status == Status.RESUME) {
            // already streaming
        } else if (status != Status.DISPOSE) {
            throw new IllegalStateException("status:" + status + " is illegal");
        }
    }

    public void reset() {
        this.status = Status.UNKNOWN;
    }

    /**
     * The private step methods recheck the phase and throw on a wrong one, so each fires only from
     * the state that start dispatches on.
     */
    private void startStreaming() {
        if (status == Status.PREPARING) {
            DoNetworkManager.getInstance().log("VideoConsultationStreamingCtrl", "startStreaming");
            this.status = Status.START;
            this.streamingFilter.startStreaming();
            return;
        }
        throw new IllegalStateException("IllegalStateException:" + status);
    }

    private void prepareStreaming() {
        if (status == Status.UNKNOWN) {
            DoNetworkManager.getInstance().log("VideoConsultationStreamingCtrl", "prepareStreaming");
            this.status = Status.PREPARING;
            this.streamingFilter.prepareStreaming();
            return;
        }
        throw new IllegalStateException("IllegalStateException:" + status);
    }

    /**
     * Pausing works only while streaming, after START or RESUME; in any other phase the call is a
     * no-op.
     */
    public void pause() {
        if (!(status == Status.RESUME || status == Status.START)) {
            return;
        }
        pauseStreaming();
    }

    private void pauseStreaming() {
        DoNetworkManager.getInstance().log("VideoConsultationStreamingCtrl", "pauseStreaming");
        this.status = Status.PAUSE;
        this.streamingFilter.pauseStreaming();
    }

    private void resumeStreaming() {
        DoNetworkManager.getInstance().log("VideoConsultationStreamingCtrl", "resumeStreaming");
        this.status = Status.RESUME;
        this.streamingFilter.resumeStreaming();
    }

    @Override
    public void dispose() {
        disposeStreaming();
    }

    @Override
    public long getNativeHandle() {
        return this.streamingFilter.getNativeHandle();
    }

    /**
     * Runs from any phase, even before preparing, and leaves status at DISPOSE.
     */
    private void disposeStreaming() {
        DoNetworkManager.getInstance().log("VideoConsultationStreamingCtrl", "disposeStreaming");
        this.status = Status.DISPOSE;
        this.streamingFilter.disposeStreaming();
    }

    public VideoConsultationStreamingFilter getStreamingFilter() {
        return this.streamingFilter;
    }

    public FramePipeline.Sink<? super FramePipeline.Frame> getSink() {
        return this.streamingFilter;
    }

    /**
     * Format requests from the RTC layer are ignored; the capture size is set separately through
     * setCaptureSize.
     */
    @Override
    public void setVideoFormat(int videoCodecType, int w, int h) {
    }

    public void setCaptureSize(int width, int height) {
        this.streamingFilter.setCaptureSize(width, height);
    }

    public enum Status {
        START,
        PAUSE,
        RESUME,
        DISPOSE,
        UNKNOWN,
        PREPARING
    }
}

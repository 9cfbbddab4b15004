/*
 * Passes camera frames from the pipeline to a frame callback only while streaming is on and the
 * frame fits the capture size, and reports each on/off change to a stream callback. Streaming
 * needs prepareStreaming before startStreaming or resumeStreaming can turn it on. pauseStreaming
 * turns it off but keeps the preparation. disposeStreaming clears the preparation for good,
 * because prepare, start and resume all check the disposed flag. The callbacks and flags are
 * volatile so the pipeline's thread sees changes made on other threads.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.videoconsultation.clrtc;

import com.cyberlink.clgpuimage.FramePipeline;

import org.webrtc.MediaCodecPfVideoEncoder;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The last stage of the camera pipeline in a video consultation: while streaming, each camera
 * frame is handed to the frame callback for sending. The native handle identifies this source to
 * the video calling library.
 */
public final class VideoConsultationStreamingFilter implements FramePipeline.Sink<FramePipeline.Frame> {

    public interface FrameCallback {
        void onFrame(FramePipeline.Frame frame);
    }

    public interface StreamCallback {
        void onStreamingChanged(boolean streaming);
    }

    /**
     * Shared by all instances and starting at 1, so each filter gets its own handle: the first
     * filter gets 1, the second 2.
     */
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    private final long nativeHandle = NEXT_HANDLE.getAndIncrement();
    private final MediaCodecPfVideoEncoder videoEncoder = new MediaCodecPfVideoEncoder();
    private volatile FrameCallback frameCallback;
    private volatile StreamCallback streamCallback;
    private volatile boolean prepared;
    private volatile boolean streaming;
    private volatile boolean disposed;
    private volatile int captureWidth;
    private volatile int captureHeight;

    public void setFrameCallback(FrameCallback callback) {
        frameCallback = callback;
    }

    public void setStreamCallback(StreamCallback callback) {
        streamCallback = callback;
    }

    public MediaCodecPfVideoEncoder getVideoEncoder() {
        return videoEncoder;
    }

    public long getNativeHandle() {
        return nativeHandle;
    }

    public void setCaptureSize(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void prepareStreaming() {
        prepared = !disposed;
    }

    public void startStreaming() {
        setStreaming(prepared && !disposed);
    }

    public void pauseStreaming() {
        setStreaming(false);
    }

    public void resumeStreaming() {
        setStreaming(prepared && !disposed);
    }

    public void disposeStreaming() {
        disposed = true;
        prepared = false;
        setStreaming(false);
    }

    /**
     * Only a real change reaches the stream callback, so pausing twice notifies once. The callback
     * is read into a local so the null check and the call see the same value even if another
     * thread replaces it.
     */
    private void setStreaming(boolean on) {
        if (streaming == on) {
            return;
        }
        streaming = on;
        final StreamCallback callback = streamCallback;
        if (callback != null) {
            callback.onStreamingChanged(on);
        }
    }

    @Override
    public void accept(FramePipeline.Frame frame) {
        final FrameCallback callback = frameCallback;
        // Frames of another size than the capture size are not sent; 0 means any size.
        final boolean sizeMatches = captureWidth == 0 || frame.width == captureWidth && frame.height == captureHeight;
        // With a capture size of 1280x720, a 640x480 frame is dropped. With width 0 (never set),
        // every frame passes whatever its height.
        if (streaming && callback != null && sizeMatches) {
            callback.onFrame(frame);
        }
    }
}

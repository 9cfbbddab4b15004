// Stand-in for the outside library com.cyberlink.clrtc (video calling): a source of frames to stream.
package com.cyberlink.clrtc;

import org.webrtc.MediaCodecPfVideoEncoder;

public interface StreamingSource {
    MediaCodecPfVideoEncoder getVideoEncoder();

    long getNativeHandle();

    void setVideoFormat(int videoCodecType, int width, int height);

    void dispose();
}

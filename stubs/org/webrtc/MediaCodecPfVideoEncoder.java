// Stand-in for the outside library org.webrtc (video calling): the hardware encoder a streaming source hands out.
package org.webrtc;

public class MediaCodecPfVideoEncoder {
}

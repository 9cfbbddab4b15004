// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): how an encode of the image codec ended.
package com.cyberlink.youcammakeup.jniproxy;

public enum UIImageCodecErrorCode {
    UIIMGCODEC_NOERROR,
    UIIMGCODEC_INVALID_PARAM,
    UIIMGCODEC_OPEN_FAILED,
    UIIMGCODEC_DISK_FULL
}

// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): the formats the image codec writes.
package com.cyberlink.youcammakeup.jniproxy;

public enum UIImageFormat {
    FORMAT_JPEG
}

// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): the face data the engine reports for an image.
package com.cyberlink.youcammakeup.jniproxy;

public class NativeFaceData {
    private final FaceAlignData alignData;

    public NativeFaceData(FaceAlignData alignData) {
        this.alignData = alignData;
    }

    public FaceAlignData getAlignData() {
        return alignData;
    }
}

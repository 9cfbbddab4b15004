// Stand-in for the native makeup engine's face detection result (com.pf.ymk.engine): one face found on a picture, with its aligned features and the picture's size.
package com.pf.ymk.engine;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;

public class FaceData {
    private final FaceRect faceRect;
    private final FaceAlignData alignData;
    private final int width;
    private final int height;

    public FaceData(FaceRect faceRect, FaceAlignData alignData, int width, int height) {
        this.faceRect = faceRect;
        this.alignData = alignData;
        this.width = width;
        this.height = height;
    }

    public FaceRect getFaceRect() {
        return faceRect;
    }

    public FaceAlignData getAlignData() {
        return alignData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

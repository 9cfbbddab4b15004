// Stand-in for the native makeup engine's face result (com.pf.ymk.engine): a plain holder of one face's data.
package com.pf.ymk.engine;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FacePoints;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;

public class FaceInfo {
    private final FaceRect faceRect;
    private final FaceAlignData alignData;
    private final FacePoints leftFacePoints;
    private final FacePoints rightFacePoints;

    public FaceInfo(FaceRect faceRect, FaceAlignData alignData, FacePoints leftFacePoints, FacePoints rightFacePoints) {
        this.faceRect = faceRect;
        this.alignData = alignData;
        this.leftFacePoints = leftFacePoints;
        this.rightFacePoints = rightFacePoints;
    }

    public FaceRect getFaceRect() {
        return this.faceRect;
    }

    public FaceAlignData getAlignData() {
        return this.alignData;
    }

    public FacePoints getLeftFacePoints() {
        return this.leftFacePoints;
    }

    public FacePoints getRightFacePoints() {
        return this.rightFacePoints;
    }
}

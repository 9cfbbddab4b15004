package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core;

import android.graphics.Canvas;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FacePoints;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.cyberlink.youcammakeup.jniproxy.ImageBuffer;
import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;

/**
 * The makeup engine. Without the native engine a render hands the source pixels through
 * unchanged, and progress jumps straight to done.
 */
public class BaseVenus {
    private volatile int makeupImageProgress;

    public boolean getMakeupImage(ImageBuffer src, ImageBuffer dst, MakeupSetting setting) {
        this.makeupImageProgress = 0;
        if (src == null || dst == null || src.getBitmap() == null || dst.getBitmap() == null) {
            return false;
        }
        if (dst.getBitmap() != src.getBitmap()) {
            new Canvas(dst.getBitmap()).drawBitmap(src.getBitmap(), 0f, 0f, null);
        }
        this.makeupImageProgress = 100;
        return true;
    }

    public int getMakeupImageProgress() {
        return this.makeupImageProgress;
    }

    public boolean resetGetMakeupImageProgress() {
        this.makeupImageProgress = 0;
        return true;
    }

    // The feature points stay where the face detection put them.
    public boolean alignFace(ImageBuffer image, MakeupSetting setting, Object leftEditPoints, Object rightEditPoints) {
        return image != null && setting != null;
    }

    public boolean applyFaceAlignment(ImageBuffer image, FaceRect faceRect, FaceAlignData alignData, FacePoints left, FacePoints right) {
        return image != null && faceRect != null && alignData != null;
    }

    public void clearMakeupCache() {
    }

    public void clearHairDyeMask(ImageBuffer mask) {
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.core;

import android.graphics.Canvas;

import com.cyberlink.youcammakeup.jniproxy.FaceAlignData;
import com.cyberlink.youcammakeup.jniproxy.FacePoints;
import com.cyberlink.youcammakeup.jniproxy.FaceRect;
import com.cyberlink.youcammakeup.jniproxy.ImageBuffer;
import com.cyberlink.youcammakeup.jniproxy.MakeupSetting;
import com.cyberlink.youcammakeup.jniproxy.StringVector;

import java.io.File;

/**
 * The makeup engine. Without the native engine a render hands the source pixels through
 * unchanged, and progress jumps straight to done.
 */
public class BaseVenus {
    // The versions of the models this engine reads; they name the model files copied from assets.
    private static final String MODEL_VERSION = "1.0";

    private volatile int makeupImageProgress;
    private volatile String cadeModelPath = "";
    private volatile String regressorModelPath = "";
    private volatile String classifierModelPath = "";
    private volatile String hairDyeModelPath = "";
    private volatile String hairDyeLiveModelPath = "";
    private volatile String acneSegModelPath = "";
    private volatile String acneLevelModelPath = "";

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

    // Cade, regressor and classifier versions, in that order; 0 means success.
    public int getInternalModelVersion(StringVector versions) {
        versions.clear();
        versions.add(MODEL_VERSION);
        versions.add(MODEL_VERSION);
        versions.add(MODEL_VERSION);
        return 0;
    }

    public boolean getHairColorModelVersion(StringVector versions) {
        versions.clear();
        versions.add(MODEL_VERSION);
        return true;
    }

    // Segmentation then level version.
    public boolean getAcneDetectionModelVersion(StringVector versions) {
        versions.clear();
        versions.add(MODEL_VERSION);
        versions.add(MODEL_VERSION);
        return true;
    }

    public void setInternalModelPaths(String cadePath, String regressorPath, String classifierPath) {
        this.cadeModelPath = cadePath;
        this.regressorModelPath = regressorPath;
        this.classifierModelPath = classifierPath;
    }

    // A model path is taken only when the file is there.
    public boolean setHairDyeModelPaths(String path) {
        if (!isFile(path)) {
            return false;
        }
        this.hairDyeModelPath = path;
        return true;
    }

    public boolean setHairDyeLiveModelPaths(String path) {
        if (!isFile(path)) {
            return false;
        }
        this.hairDyeLiveModelPath = path;
        return true;
    }

    public boolean setAcneDetectionModelPaths(String segPath, String levelPath) {
        if (!isFile(segPath) || !isFile(levelPath)) {
            return false;
        }
        this.acneSegModelPath = segPath;
        this.acneLevelModelPath = levelPath;
        return true;
    }

    private static boolean isFile(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import android.graphics.PointF;

import com.cyberlink.youcammakeup.jniproxy.FaceRect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The face the editor is styling: its rect, size and outline shapes, and the state of the wig
 * motion the user is dragging.
 */
public final class Stylist {
    private static final Stylist INSTANCE = new Stylist();

    private FaceRect faceRect = new FaceRect();
    private int faceWidth;
    private int faceHeight;
    private List<PointF> primaryShape = Collections.emptyList();
    private List<PointF> secondaryShape = Collections.emptyList();
    private MotionState motionState;

    private Stylist() {
    }

    public static Stylist getInstance() {
        return INSTANCE;
    }

    public synchronized FaceRect getFaceRect() {
        return new FaceRect(this.faceRect);
    }

    // With reset, the wig motion made for the previous face is dropped.
    public synchronized void setFaceRect(FaceRect faceRect, boolean reset) {
        this.faceRect = new FaceRect(faceRect);
        if (reset) {
            this.motionState = null;
        }
    }

    public synchronized void setFaceSize(int width, int height) {
        this.faceWidth = width;
        this.faceHeight = height;
    }

    public synchronized int getFaceWidth() {
        return this.faceWidth;
    }

    public synchronized int getFaceHeight() {
        return this.faceHeight;
    }

    public synchronized void setPrimaryShape(List<PointF> points) {
        this.primaryShape = new ArrayList<>(points);
    }

    public synchronized List<PointF> getPrimaryShape() {
        return Collections.unmodifiableList(this.primaryShape);
    }

    public synchronized void setSecondaryShape(List<PointF> points) {
        this.secondaryShape = new ArrayList<>(points);
    }

    public synchronized List<PointF> getSecondaryShape() {
        return Collections.unmodifiableList(this.secondaryShape);
    }

    // Null until the user first moves the wig.
    public synchronized MotionState getMotionState() {
        return this.motionState;
    }

    public synchronized void setMotionState(MotionState motionState) {
        this.motionState = motionState;
    }

    /**
     * The wig gestures.
     */
    public enum MotionName {
        MOVE,
        SCALE,
        ROTATE,
        WARP
    }

    /**
     * How far the wig has been moved from where it was put on.
     */
    public static final class MotionState {
        private final float dx;
        private final float dy;
        private final float scale;
        private final float rotation;

        public MotionState(float dx, float dy, float scale, float rotation) {
            this.dx = dx;
            this.dy = dy;
            this.scale = scale;
            this.rotation = rotation;
        }

        public boolean isChanged() {
            return this.dx != 0f || this.dy != 0f || this.scale != 1f || this.rotation != 0f;
        }
    }
}

// Stand-in for the native makeup engine's face detection result (com.pf.ymk.engine): one detected face.
package com.pf.ymk.engine;

import android.graphics.PointF;

import com.cyberlink.youcammakeup.jniproxy.FaceRect;

import java.util.ArrayList;
import java.util.List;

public class BeautyShapeEngineRequest {
    private final FaceData faceData;

    public BeautyShapeEngineRequest(FaceData faceData) {
        this.faceData = faceData;
    }

    public FaceData getFaceData() {
        return this.faceData;
    }

    public static class FaceData {
        private final FaceRect faceRect;
        private final Shape primaryShape;
        private final Shape secondaryShape;

        public FaceData(FaceRect faceRect, Shape primaryShape, Shape secondaryShape) {
            this.faceRect = faceRect;
            this.primaryShape = primaryShape;
            this.secondaryShape = secondaryShape;
        }

        public FaceRect getFaceRect() {
            return this.faceRect;
        }

        public Shape getPrimaryShape() {
            return this.primaryShape;
        }

        public Shape getSecondaryShape() {
            return this.secondaryShape;
        }

        public int getWidth() {
            return this.faceRect.getRight() - this.faceRect.getLeft();
        }

        public int getHeight() {
            return this.faceRect.getBottom() - this.faceRect.getTop();
        }
    }

    // The outline points of a face shape.
    public static class Shape {
        private final List<PointF> points;

        public Shape(List<PointF> points) {
            this.points = new ArrayList<>(points);
        }

        public List<PointF> getPoints() {
            return this.points;
        }
    }
}

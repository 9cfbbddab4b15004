// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class FeatureContour {
    private final Point top = new Point();
    private final Point bottom = new Point();
    private final Point left = new Point();
    private final Point right = new Point();
    private final Point center = new Point();

    public FeatureContour() {
    }

    public FeatureContour(FeatureContour other) {
        this.top.set(other.top);
        this.bottom.set(other.bottom);
        this.left.set(other.left);
        this.right.set(other.right);
        this.center.set(other.center);
    }

    public Point getTop() {
        return this.top;
    }

    public Point getBottom() {
        return this.bottom;
    }

    public Point getLeft() {
        return this.left;
    }

    public Point getRight() {
        return this.right;
    }

    public Point getCenter() {
        return this.center;
    }
}

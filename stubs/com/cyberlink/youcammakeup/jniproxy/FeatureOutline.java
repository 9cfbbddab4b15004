// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class FeatureOutline {
    private final Point center = new Point();
    private final Point left = new Point();
    private final Point top = new Point();
    private final Point right = new Point();
    private final Point bottom = new Point();

    public FeatureOutline() {
    }

    public FeatureOutline(FeatureOutline other) {
        this.center.set(other.center);
        this.left.set(other.left);
        this.top.set(other.top);
        this.right.set(other.right);
        this.bottom.set(other.bottom);
    }

    public Point getCenter() {
        return this.center;
    }

    public Point getLeft() {
        return this.left;
    }

    public Point getTop() {
        return this.top;
    }

    public Point getRight() {
        return this.right;
    }

    public Point getBottom() {
        return this.bottom;
    }
}

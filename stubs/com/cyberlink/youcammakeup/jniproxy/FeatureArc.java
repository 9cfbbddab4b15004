// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class FeatureArc {
    private final Point center = new Point();
    private final Point left = new Point();
    private final Point right = new Point();

    public FeatureArc() {
    }

    public FeatureArc(FeatureArc other) {
        this.center.set(other.center);
        this.left.set(other.left);
        this.right.set(other.right);
    }

    public Point getCenter() {
        return this.center;
    }

    public Point getLeft() {
        return this.left;
    }

    public Point getRight() {
        return this.right;
    }
}

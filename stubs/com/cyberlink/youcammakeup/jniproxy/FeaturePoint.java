// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class FeaturePoint {
    private final Point position = new Point();

    public FeaturePoint() {
    }

    public FeaturePoint(FeaturePoint other) {
        this.position.set(other.position);
    }

    public Point getPosition() {
        return this.position;
    }
}

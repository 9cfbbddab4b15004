// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class FeatureSegment {
    private final Point start = new Point();
    private final Point end = new Point();

    public FeatureSegment() {
    }

    public FeatureSegment(FeatureSegment other) {
        this.start.set(other.start);
        this.end.set(other.end);
    }

    public Point getStart() {
        return this.start;
    }

    public Point getEnd() {
        return this.end;
    }
}

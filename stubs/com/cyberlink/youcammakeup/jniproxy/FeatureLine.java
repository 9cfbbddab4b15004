// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class FeatureLine {
    private final Point start = new Point();
    private final Point end = new Point();

    public FeatureLine() {
    }

    public FeatureLine(FeatureLine other) {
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

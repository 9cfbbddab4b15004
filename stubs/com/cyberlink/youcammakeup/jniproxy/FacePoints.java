// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class FacePoints {
    private final Point topLeft = new Point();
    private final Point topRight = new Point();
    private final Point middleLeft = new Point();
    private final Point middleRight = new Point();
    private final Point bottomLeft = new Point();
    private final Point bottomRight = new Point();

    public FacePoints() {
    }

    public FacePoints(FacePoints other) {
        this.topLeft.set(other.topLeft);
        this.topRight.set(other.topRight);
        this.middleLeft.set(other.middleLeft);
        this.middleRight.set(other.middleRight);
        this.bottomLeft.set(other.bottomLeft);
        this.bottomRight.set(other.bottomRight);
    }

    public Point getTopLeft() {
        return this.topLeft;
    }

    public Point getTopRight() {
        return this.topRight;
    }

    public Point getMiddleLeft() {
        return this.middleLeft;
    }

    public Point getMiddleRight() {
        return this.middleRight;
    }

    public Point getBottomLeft() {
        return this.bottomLeft;
    }

    public Point getBottomRight() {
        return this.bottomRight;
    }
}

// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

public class FaceContour {
    private final Point leftTop = new Point();
    private final Point leftUpper = new Point();
    private final Point leftMiddle = new Point();
    private final Point leftLower = new Point();
    private final Point leftBottom = new Point();
    private final Point chinLeft = new Point();
    private final Point chin = new Point();
    private final Point chinRight = new Point();
    private final Point rightBottom = new Point();
    private final Point rightLower = new Point();
    private final Point rightMiddle = new Point();
    private final Point rightUpper = new Point();
    private final Point rightTop = new Point();
    private final Point foreheadLeft = new Point();
    private final Point foreheadCenter = new Point();
    private final Point foreheadRight = new Point();

    public FaceContour() {
    }

    public FaceContour(FaceContour other) {
        this.leftTop.set(other.leftTop);
        this.leftUpper.set(other.leftUpper);
        this.leftMiddle.set(other.leftMiddle);
        this.leftLower.set(other.leftLower);
        this.leftBottom.set(other.leftBottom);
        this.chinLeft.set(other.chinLeft);
        this.chin.set(other.chin);
        this.chinRight.set(other.chinRight);
        this.rightBottom.set(other.rightBottom);
        this.rightLower.set(other.rightLower);
        this.rightMiddle.set(other.rightMiddle);
        this.rightUpper.set(other.rightUpper);
        this.rightTop.set(other.rightTop);
        this.foreheadLeft.set(other.foreheadLeft);
        this.foreheadCenter.set(other.foreheadCenter);
        this.foreheadRight.set(other.foreheadRight);
    }

    public Point getLeftTop() {
        return this.leftTop;
    }

    public Point getLeftUpper() {
        return this.leftUpper;
    }

    public Point getLeftMiddle() {
        return this.leftMiddle;
    }

    public Point getLeftLower() {
        return this.leftLower;
    }

    public Point getLeftBottom() {
        return this.leftBottom;
    }

    public Point getChinLeft() {
        return this.chinLeft;
    }

    public Point getChin() {
        return this.chin;
    }

    public Point getChinRight() {
        return this.chinRight;
    }

    public Point getRightBottom() {
        return this.rightBottom;
    }

    public Point getRightLower() {
        return this.rightLower;
    }

    public Point getRightMiddle() {
        return this.rightMiddle;
    }

    public Point getRightUpper() {
        return this.rightUpper;
    }

    public Point getRightTop() {
        return this.rightTop;
    }

    public Point getForeheadLeft() {
        return this.foreheadLeft;
    }

    public Point getForeheadCenter() {
        return this.foreheadCenter;
    }

    public Point getForeheadRight() {
        return this.foreheadRight;
    }
}

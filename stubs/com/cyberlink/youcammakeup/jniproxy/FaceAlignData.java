// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

import java.util.Arrays;

// The aligned face features; a setter taking a feature type fills the slot of that type (left one
// for paired features, setRightFeature fills the right one).
public class FaceAlignData {
    private FeatureOutline leftEye = new FeatureOutline();
    private FeatureOutline rightEye = new FeatureOutline();
    private FeatureArc leftEyebrow = new FeatureArc();
    private FeatureArc rightEyebrow = new FeatureArc();
    private FeatureContour nose = new FeatureContour();
    private LipShape mouth = new LipShape();
    private FeaturePoint leftCheek = new FeaturePoint();
    private FeaturePoint rightCheek = new FeaturePoint();
    private FaceContour chin = new FaceContour();
    private FeatureSegment leftEar = new FeatureSegment();
    private FeatureSegment rightEar = new FeatureSegment();
    private FeatureLine forehead = new FeatureLine();

    public FaceAlignData() {
    }

    public FaceAlignData(FaceAlignData other) {
        this.leftEye = new FeatureOutline(other.leftEye);
        this.rightEye = new FeatureOutline(other.rightEye);
        this.leftEyebrow = new FeatureArc(other.leftEyebrow);
        this.rightEyebrow = new FeatureArc(other.rightEyebrow);
        this.nose = new FeatureContour(other.nose);
        this.mouth = new LipShape(other.mouth);
        this.leftCheek = new FeaturePoint(other.leftCheek);
        this.rightCheek = new FeaturePoint(other.rightCheek);
        this.chin = new FaceContour(other.chin);
        this.leftEar = new FeatureSegment(other.leftEar);
        this.rightEar = new FeatureSegment(other.rightEar);
        this.forehead = new FeatureLine(other.forehead);
    }

    public FeatureOutline getLeftEye() {
        return this.leftEye;
    }

    public FeatureOutline getRightEye() {
        return this.rightEye;
    }

    public FeatureArc getLeftEyebrow() {
        return this.leftEyebrow;
    }

    public FeatureArc getRightEyebrow() {
        return this.rightEyebrow;
    }

    public FeatureContour getNose() {
        return this.nose;
    }

    public LipShape getMouth() {
        return this.mouth;
    }

    public FeaturePoint getLeftCheek() {
        return this.leftCheek;
    }

    public FeaturePoint getRightCheek() {
        return this.rightCheek;
    }

    public FaceContour getChin() {
        return this.chin;
    }

    public FeatureSegment getLeftEar() {
        return this.leftEar;
    }

    public FeatureSegment getRightEar() {
        return this.rightEar;
    }

    public FeatureLine getForehead() {
        return this.forehead;
    }

    public void setFeature(FeatureOutline leftEye) {
        this.leftEye = leftEye;
    }

    public void setRightFeature(FeatureOutline rightEye) {
        this.rightEye = rightEye;
    }

    public void setFeature(FeatureArc leftEyebrow) {
        this.leftEyebrow = leftEyebrow;
    }

    public void setRightFeature(FeatureArc rightEyebrow) {
        this.rightEyebrow = rightEyebrow;
    }

    public void setFeature(FeatureContour nose) {
        this.nose = nose;
    }

    public void setFeature(LipShape mouth) {
        this.mouth = mouth;
    }

    public void setFeature(FeaturePoint leftCheek) {
        this.leftCheek = leftCheek;
    }

    public void setRightFeature(FeaturePoint rightCheek) {
        this.rightCheek = rightCheek;
    }

    public void setFeature(FaceContour chin) {
        this.chin = chin;
    }

    public void setFeature(FeatureSegment leftEar) {
        this.leftEar = leftEar;
    }

    public void setRightFeature(FeatureSegment rightEar) {
        this.rightEar = rightEar;
    }

    public void setFeature(FeatureLine forehead) {
        this.forehead = forehead;
    }

    public boolean isSame(FaceAlignData other) {
        return other != null && Arrays.equals(points(), other.points());
    }

    private Point[] points() {
        return new Point[] {
                leftEye.getCenter(), leftEye.getLeft(), leftEye.getTop(), leftEye.getRight(), leftEye.getBottom(),
                rightEye.getCenter(), rightEye.getLeft(), rightEye.getTop(), rightEye.getRight(), rightEye.getBottom(),
                leftEyebrow.getCenter(), leftEyebrow.getLeft(), leftEyebrow.getRight(),
                rightEyebrow.getCenter(), rightEyebrow.getLeft(), rightEyebrow.getRight(),
                nose.getTop(), nose.getBottom(), nose.getLeft(), nose.getRight(), nose.getCenter(),
                mouth.getLeft(), mouth.getRight(), mouth.getTop(), mouth.getBottom(),
                leftCheek.getPosition(), rightCheek.getPosition(),
                chin.getChin(), chin.getChinLeft(), chin.getChinRight(),
                leftEar.getStart(), leftEar.getEnd(), rightEar.getStart(), rightEar.getEnd(),
                forehead.getStart(), forehead.getEnd()
        };
    }
}

// Stand-in for the native makeup engine's proxy types (com.cyberlink.youcammakeup.jniproxy): plain value holders.
package com.cyberlink.youcammakeup.jniproxy;

import java.util.Map;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Collections;
import java.util.ArrayList;

// The engine's makeup parameters for one render: face data, brush, lip trace and lip shape.
public class MakeupSetting {
    private FaceRect faceRect = new FaceRect();
    private FaceAlignData alignData = new FaceAlignData();
    private FacePoints leftFacePoints;
    private FacePoints rightFacePoints;
    private boolean lipTracePerformed;
    private boolean hasLipTrace;
    private Object lipTrace;
    private final LipTracePairList lipTracePairs = new LipTracePairList();
    private final LipTraceRatio lipTraceRatio = new LipTraceRatio();
    private final LipTraceProgress lipTraceProgress = new LipTraceProgress();
    private int makeupCacheMode;
    private int applyState;
    // What each feature puts on the face, by feature name, in the order they were set.
    private final Map<String, Effect> effects = new LinkedHashMap<>();
    private boolean eyeAlignment;
    private boolean eyebrowAlignment;
    private boolean hairEffect;
    private boolean brushEffect;
    private int brushType;
    private float brushStrength;
    private int brushSize;
    private BrushColor brushColor;
    private BrushPoint brushStart;
    private BrushPoint brushEnd;
    private LipShape upperLip;
    private LipShape lowerLip;

    public MakeupSetting() {
    }

    public MakeupSetting(MakeupSetting other) {
        this.faceRect = new FaceRect(other.faceRect);
        this.alignData = new FaceAlignData(other.alignData);
        this.leftFacePoints = other.leftFacePoints == null ? null : new FacePoints(other.leftFacePoints);
        this.rightFacePoints = other.rightFacePoints == null ? null : new FacePoints(other.rightFacePoints);
        this.lipTracePerformed = other.lipTracePerformed;
        this.hasLipTrace = other.hasLipTrace;
        this.lipTrace = other.lipTrace;
        this.lipTracePairs.addAll(other.lipTracePairs);
        this.lipTraceRatio.set(other.lipTraceRatio);
        this.lipTraceProgress.setValue(other.lipTraceProgress.getValue());
        this.makeupCacheMode = other.makeupCacheMode;
        this.applyState = other.applyState;
        this.eyeAlignment = other.eyeAlignment;
        this.eyebrowAlignment = other.eyebrowAlignment;
        this.hairEffect = other.hairEffect;
        this.brushEffect = other.brushEffect;
        this.brushType = other.brushType;
        this.brushStrength = other.brushStrength;
        this.brushSize = other.brushSize;
        this.brushColor = other.brushColor;
        this.brushStart = other.brushStart;
        this.brushEnd = other.brushEnd;
        this.upperLip = other.upperLip == null ? null : new LipShape(other.upperLip);
        this.lowerLip = other.lowerLip == null ? null : new LipShape(other.lowerLip);
        this.effects.putAll(other.effects);
    }

    public FaceAlignData getAlignData() {
        return this.alignData;
    }

    public FaceRect getFaceRect() {
        return this.faceRect;
    }

    public FacePoints getLeftFacePoints() {
        return this.leftFacePoints;
    }

    public FacePoints getRightFacePoints() {
        return this.rightFacePoints;
    }

    public void setFaceData(FaceRect faceRect, FaceAlignData alignData, FacePoints left, FacePoints right) {
        this.faceRect = faceRect;
        this.alignData = alignData;
        this.leftFacePoints = left;
        this.rightFacePoints = right;
    }

    public void setEyes(FeatureOutline leftEye, FeatureOutline rightEye) {
        this.alignData.setFeature(leftEye);
        this.alignData.setRightFeature(rightEye);
    }

    public boolean isLipTracePerformed() {
        return this.lipTracePerformed;
    }

    public void setLipTracePerformed(boolean lipTracePerformed) {
        this.lipTracePerformed = lipTracePerformed;
    }

    public boolean hasLipTrace() {
        return this.hasLipTrace;
    }

    public void setHasLipTrace(boolean hasLipTrace) {
        this.hasLipTrace = hasLipTrace;
    }

    public Object getLipTrace() {
        return this.lipTrace;
    }

    public void setLipTrace(Object lipTrace) {
        this.lipTrace = lipTrace;
        this.hasLipTrace = lipTrace != null;
    }

    public void getLipTracePairs(LipTracePairList out) {
        out.clear();
        out.addAll(this.lipTracePairs);
    }

    public void getLipTraceRatio(LipTraceRatio out) {
        out.set(this.lipTraceRatio);
    }

    public void setLipTraceRatio(LipTraceRatio ratio) {
        this.lipTraceRatio.set(ratio);
    }

    public void getLipTraceProgress(LipTraceProgress out) {
        out.setValue(this.lipTraceProgress.getValue());
    }

    // The engine recomputes the trace from the pairs; here the pairs are the trace.
    public void updateLipTrace() {
        this.lipTracePerformed = !this.lipTracePairs.isEmpty();
    }

    public int getMakeupCacheMode() {
        return this.makeupCacheMode;
    }

    public void setMakeupCacheMode(int makeupCacheMode) {
        this.makeupCacheMode = makeupCacheMode;
    }

    public int getApplyState() {
        return this.applyState;
    }

    public void setApplyState(int applyState) {
        this.applyState = applyState;
    }

    public boolean needsEyeAlignment() {
        return this.eyeAlignment;
    }

    public boolean needsEyebrowAlignment() {
        return this.eyebrowAlignment;
    }

    public void setAlignmentNeeded(boolean eyes, boolean eyebrows) {
        this.eyeAlignment = eyes;
        this.eyebrowAlignment = eyebrows;
    }

    public boolean hasHairEffect() {
        return this.hairEffect;
    }

    public void setHairEffect(boolean hairEffect) {
        this.hairEffect = hairEffect;
    }

    public boolean hasBrushEffect() {
        return this.brushEffect;
    }

    public int getBrushType() {
        return this.brushType;
    }

    public float getBrushStrength() {
        return this.brushStrength;
    }

    public int getBrushSize() {
        return this.brushSize;
    }

    public BrushColor getBrushColor() {
        return this.brushColor;
    }

    public BrushPoint getBrushStart() {
        return this.brushStart;
    }

    public BrushPoint getBrushEnd() {
        return this.brushEnd;
    }

    public void setBrush(int type, float strength, int size, BrushColor color, BrushPoint start, BrushPoint end) {
        this.brushEffect = true;
        this.brushType = type;
        this.brushStrength = strength;
        this.brushSize = size;
        this.brushColor = color;
        this.brushStart = start;
        this.brushEnd = end;
    }

    public boolean hasLipShape() {
        return this.upperLip != null && this.lowerLip != null;
    }

    public void getLipShapes(LipShape upper, LipShape lower) {
        if (!hasLipShape()) {
            return;
        }
        copy(this.upperLip, upper);
        copy(this.lowerLip, lower);
    }

    public void setLipShapes(LipShape upper, LipShape lower) {
        this.upperLip = upper;
        this.lowerLip = lower;
    }

    private static void copy(LipShape from, LipShape to) {
        to.getLeft().set(from.getLeft());
        to.getRight().set(from.getRight());
        to.getTop().set(from.getTop());
        to.getBottom().set(from.getBottom());
    }

    public void setEffect(String feature, List<Integer> colors, int intensity) {
        this.effects.put(feature, new Effect(colors, intensity));
    }

    public Map<String, Effect> getEffects() {
        return Collections.unmodifiableMap(this.effects);
    }

    // A feature's colours (ARGB) and its strength, 0 to 100.
    public static final class Effect {
        public final List<Integer> colors;
        public final int intensity;

        public Effect(List<Integer> colors, int intensity) {
            this.colors = Collections.unmodifiableList(new ArrayList<>(colors));
            this.intensity = intensity;
        }
    }
}

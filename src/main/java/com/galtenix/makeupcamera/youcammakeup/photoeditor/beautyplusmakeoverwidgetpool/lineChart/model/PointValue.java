package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model;

/**
 * One point of a line, in chart units (x is the position on the axis, y the value).
 */
public class PointValue {
    private float x;
    private float y;

    public PointValue(float x, float y) {
        set(x, y);
    }

    public PointValue set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}

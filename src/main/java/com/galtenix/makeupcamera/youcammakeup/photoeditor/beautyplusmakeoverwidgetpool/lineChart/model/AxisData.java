/*
 * Holds an axis's values and its style, with setters that return this so they can be chained. The
 * constructor copies the values list, so later changes to the caller's list don't reach the axis.
 * getValues, however, returns that internal copy itself, so changes made through it do.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: its labelled positions and how they are drawn. Text size is in sp; maxLabelChars 0
 * leaves labels unshortened.
 */
public class AxisData {
    private final List<AxisValue> values;
    private int textSize = 12;
    private int maxLabelChars;
    /**
     * Both colors are ARGB ints with an alpha byte of FF, so the defaults are fully opaque.
     */
    private int textColor = 0xFF888888;
    private int lineColor = 0xFFCCCCCC;

    public AxisData(List<AxisValue> values) {
        this.values = new ArrayList<>(values);
    }

    public List<AxisValue> getValues() {
        return values;
    }

    public AxisData setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public int getTextSize() {
        return textSize;
    }

    public AxisData setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }

    public int getMaxLabelChars() {
        return maxLabelChars;
    }

    public AxisData setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public AxisData setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }
}

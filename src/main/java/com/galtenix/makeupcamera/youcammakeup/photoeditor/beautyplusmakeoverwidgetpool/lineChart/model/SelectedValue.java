/*
 * Immutable pick of one point: the index of the line, the index of the point in that line, and a
 * type. The indices mean something only when the type is LINE; LineChartView's "nothing selected"
 * value carries -1 for both.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model;

/**
 * Which point is selected: a point of a line, or none.
 */
public class SelectedValue {
    public enum SelectedValueType {
        NONE,
        LINE
    }

    private final int lineIndex;
    private final int pointIndex;
    private final SelectedValueType type;

    public SelectedValue(int lineIndex, int pointIndex, SelectedValueType type) {
        this.lineIndex = lineIndex;
        this.pointIndex = pointIndex;
        this.type = type;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public SelectedValueType getType() {
        return type;
    }
}

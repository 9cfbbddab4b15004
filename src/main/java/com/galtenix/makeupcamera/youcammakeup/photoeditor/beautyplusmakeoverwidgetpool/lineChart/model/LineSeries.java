/*
 * Holds one series' points and drawing settings. Each setter returns this, so a series can be set
 * up in one chain, such as new LineSeries(points).setCubic(true).setFilled(true). The points list
 * is copied on construction, so the caller's list can change afterwards without affecting the
 * series, while getValues returns the series' own copy. By default the series draws both lines and
 * points, straight and unfilled, with circle markers.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of the chart: its points, in x order, and how it is drawn. The area transparency is
 * the alpha (0-255) of the fill below the line.
 */
public class LineSeries {
    private final List<PointValue> values;
    /**
     * Colors are ARGB ints. The line and its points share the same opaque default, and the area
     * has its own.
     */
    private int color = 0xFF2196F3;
    private int areaColor = 0xFF90CAF9;
    private int pointColor = 0xFF2196F3;
    private ValueShape shape = ValueShape.CIRCLE;
    /**
     * Off by default, so points are joined by straight segments unless it is set.
     */
    private boolean cubic;
    private boolean filled;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    /**
     * 64 out of 255 makes the default fill about a quarter opaque, since 64 / 255 is about 0.25.
     */
    private int areaTransparency = 64;
    /**
     * The default radius of 6 gives markers 12 across, twice the default stroke width of 3.
     */
    private int pointRadius = 6;
    private int strokeWidth = 3;

    public LineSeries(List<PointValue> values) {
        this.values = new ArrayList<>(values);
    }

    public List<PointValue> getValues() {
        return values;
    }

    public LineSeries setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public LineSeries setAreaColor(int areaColor) {
        this.areaColor = areaColor;
        return this;
    }

    public int getAreaColor() {
        return areaColor;
    }

    public LineSeries setPointColor(int pointColor) {
        this.pointColor = pointColor;
        return this;
    }

    public int getPointColor() {
        return pointColor;
    }

    public LineSeries setShape(ValueShape shape) {
        this.shape = shape;
        return this;
    }

    public ValueShape getShape() {
        return shape;
    }

    public LineSeries setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    public LineSeries setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public boolean isFilled() {
        return filled;
    }

    public LineSeries setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public LineSeries setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public LineSeries setAreaTransparency(int areaTransparency) {
        this.areaTransparency = areaTransparency;
        return this;
    }

    public int getAreaTransparency() {
        return areaTransparency;
    }

    public LineSeries setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public LineSeries setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}

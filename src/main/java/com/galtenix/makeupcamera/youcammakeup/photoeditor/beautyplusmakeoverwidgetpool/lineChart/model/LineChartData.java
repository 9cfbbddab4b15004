/*
 * Bundles the chart's series with two optional axes, each of which is null until it is set. The
 * lines list is copied on construction, but getLines returns that copy, so edits made through it
 * change the chart data.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What a line chart shows: its lines and, optionally, a bottom and a left axis.
 */
public class LineChartData {
    private final List<LineSeries> lines;
    private AxisData axisXBottom;
    private AxisData axisYLeft;

    public LineChartData(List<LineSeries> lines) {
        this.lines = new ArrayList<>(lines);
    }

    public List<LineSeries> getLines() {
        return lines;
    }

    public void setAxisXBottom(AxisData axis) {
        axisXBottom = axis;
    }

    public AxisData getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisYLeft(AxisData axis) {
        axisYLeft = axis;
    }

    public AxisData getAxisYLeft() {
        return axisYLeft;
    }
}

/*
 * Custom View that holds one LineChartData, a current viewport mapped onto a content rectangle,
 * and a selection. setLineChartData clears the selection and, when calculation is enabled, fits
 * both viewports to the data's points. onDraw has AxesRenderer paint the axes first and the chart
 * renderer paint the lines over them, and both call back into toPixelX/toPixelY and the content
 * edges. A release of a touch picks the point nearest across through selectValue, or clears the
 * selection. The content edges use getWidth and getHeight, so the mappings give useful pixels only
 * after layout.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.listener.ValueTouchListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.LineChartData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.LineSeries;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.PointValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.SelectedValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.Viewport;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.renderer.AxesRenderer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.renderer.LineChartRenderer;

import java.util.Collections;

/**
 * A line chart: draws its data within the current viewport and lets a tap pick the nearest point.
 * selectValue picks a point as a tap would (the listener is told); setSelectValue only marks it.
 */
public class LineChartView extends View {
    /**
     * One shared "nothing selected" value; its -1 indices never match a real point.
     */
    private static final SelectedValue NONE = new SelectedValue(-1, -1, SelectedValue.SelectedValueType.NONE);

    /**
     * Starts with no lines, so drawing and touches before data is set walk empty lists.
     */
    private LineChartData data = new LineChartData(Collections.<LineSeries>emptyList());
    private LineChartRenderer chartRenderer = new LineChartRenderer(this);
    private final AxesRenderer axesRenderer = new AxesRenderer(this);
    private ValueTouchListener touchListener;
    private SelectedValue selected = NONE;
    /**
     * The default window is 0 to 1 across and 0 to 100 up (top 100, bottom 0), kept until data or
     * a caller sets another.
     */
    private Viewport maximumViewport = new Viewport(0, 100, 1, 0);
    /**
     * A copy, so changing the current window never moves the maximum one.
     */
    private Viewport currentViewport = new Viewport(maximumViewport);
    private boolean viewportCalculationEnabled = true;
    private boolean valueSelectionEnabled;
    private boolean zoomEnabled = true;
    private boolean scrollEnabled = true;
    /**
     * Held in the order left, top, right, bottom, in px.
     */
    private final int[] contentPadding = new int[4];

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnValueTouchListener(ValueTouchListener listener) {
        touchListener = listener;
    }

    /** When enabled, new data sets the viewports to the bounds of its points. */
    public void setViewportCalculationEnabled(boolean enabled) {
        viewportCalculationEnabled = enabled;
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        // The selection is reset because its indices may point past the lines of the new data.
        selected = NONE;
        if (viewportCalculationEnabled) {
            Viewport bounds = null;
            for (LineSeries line : data.getLines()) {
                for (PointValue point : line.getValues()) {
                    if (bounds == null) {
                        // The first point seeds the bounds, so min and max start from a real value
                        // rather than from zero.
                        bounds = new Viewport(point.getX(), point.getY(), point.getX(), point.getY());
                    }
                    // Example: points (1,5), (3,2) and (2,9) give left 1, right 3, top 9, bottom
                    // 2.
                    bounds.left = Math.min(bounds.left, point.getX());
                    bounds.right = Math.max(bounds.right, point.getX());
                    bounds.top = Math.max(bounds.top, point.getY());
                    bounds.bottom = Math.min(bounds.bottom, point.getY());
                }
            }
            // Bounds stay null when no line has a point; the viewports then keep their previous
            // values.
            if (bounds != null) {
                setMaximumViewport(bounds);
                setCurrentViewport(bounds);
            }
        }
        invalidate();
    }

    public LineChartData getLineChartData() {
        return data;
    }

    public LineChartRenderer getChartRenderer() {
        return chartRenderer;
    }

    public void setChartRenderer(LineChartRenderer renderer) {
        chartRenderer = renderer;
        invalidate();
    }

    public AxesRenderer getAxesRenderer() {
        return axesRenderer;
    }

    /** Padding (px) between the view's edges and the drawn lines, besides the axis labels. */
    public void setContentPadding(int left, int top, int right, int bottom) {
        contentPadding[0] = left;
        contentPadding[1] = top;
        contentPadding[2] = right;
        contentPadding[3] = bottom;
        invalidate();
    }

    public void setValueSelectionEnabled(boolean enabled) {
        valueSelectionEnabled = enabled;
    }

    public boolean isValueSelectionEnabled() {
        return valueSelectionEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setMaximumViewport(Viewport viewport) {
        // A copy, so later changes to the caller's object do not move the window.
        maximumViewport = new Viewport(viewport);
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public void setCurrentViewport(Viewport viewport) {
        // Copied as well, so the current and maximum windows never share one object even when set
        // from the same bounds.
        currentViewport = new Viewport(viewport);
        invalidate();
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    /** Redraws after the points' values were changed in place. */
    public void startDataAnimation() {
        invalidate();
    }

    /** Selects the point and tells the listener, as a tap on it would; an unknown point is ignored. */
    public void selectValue(SelectedValue value) {
        // pointOf checks the value against the current data; an invalid value leaves the selection
        // as it was and tells no one.
        PointValue point = pointOf(value);
        if (point != null) {
            selected = value;
            invalidate();
            if (touchListener != null) {
                // The listener gets the point object held in the data, alongside its indices.
                touchListener.onValueSelected(value.getLineIndex(), value.getPointIndex(), point);
            }
        }
    }

    /** Marks the point as selected without telling the listener. */
    public void setSelectValue(SelectedValue value) {
        // An invalid value clears the selection rather than keeping the old one.
        selected = pointOf(value) != null ? value : NONE;
        invalidate();
    }

    public SelectedValue getSelectedValue() {
        return selected;
    }

    private PointValue pointOf(SelectedValue value) {
        // Null, a NONE type or a line index out of range all give null; the point index is checked
        // against that line next.
        if (value == null || value.getType() != SelectedValue.SelectedValueType.LINE
                || value.getLineIndex() < 0 || value.getLineIndex() >= data.getLines().size()) {
            return null;
        }
        java.util.List<PointValue> values = data.getLines().get(value.getLineIndex()).getValues();
        return value.getPointIndex() >= 0 && value.getPointIndex() < values.size() ? values.get(value.getPointIndex()) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With neither selection nor a listener, View's default handling runs; otherwise every
        // event is consumed by returning true, so the view keeps getting the gesture up to
        // ACTION_UP.
        if (!valueSelectionEnabled && touchListener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The nearest point within a finger's width of the tap, measured across.
            float reach = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
            SelectedValue nearest = null;
            // Starting from the reach means only points within it can win.
            float best = reach;
            for (int l = 0; l < data.getLines().size(); l++) {
                java.util.List<PointValue> values = data.getLines().get(l).getValues();
                for (int i = 0; i < values.size(); i++) {
                    // Only the horizontal distance counts, and "<=" lets a later point win a tie:
                    // with a tap at x 100 and points at 90 and 110, both are 10 away and the later
                    // one is picked; points on different lines at the same x also go to the later
                    // line.
                    float distance = Math.abs(toPixelX(values.get(i).getX()) - event.getX());
                    if (distance <= best) {
                        best = distance;
                        nearest = new SelectedValue(l, i, SelectedValue.SelectedValueType.LINE);
                    }
                }
            }
            if (nearest != null) {
                selectValue(nearest);
            } else {
                // A tap away from every point clears the selection, and the listener, if any,
                // hears of it.
                selected = NONE;
                invalidate();
                if (touchListener != null) {
                    touchListener.onValueDeselected();
                }
            }
        }
        return true;
    }

    public float getContentLeft() {
        // The left edge keeps labelRoom for the left-axis labels, on top of the view padding and
        // the content padding.
        return getPaddingLeft() + contentPadding[0] + labelRoom();
    }

    public float getContentRight() {
        return getWidth() - getPaddingRight() - contentPadding[2];
    }

    public float getContentTop() {
        // Half the label room at the top keeps the top label from being cut off.
        return getPaddingTop() + contentPadding[1] + labelRoom() / 2;
    }

    public float getContentBottom() {
        // The bottom keeps the full label room for the bottom-axis labels under the baseline.
        return getHeight() - getPaddingBottom() - contentPadding[3] - labelRoom();
    }

    // Room kept for axis labels beside and below the lines.
    private float labelRoom() {
        // 16sp, so the room grows with the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
    }

    public float toPixelX(float x) {
        float width = currentViewport.width();
        // A viewport of zero width (every point at one x) puts points at the centre instead of
        // dividing by zero. Example: viewport 0 to 10, x 2.5 gives fraction 0.25; with content
        // from 50 to 450 px the pixel is 150.
        float fraction = width == 0 ? 0.5f : (x - currentViewport.left) / width;
        return getContentLeft() + fraction * (getContentRight() - getContentLeft());
    }

    public float toPixelY(float y) {
        float height = currentViewport.height();
        float fraction = height == 0 ? 0.5f : (y - currentViewport.bottom) / height;
        // The fraction is measured from the viewport bottom and taken off the content bottom, so
        // larger values sit higher: viewport 0 to 100, y 75, content top 20 and bottom 420 give
        // 420 - 0.75 * 400 = 120.
        return getContentBottom() - fraction * (getContentBottom() - getContentTop());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Axes first, so the lines and points are drawn over the baseline and guide line.
        axesRenderer.draw(canvas, data);
        chartRenderer.draw(canvas, data, selected);
    }
}

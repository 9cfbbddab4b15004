/*
 * Paints the axis decorations of a LineChartView onto its canvas, placing each axis value by the
 * view's toPixelX/toPixelY and its content edges. The bottom axis comes first: a baseline at the
 * content bottom, then labels centred under it. The left axis labels follow, right-aligned just
 * left of the content edge. Both axes share one text paint and one line paint, and setUp restyles
 * them for each axis before use, so colour and size from one axis never carry over to the other.
 * The highlight index stays set across draws until it is changed.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.AxisData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.AxisValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.LineChartData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.view.LineChartView;

/**
 * Draws the bottom axis (its line and labels) and the left axis labels of a line chart. The label
 * at the highlight index is drawn bold, and a guide line is drawn up from it.
 */
public class AxesRenderer {
    private final LineChartView chart;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 never equals a loop index, so by default no label is bold and no guide line is drawn.
     */
    private int highlightIndex = -1;

    public AxesRenderer(LineChartView chart) {
        this.chart = chart;
    }

    /** The position (index of the bottom axis values) to stress; -1 for none. */
    public void setHighlightIndex(int index) {
        highlightIndex = index;
        // Redraws so the new highlight shows at once.
        chart.invalidate();
    }

    public int getHighlightIndex() {
        return highlightIndex;
    }

    public void draw(Canvas canvas, LineChartData data) {
        AxisData bottom = data.getAxisXBottom();
        if (bottom != null) {
            setUp(bottom);
            float y = chart.getContentBottom();
            canvas.drawLine(chart.getContentLeft(), y, chart.getContentRight(), y, linePaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < bottom.getValues().size(); i++) {
                AxisValue value = bottom.getValues().get(i);
                float x = chart.toPixelX(value.getValue());
                // Set for every label, not just the highlighted one, so bold never carries over to
                // the labels after it.
                textPaint.setFakeBoldText(i == highlightIndex);
                if (i == highlightIndex) {
                    // The guide line runs at the label's x from the content top down to the
                    // baseline, in the axis line colour.
                    canvas.drawLine(x, chart.getContentTop(), x, y, linePaint);
                }
                // The label's baseline sits 1.3 text sizes below the axis line: a 12sp label at
                // density 2 is 24px, so the text is drawn 31.2px lower.
                canvas.drawText(label(bottom, value), x, y + textPaint.getTextSize() * 1.3f, textPaint);
            }
        }
        AxisData left = data.getAxisYLeft();
        if (left != null) {
            setUp(left);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // Cleared here because the bottom-axis loop may have left the paint bold on its last
            // label.
            textPaint.setFakeBoldText(false);
            for (AxisValue value : left.getValues()) {
                float y = chart.toPixelY(value.getValue());
                // The label ends half a text size left of the content edge; adding a third of the
                // text size to y roughly centres the glyphs on the value's pixel row.
                canvas.drawText(label(left, value), chart.getContentLeft() - textPaint.getTextSize() / 2, y + textPaint.getTextSize() / 3, textPaint);
            }
        }
    }

    private void setUp(AxisData axis) {
        textPaint.setColor(axis.getTextColor());
        // The size is in sp, so labels follow the user's font scale as well as screen density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, axis.getTextSize(), chart.getResources().getDisplayMetrics()));
        linePaint.setColor(axis.getLineColor());
    }

    private static String label(AxisData axis, AxisValue value) {
        String label = value.getLabel();
        // Labels are cut only when the limit is positive; 0 or less keeps them whole. With a limit
        // of 3, "March" becomes "Mar".
        return axis.getMaxLabelChars() > 0 && label.length() > axis.getMaxLabelChars() ? label.substring(0, axis.getMaxLabelChars()) : label;
    }
}

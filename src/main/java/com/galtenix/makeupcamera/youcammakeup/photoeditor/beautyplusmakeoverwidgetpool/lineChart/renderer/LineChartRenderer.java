/*
 * Draws every series of a LineChartData through the view's coordinate mapping, in three layers per
 * line: the filled area, the stroked line, then the point markers, so markers sit over the line
 * and the line over its fill. One Paint is reused and restyled before each layer. Lines are drawn
 * in list order, so later series cover earlier ones. The selection is matched by line and point
 * index, and a selected point is drawn even on a line that hides its points.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.LineChartData;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.LineSeries;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.PointValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.SelectedValue;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.model.ValueShape;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.lineChart.view.LineChartView;

import java.util.List;

/**
 * Draws each line of a chart: the area below it, the line through its points and the points, the
 * selected one larger. Stroke widths and radii are in dp.
 */
public class LineChartRenderer {
    private final LineChartView chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChartRenderer(LineChartView chart) {
        this.chart = chart;
    }

    public void draw(Canvas canvas, LineChartData data, SelectedValue selected) {
        for (int l = 0; l < data.getLines().size(); l++) {
            LineSeries line = data.getLines().get(l);
            List<PointValue> values = line.getValues();
            // An empty series is skipped: the path needs a first point to move to, and the fill
            // reads the first and last values.
            if (values.isEmpty()) {
                continue;
            }
            // The line is built once in pixel coordinates and serves both the fill and the stroke.
            Path path = new Path();
            for (int i = 0; i < values.size(); i++) {
                float x = chart.toPixelX(values.get(i).getX());
                float y = chart.toPixelY(values.get(i).getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            if (line.isFilled()) {
                // A copy, so closing the area does not add its closing edges to the stroked line.
                Path area = new Path(path);
                // The area drops from the last point to the content bottom, runs back along it to
                // below the first point and closes, so it always reaches the axis whatever the
                // viewport's bottom value.
                area.lineTo(chart.toPixelX(values.get(values.size() - 1).getX()), chart.getContentBottom());
                area.lineTo(chart.toPixelX(values.get(0).getX()), chart.getContentBottom());
                area.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(line.getAreaColor());
                // The alpha is set after the colour because setColor replaces the alpha with the
                // colour's own.
                paint.setAlpha(line.getAreaTransparency());
                canvas.drawPath(area, paint);
            }
            if (line.hasLines()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(line.getColor());
                paint.setStrokeWidth(dp(line.getStrokeWidth()));
                canvas.drawPath(path, paint);
            }
            // The markers of every point of this line share the fill style and the point colour.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getPointColor());
            for (int i = 0; i < values.size(); i++) {
                boolean isSelected = selected.getType() == SelectedValue.SelectedValueType.LINE
                        && selected.getLineIndex() == l && selected.getPointIndex() == i;
                if (line.hasPoints() || isSelected) {
                    // A selected marker is half again as large: a 4dp radius at density 2 is 8px,
                    // and 12px when selected.
                    float radius = dp(line.getPointRadius()) * (isSelected ? 1.5f : 1f);
                    float x = chart.toPixelX(values.get(i).getX());
                    float y = chart.toPixelY(values.get(i).getY());
                    if (line.getShape() == ValueShape.SQUARE) {
                        // The square's half-side equals the radius, so it spans the same width as
                        // the circle would.
                        canvas.drawRect(x - radius, y - radius, x + radius, y + radius, paint);
                    } else {
                        canvas.drawCircle(x, y, radius, paint);
                    }
                }
            }
        }
    }

    private float dp(int value) {
        // Turns dp into px by the screen density, e.g. 3dp at density 3 gives 9px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, chart.getResources().getDisplayMetrics());
    }
}

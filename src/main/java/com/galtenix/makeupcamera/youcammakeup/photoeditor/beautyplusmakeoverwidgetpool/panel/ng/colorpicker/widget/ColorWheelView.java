/*
 * Draws a ring of hues and maps the angle of each touch around the view's centre to a
 * full-saturation, full-brightness colour, reported to the listener with fromUser true on every
 * touch event; setColor reports its colour with fromUser false and ended true.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel.ng.colorpicker.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ring of hues: touching it picks the hue under the finger at full saturation and brightness.
 */
public class ColorWheelView extends View {
    /** Told the colour picked, whether the user picked it, and whether the gesture ended. */
    public interface OnColorChangedListener {
        void onColorChanged(int argb, boolean fromUser, boolean ended);
    }

    /**
     * Seven stops spread evenly round the circle, 60 degrees apart, so they match HSV hues 0, 60
     * and so on up to 360; red repeats so the ring closes without a seam.
     */
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private int color = Color.WHITE;

    public ColorWheelView(Context context) {
        this(context, null);
    }

    public ColorWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    // Shows the colour; the listener hears it as not picked by the user.
    public void setColor(int color) {
        this.color = color;
        if (listener != null) {
            listener.onColorChanged(color, false, true);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // In a 200 by 200 view the half-size is 100, so the ring is centred on radius 80 and, with
        // a 30 wide stroke, spans radii 65 to 95.
        float radius = Math.min(cx, cy) * 0.8f;
        ring.setStrokeWidth(Math.min(cx, cy) * 0.3f);
        ring.setShader(new SweepGradient(cx, cy, HUES, null));
        canvas.drawCircle(cx, cy, radius, ring);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Screen y grows downward, so angles turn clockwise as the gradient does: straight below
        // gives 90 (between yellow and green), left gives 180 (cyan), above gives -90, shifted to
        // 270; only the angle counts, not the distance from the centre.
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        color = Color.HSVToColor(new float[]{(float) ((angle + 360) % 360), 1f, 1f});
        boolean ended = event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
        if (listener != null) {
            listener.onColorChanged(color, true, ended);
        }
        // Returning true keeps the move and up events of the gesture coming to this view.
        return true;
    }
}

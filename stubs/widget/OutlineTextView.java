// Stand-in for the outside library widget (the maker's view library): text drawn with an outline, readable over photos.
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {
    private float outlineWidth;
    private int outlineColor;
    private boolean drawingOutline;

    public OutlineTextView(Context context) {
        super(context);
    }

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutlineWidth(float width) {
        outlineWidth = width;
        invalidate();
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outlineWidth > 0 && !drawingOutline) {
            // Draws the stroke first, then the text over it in its own colour.
            drawingOutline = true;
            int textColor = getCurrentTextColor();
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            setTextColor(outlineColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
            drawingOutline = false;
        }
        super.onDraw(canvas);
    }
}

// Stand-in for the outside library widget (the maker's view library): shows two to four colours side by side.
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MultiColorView extends View {
    private final Paint paint = new Paint();
    private int[] colors = new int[0];
    // The share of the width the first colour takes when three are shown.
    private float firstShare = 1f / 3f;

    public MultiColorView(Context context) {
        super(context);
    }

    public MultiColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int... colors) {
        this.colors = colors.clone();
        invalidate();
    }

    public void setColors(int color1, int color2, int color3, float firstShare) {
        this.firstShare = firstShare;
        setColors(color1, color2, color3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.length == 0) {
            return;
        }
        float left = 0;
        for (int i = 0; i < colors.length; i++) {
            float width = colors.length == 3 && i == 0 ? getWidth() * firstShare
                    : colors.length == 3 ? getWidth() * (1 - firstShare) / 2f : (float) getWidth() / colors.length;
            paint.setColor(colors[i]);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
            left += width;
        }
    }
}

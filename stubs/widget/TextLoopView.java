// Stand-in for the outside library widget (the maker's view library): a strip of category titles with one highlighted; a tap on a title selects it.
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TextLoopView extends View {
    public interface OnIndexChangeListener {
        void onIndexChanged(int index, boolean highlight, boolean useAnimation);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> titles = new ArrayList<>();
    private int highlightIndex;
    private int normalColor = Color.BLACK;
    private int highlightColor = Color.BLACK;
    private OnIndexChangeListener listener;

    public TextLoopView(Context context) {
        this(context, null);
    }

    public TextLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setCategoryList(List<String> list) {
        titles.clear();
        titles.addAll(list);
        if (highlightIndex >= titles.size()) {
            highlightIndex = 0;
        }
    }

    /** The size, in sp, of the titles. */
    public void setDisplayCount(float textSizeSp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
    }

    public void setHighlightIndex(int index) {
        highlightIndex = index;
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setOnIndexChangeListener(OnIndexChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (titles.isEmpty()) {
            return;
        }
        float slot = (float) getWidth() / titles.size();
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        for (int i = 0; i < titles.size(); i++) {
            paint.setColor(i == highlightIndex ? highlightColor : normalColor);
            canvas.drawText(titles.get(i), slot * i + slot / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !titles.isEmpty() && getWidth() > 0) {
            int index = Math.min(titles.size() - 1, (int) (event.getX() * titles.size() / getWidth()));
            if (index != highlightIndex) {
                highlightIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onIndexChanged(index, true, true);
                }
            }
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}

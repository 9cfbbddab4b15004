// Stand-in for the outside library widget (the maker's view library): text that shrinks to fit its width.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private static final float MIN_TEXT_SIZE_PX = 8f;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || getText() == null) {
            return;
        }
        float size = maxTextSize;
        getPaint().setTextSize(size);
        while (size > MIN_TEXT_SIZE_PX && getPaint().measureText(getText().toString()) > available) {
            size -= 1f;
            getPaint().setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}

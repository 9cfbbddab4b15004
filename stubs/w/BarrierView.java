// Stand-in for the outside library w (the maker's widget library): a see-through layer over a panel that catches touches, telling whether each fell inside the region it guards.
package w;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BarrierView extends View {
    /** Told of each touch; true consumes it. insideTargetRegion is true inside the guarded region. */
    public interface OnBarrierTouchListener {
        boolean onBarrierTouch(View v, MotionEvent event, boolean insideTargetRegion);
    }

    /** Told of each touch, with whether it keeps the guarded item focused; true consumes it. */
    public interface OnFocusChangeListener {
        boolean onFocusChange(View v, MotionEvent event, boolean hasFocus);
    }

    private final Rect targetRegion = new Rect();
    private OnBarrierTouchListener touchListener;
    private OnFocusChangeListener focusChangeListener;

    public BarrierView(Context context) {
        super(context);
    }

    public BarrierView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBarrierTouchListener(OnBarrierTouchListener listener) {
        touchListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    /** The region, in this view's coordinates, whose touches pass to the guarded item. */
    public void setTargetRegion(Rect region) {
        targetRegion.set(region);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean inside = targetRegion.contains((int) event.getX(), (int) event.getY());
        boolean consumed = false;
        if (touchListener != null) {
            consumed = touchListener.onBarrierTouch(this, event, inside);
        }
        if (focusChangeListener != null) {
            consumed |= focusChangeListener.onFocusChange(this, event, inside);
        }
        return consumed;
    }
}

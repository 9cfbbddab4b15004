// Stand-in for the outside library widget (the maker's view library): a row of page dots with the current one marked.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IndicatorView extends LinearLayout {
    private int count;
    private int index;
    private int normalDrawable;
    private int selectedDrawable;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the dot pictures and the number of dots; the first dot is current. */
    public static void init(IndicatorView view, int count, int normalDrawable, int selectedDrawable) {
        view.normalDrawable = normalDrawable;
        view.selectedDrawable = selectedDrawable;
        view.index = 0;
        view.setCount(count);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(new ImageView(getContext()), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setIndex(Math.min(index, Math.max(0, count - 1)));
    }

    public void setIndex(int index) {
        this.index = index;
        for (int i = 0; i < getChildCount(); i++) {
            int drawable = i == index ? selectedDrawable : normalDrawable;
            if (drawable != 0) {
                ((ImageView) getChildAt(i)).setImageResource(drawable);
            }
        }
    }
}

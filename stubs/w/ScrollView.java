// Stand-in for the outside library w (the maker's widgets): a scroll view that tells a listener each scroll.
package w;

import android.content.Context;
import android.util.AttributeSet;

public class ScrollView extends android.widget.ScrollView {

    public interface OnScrollViewListener {
        void onScrollChanged(ScrollView view, int left, int top, int oldLeft, int oldTop);
    }

    private OnScrollViewListener listener;

    public ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (listener != null) {
            listener.onScrollChanged(this, left, top, oldLeft, oldTop);
        }
    }
}

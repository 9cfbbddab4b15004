// Stand-in for the outside library widget (the maker's view library): a layout that can take every touch from its children.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptableRelativeLayout extends RelativeLayout {
    private boolean intercepted;

    public InterceptableRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercepted(boolean intercepted) {
        this.intercepted = intercepted;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return intercepted || super.onInterceptTouchEvent(event);
    }
}

// Stand-in for the outside library widget (the maker's view library): a spinning loading circle.
package widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class LoadingCircleView extends ProgressBar {
    public LoadingCircleView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    /** A circle sized to wrap its content, for adding to parent. */
    public static LoadingCircleView create(Context context, ViewGroup parent) {
        LoadingCircleView view = new LoadingCircleView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.GONE);
        return view;
    }

    public void start() {
        setVisibility(View.VISIBLE);
    }

    public void stop() {
        setVisibility(View.GONE);
    }
}

// Stand-in for the outside library w (the maker's widget library): a spinning loading circle.
package w;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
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

    public void startLoading() {
        setVisibility(View.VISIBLE);
    }

    public void stopLoading() {
        setVisibility(View.GONE);
    }
}

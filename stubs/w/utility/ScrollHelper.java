// Stand-in for the outside library w (the maker's widgets): makes a list stop with an item in its middle, done by
// the support library's snap helper.
package w.utility;

import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;

public class ScrollHelper {
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    /** Snaps the list's scrolling; null lets the list it had go. */
    public void attach(RecyclerView view) {
        snapHelper.attachToRecyclerView(view);
    }
}

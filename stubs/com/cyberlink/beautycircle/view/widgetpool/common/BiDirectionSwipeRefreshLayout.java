// Stand-in for the outside library com.cyberlink.beautycircle (the social library's widgets): a pull-to-refresh layout;
// the platform support library's one stands in for it.
package com.cyberlink.beautycircle.view.widgetpool.common;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class BiDirectionSwipeRefreshLayout extends SwipeRefreshLayout {
    public BiDirectionSwipeRefreshLayout(Context context) {
        super(context);
    }

    public BiDirectionSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

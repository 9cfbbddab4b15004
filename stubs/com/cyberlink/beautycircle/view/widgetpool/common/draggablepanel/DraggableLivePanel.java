// Stand-in for the outside library com.cyberlink.beautycircle (social network and shop): the small live video panel the user can drag around.
package com.cyberlink.beautycircle.view.widgetpool.common.draggablepanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DraggableLivePanel extends FrameLayout {

    public DraggableLivePanel(Context context) {
        super(context);
    }

    public DraggableLivePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The panel is shown scaled down; these are its current scale factors.
    public float getXScaleRatio() {
        return getScaleX();
    }

    public float getYScaleRatio() {
        return getScaleY();
    }

    /** Places the panel's top-left corner at x, y of its parent and shows it. */
    public void moveTo(int x, int y) {
        setPivotX(0);
        setPivotY(0);
        setX(x);
        setY(y);
        setVisibility(VISIBLE);
    }
}

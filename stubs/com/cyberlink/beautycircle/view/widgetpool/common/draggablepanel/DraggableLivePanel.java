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

    /** Told when the panel's move into its corner has ended. */
    public interface AnimationCompleteCallback {
        void onAnimationComplete();
    }

    private android.view.GestureDetector gestureDetector;
    private AnimationCompleteCallback animationCompleteCallback;

    // Touches on the panel go to the detector first.
    public void setGestureDetector(android.view.GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
    }

    public void setAnimationCompleteCallback(AnimationCompleteCallback callback) {
        this.animationCompleteCallback = callback;
    }

    // Shows the panel scaled down to a quarter in its corner; the callback hears when it is there.
    public void playAnimation() {
        setPivotX(0);
        setPivotY(0);
        animate().scaleX(0.25f).scaleY(0.25f).withEndAction(() -> {
            if (animationCompleteCallback != null) {
                animationCompleteCallback.onAnimationComplete();
            }
        }).start();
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

/*
 * Feed it every touch event of a view. It records where the finger went down and tracks the
 * gesture until an up or a cancel. On up, it calls the listener when the move qualifies as a left
 * swipe.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.wigpreviewview;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * Tells a swipe to the left: a touch that moves left by more than a finger's width and more than
 * it moves up or down, told when the finger lifts.
 */
public class WigPreviewGestureDetector {
    private static final float SWIPE_DP = 48;

    public interface OnSwipeListener {
        void onSwipe(MotionEvent e2);
    }

    private final float minDistance;
    private OnSwipeListener listener;
    private float downX;
    private float downY;
    private boolean tracking;

    public WigPreviewGestureDetector(Resources resources) {
        // Converts 48 dp to pixels for this screen, e.g. 144 px at a density of 3.0.
        minDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SWIPE_DP, resources.getDisplayMetrics());
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                // Returning true on down claims the gesture, so the view keeps receiving its moves
                // and the final up.
                return true;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                // Positive when the finger moved left. For example, down at x=300 and up at x=100
                // gives dx=200, which counts as a swipe at density 3 if the vertical move is under
                // 200 px.
                float dx = downX - event.getX();
                if (dx > minDistance && dx > Math.abs(event.getY() - downY) && listener != null) {
                    listener.onSwipe(event);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                // Moves are consumed only while a gesture is being tracked.
                return tracking;
        }
    }
}

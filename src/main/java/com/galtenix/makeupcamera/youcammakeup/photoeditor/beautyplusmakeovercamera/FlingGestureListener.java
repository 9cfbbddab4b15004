package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a fling on the camera preview into the direction panels switch their items by.
 */
public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

    public enum Direction {
        LEFT, RIGHT, UP, DOWN
    }

    public interface Callback {
        void onFling(Direction direction);
    }

    private final Callback callback;

    public FlingGestureListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // The detector only reports a fling after the down event was accepted.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        Direction direction;
        if (Math.abs(dx) >= Math.abs(dy)) {
            direction = dx < 0 ? Direction.LEFT : Direction.RIGHT;
        } else {
            direction = dy < 0 ? Direction.UP : Direction.DOWN;
        }
        callback.onFling(direction);
        return true;
    }
}

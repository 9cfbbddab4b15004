package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A picture a drag moves around, e.g. one of a before/after pair that move together.
 */
public class TouchImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private float lastX;
    private float lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    // A shown picture takes drags.
    public boolean isTouchHandled() {
        return getDrawable() != null;
    }

    // Moves the picture with the drag; fromSelf tells the view's own touch from one it follows.
    public void syncTouch(MotionEvent event, boolean fromSelf) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
    }
}

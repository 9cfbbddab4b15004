// Stand-in for the outside library com.pf.cameraview: a camera preview view. No camera device is driven; a picture is what the camera is shown (setScene), else a blank frame. While open, the view shows what the camera sees (dark before anything is held up to it).
package com.pf.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pf.cameraview.utils.CameraUtils;
import com.pf.cameraview.utils.PictureCallback;

import java.io.ByteArrayOutputStream;

public abstract class BaseCamera extends FrameLayout {
    // Frame size when the view has not been laid out yet.
    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    public interface CameraLiveViewEventsListener {
        void onCameraOpened(BaseCamera camera);

        void onCameraError(Throwable e);

        void onCameraClosed(BaseCamera camera);
    }

    /**
     * Takes pictures from the open camera.
     */
    public class Controller {
        public void takePicture(PictureCallback callback) {
            if (!opened) {
                throw new IllegalStateException("camera is not open");
            }
            callback.onShutter();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap shown = scene;
            if (shown != null) {
                shown.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                int w = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
                int h = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
                Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                frame.eraseColor(Color.BLACK);
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                frame.recycle();
            }
            callback.onPicture(out.toByteArray());
        }
    }

    // What every camera sees, like a picture held up to the lens; null for a dark room.
    private static volatile Bitmap scene;

    public static void setScene(Bitmap bitmap) {
        scene = bitmap;
    }

    private final Controller controller = new Controller();
    protected CameraLiveViewEventsListener listener;
    private boolean opened;
    private CameraUtils.CameraParams params;

    public BaseCamera(Context context) {
        super(context);
    }

    public BaseCamera(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Drawn over the views inside: the preview they stand for shows what the camera sees.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!opened) {
            return;
        }
        canvas.drawColor(Color.BLACK);
        Bitmap shown = scene;
        if (shown != null) {
            canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    public void open(CameraUtils.CameraParams params) {
        this.params = params;
        opened = true;
        invalidate();
        if (listener != null) {
            listener.onCameraOpened(this);
        }
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        invalidate();
        if (listener != null) {
            listener.onCameraClosed(this);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    public CameraUtils.CameraParams getParams() {
        return params;
    }

    /**
     * Null while the camera is closed.
     */
    public Controller getController() {
        return opened ? controller : null;
    }
}

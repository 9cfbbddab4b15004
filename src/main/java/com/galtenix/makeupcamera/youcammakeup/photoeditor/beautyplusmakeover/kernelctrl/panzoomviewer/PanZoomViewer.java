package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer;

import android.content.Context;
import android.util.AttributeSet;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.EditModeType;

/**
 * The photo viewer of the editor, which the user can pan and zoom.
 */
public class PanZoomViewer extends ImageViewer {
    public static final EditModeType DEFAULT_EDIT_MODE = EditModeType.PAN_ZOOM;

    private ZoomMode zoomMode = ZoomMode.FIT;
    // In wig mode the user's gestures move the wig instead of the photo.
    private boolean wigMode;

    public PanZoomViewer(Context context) {
        super(context);
    }

    public PanZoomViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZoomMode getZoomMode() {
        return this.zoomMode;
    }

    public void setZoomMode(ZoomMode zoomMode) {
        this.zoomMode = zoomMode;
    }

    public void setWigMode(boolean wigMode) {
        this.wigMode = wigMode;
    }

    // Draws the photo again, e.g. after its buffer changed.
    public void refresh() {
        invalidate();
    }

    /**
     * FIT shows the whole photo; FACE zooms onto one face; FREE is where the user's gestures left it.
     */
    public enum ZoomMode {
        FIT,
        FACE,
        FREE
    }
}

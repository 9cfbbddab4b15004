package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel;

import android.app.Activity;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.panzoomviewer.ImageViewer;

/**
 * The editor's photo area: applies the viewer options to the page's viewer.
 */
public class BlushPanel {
    private final Activity activity;
    private final ImageViewer.ViewerOptions options;

    public BlushPanel(Activity activity, ImageViewer.ViewerOptions options) {
        this.activity = activity;
        this.options = options;
        ImageViewer viewer = getViewer();
        if (viewer != null) {
            viewer.applyOptions(options);
        }
    }

    // Null until the page's content view is set.
    public ImageViewer getViewer() {
        return this.activity.findViewById(R.id.panZoomViewer);
    }

    public ImageViewer.ViewerOptions getOptions() {
        return this.options;
    }
}

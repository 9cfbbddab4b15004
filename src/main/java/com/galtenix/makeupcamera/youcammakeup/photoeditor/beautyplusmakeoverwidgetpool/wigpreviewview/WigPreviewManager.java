package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.wigpreviewview;

import android.view.View;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;

/**
 * The wig preview of the open wig panel: its view, shown once the wig was first drawn and hidden
 * while the wig is off or another SKU is being chosen.
 */
public final class WigPreviewManager {
    private static final WigPreviewManager INSTANCE = new WigPreviewManager();

    private WigView wigView;
    // Whether the preview's moves are kept as steps of the photo.
    private boolean historyEnabled;

    private WigPreviewManager() {
    }

    public static WigPreviewManager getInstance() {
        return INSTANCE;
    }

    public void setWigView(WigView wigView) {
        this.wigView = wigView;
    }

    public void setHistoryEnabled(boolean enabled) {
        this.historyEnabled = enabled;
    }

    // The preview drawn so far is dropped; the next render draws the wig anew.
    public void clearPreview() {
        if (wigView != null) {
            wigView.setImageDrawable(null);
        }
    }

    // How far the user has moved the wig; null before any move.
    public Stylist.MotionState getWarpData() {
        return Stylist.getInstance().getMotionState();
    }

    public void hideWig() {
        if (wigView != null) {
            wigView.setVisibility(View.INVISIBLE);
        }
    }

    // The wig was drawn the first time: the preview shows.
    public void onFirstShow() {
        refresh();
    }

    public void refresh() {
        if (wigView != null) {
            wigView.setVisibility(View.VISIBLE);
            wigView.invalidate();
        }
    }
}

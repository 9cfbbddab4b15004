package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A panel that shows its edit as a preview over the photo until the edit is kept: it renders the
 * edit for the overlay and for export, and picks up the patterns downloaded while it is open.
 */
public interface PanelDelegate {
    ListenableFuture<BeautifierTaskInfo> saveStyleForExport();

    ListenableFuture<BeautifierTaskInfo> applyStyleForOverlay();

    ListenableFuture<BeautifierTaskInfo> getCurrentStyleFuture();

    ListenableFuture<BeautifierTaskInfo> getOverlayFuture();

    ListenableFuture<BeautifierTaskInfo> getStyleWithInfo();

    boolean isEditable();

    void onPatternDownloaded(int position);
}

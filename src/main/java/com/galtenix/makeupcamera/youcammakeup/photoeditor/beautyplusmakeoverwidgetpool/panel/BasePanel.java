package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * A feature panel of the editor, as the menu sees it.
 */
public interface BasePanel {
    // The render of the panel's last change; done once the photo shows it.
    ListenableFuture<BeautifierTaskInfo> getTaskFuture();
}

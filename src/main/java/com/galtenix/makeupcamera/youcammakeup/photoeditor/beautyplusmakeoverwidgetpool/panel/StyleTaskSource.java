package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.BeautifierTaskInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.Stylist;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * What renders a panel's style on the photo: a request of the stylist, or the panel's current
 * edit as a whole.
 */
public interface StyleTaskSource {
    ListenableFuture<BeautifierTaskInfo> applyStyle(Stylist.StylistRequest request);

    ListenableFuture<BeautifierTaskInfo> applyCurrentStyle();
}

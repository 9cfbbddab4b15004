package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel;

/**
 * A panel that can hold the user back from another feature, e.g. while it is busy.
 */
public interface LeavablePanel extends BasePanel {
    boolean canLeave();
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.panel;

/**
 * A panel of the editor's default beauty features; the stylist forgets its mode on every change
 * of the image state when such a panel is open.
 */
public abstract class DefaultBeautyPanel extends EditingSessionPanel {
}

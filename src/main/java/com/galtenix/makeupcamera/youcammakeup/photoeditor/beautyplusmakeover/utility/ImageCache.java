package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.cyberlink.youcammakeup.jniproxy.ImageBuffer;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.status.StatusManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ViewEngine;

/**
 * The pictures the result pages show.
 */
public final class ImageCache {
    private ImageCache() {
    }

    // The made-up picture of the photo being edited; null before one is loaded.
    public static ImageBuffer getCachedMainBitmap() {
        ImageEditRequest result = ViewEngine.getInstance().getCachedBuffer(StatusManager.getInstance().getImageId());
        return result != null ? result.getImageBuffer() : null;
    }
}

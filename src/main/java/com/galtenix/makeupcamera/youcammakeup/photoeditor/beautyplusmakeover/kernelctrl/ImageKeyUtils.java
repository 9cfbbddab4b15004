package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.viewengine.ImageEditRequest;
import com.pf.ymk.model.MakeupMode;

/**
 * The key a saved state of an image goes under: the picture's size and the mode it was made in,
 * so states of another size or mode are told apart.
 */
public final class ImageKeyUtils {
    private ImageKeyUtils() {
    }

    public static String buildKey(ImageEditRequest request, MakeupMode mode) {
        return request.getWidth() + "x" + request.getHeight() + "_" + (mode != null ? mode.name() : MakeupMode.UNDEFINED.name());
    }
}

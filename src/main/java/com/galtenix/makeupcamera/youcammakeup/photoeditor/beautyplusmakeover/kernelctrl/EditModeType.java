package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl;

/**
 * What touches on the editor's photo viewer do.
 */
public enum EditModeType {
    // Pan and zoom the photo.
    PAN_ZOOM,
    // Paint or erase the hair-dye area with the brush.
    HAIR_DYE_BRUSH
}

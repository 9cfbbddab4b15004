package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types;

/**
 * The layout a collage template is filtered by; requests send the constant's name, and NONE
 * means no layout filter.
 */
public enum CollageLayoutType {
    NONE
}

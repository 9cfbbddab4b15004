package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types;

/**
 * The order the server lists templates in; requests send the constant's name. Only the server's
 * default order is asked for so far.
 */
public enum OrderType {
    DEFAULT
}

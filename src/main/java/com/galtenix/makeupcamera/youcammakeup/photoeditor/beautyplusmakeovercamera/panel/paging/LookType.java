package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging;

/**
 * What a cell of the look lists is: a look that is here, one still to download, or a makeup
 * collection of the store.
 */
public enum LookType {
    DOWNLOADED, ONLINE, MAKEUP_COLLECTION
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.libraryview;

/**
 * What the tiles of the photo library keep about their item.
 */
public final class ItemViewTag {
    private ItemViewTag() {
    }

    // Where a tile's thumbnail is: not asked for yet, being read, or shown.
    public enum ItemState {
        Init,
        Loading,
        Loaded
    }
}

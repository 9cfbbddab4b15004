package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.libraryview.ItemViewTag;

/**
 * An entry of the photo library: the photo (or album) id, the id of the file that shows it, and
 * how far its thumbnail has loaded.
 */
public class LibraryItem {
    private final long itemId;
    private final long fileId;
    private volatile ItemViewTag.ItemState state = ItemViewTag.ItemState.Init;

    public LibraryItem(long itemId, long fileId) {
        this.itemId = itemId;
        this.fileId = fileId;
    }

    public long getItemId() {
        return itemId;
    }

    public long getId() {
        return itemId;
    }

    public long getPhotoId() {
        return itemId;
    }

    public long getFileId() {
        return fileId;
    }

    public ItemViewTag.ItemState getState() {
        return state;
    }

    public void setState(ItemViewTag.ItemState state) {
        this.state = state;
    }
}

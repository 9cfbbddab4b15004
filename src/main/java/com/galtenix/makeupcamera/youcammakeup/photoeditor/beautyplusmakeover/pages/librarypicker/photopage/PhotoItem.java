/*
 * A library entry keyed by an item id and a file id; NONE and EMPTY are two separate instances,
 * both with ids of -1.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.LibraryItem;

public class PhotoItem extends LibraryItem {
    public static final PhotoItem NONE = new PhotoItem(-1L, -1L);

    public static final PhotoItem EMPTY = new PhotoItem(-1L, -1L);

    public PhotoItem(long itemId, long fileId) {
        super(itemId, fileId);
    }
}

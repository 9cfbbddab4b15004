package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.photopicker;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.Photo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.PhotoRecord;

// The library's photo item (photopage.PhotoItem) shares this simple name, so it is named in full.
final class PhotoItem extends com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.photopage.PhotoItem {
    final Photo photo;
    final PhotoRecord thumbnail;

    PhotoItem(Photo photo, PhotoRecord thumbnail) {
        // Both arguments must be non-null, because the item id comes from the photo and the
        // thumbnail record.
        super(photo.getId(), thumbnail.getId());
        this.photo = photo;
        this.thumbnail = thumbnail;
    }
}

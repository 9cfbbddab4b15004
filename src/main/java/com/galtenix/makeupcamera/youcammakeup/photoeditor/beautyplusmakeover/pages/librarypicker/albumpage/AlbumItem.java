package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.albumpage;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.Album;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.librarypicker.LibraryItem;

/**
 * An album tile of the library picker: the album's id, name, photo count and cover photo.
 */
public class AlbumItem extends LibraryItem {
    // The sample album is the placeholder the adapter adds with id -1.
    private static final long SAMPLE_ALBUM_ID = -1L;

    public final long albumId;
    public final String name;
    private final int photoCount;
    private final long thumbnailId;
    private final boolean sample;
    private final Album album;

    public AlbumItem(Album album) {
        super(album.getId(), album.getCoverFileId());
        this.album = album;
        this.albumId = album.getId();
        this.name = album.getName();
        this.photoCount = album.getPhotoCount();
        this.thumbnailId = album.getCoverPhotoId();
        this.sample = album.getId() == SAMPLE_ALBUM_ID;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getDisplayName() {
        return name;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    // The MediaStore id of the cover photo, whose thumbnail the tile shows.
    public long getThumbnailId() {
        return thumbnailId;
    }

    public boolean isSample() {
        return sample;
    }

    // The album the tile was made from.
    public Album toAlbum() {
        return album;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

/**
 * A folder of photos (a media store bucket).
 */
public class Album {
    private final long id;
    private final String name;
    private final int photoCount;
    private final long coverPhotoId;
    private final long coverFileId;
    private final String path;
    private final long dateModified;
    private final boolean visible;

    public Album(long id, String name, int photoCount, long coverPhotoId, long coverFileId, String path, long dateModified, boolean visible) {
        this.id = id;
        this.name = name;
        this.photoCount = photoCount;
        this.coverPhotoId = coverPhotoId;
        this.coverFileId = coverFileId;
        this.path = path;
        this.dateModified = dateModified;
        this.visible = visible;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

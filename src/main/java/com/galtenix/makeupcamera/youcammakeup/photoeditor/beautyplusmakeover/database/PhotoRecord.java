package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

/**
 * The file record behind a photo: its id and where it is stored.
 */
public class PhotoRecord {
    private final long id;
    private final String path;

    public PhotoRecord(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

/**
 * One photo of the device's media store: its own id, the id of its file record, and its size.
 */
public class Photo {
    private final long id;
    private final long fileId;
    private final int width;
    private final int height;
    private final int orientation;

    public Photo(long id, long fileId, int width, int height, int orientation) {
        this.id = id;
        this.fileId = fileId;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public long getId() {
        return id;
    }

    public long getFileId() {
        return fileId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Rotation of the stored photo (0, 90, 180 or 270 degrees).
     */
    public com.cyberlink.youcammakeup.jniproxy.UIImageOrientation getOrientation() {
        return com.cyberlink.youcammakeup.jniproxy.UIImageOrientation.ofDegrees(orientation);
    }
}

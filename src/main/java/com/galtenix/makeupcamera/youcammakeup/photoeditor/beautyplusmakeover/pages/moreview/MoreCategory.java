package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview;

import android.support.annotation.DrawableRes;

/**
 * A makeup category of the "more makeup" page: its name, cover art and whether it is shown and
 * has anything new.
 */
public class MoreCategory {
    private final long id;
    private final String name;
    @DrawableRes
    private final int imageId;
    private final boolean visible;
    private final boolean isNew;

    public MoreCategory(long id, String name, @DrawableRes int imageId, boolean visible, boolean isNew) {
        this.id = id;
        this.name = name;
        this.imageId = imageId;
        this.visible = visible;
        this.isNew = isNew;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @DrawableRes
    public int getImageId() {
        return imageId;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isNew() {
        return isNew;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.model;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.BannerInfo;

/**
 * A category banner as the category response carries it.
 */
public class BannerEntity extends BannerInfo {
    public BannerEntity() {
    }

    public BannerEntity(long id, String image, String url) {
        super(id, image, url);
    }
}

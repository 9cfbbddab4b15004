package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk;

/**
 * A banner shown on a category page: its id, image and the link it opens.
 */
public class BannerInfo {
    private long id;
    private String image = "";
    private String url = "";

    public BannerInfo() {
    }

    public BannerInfo(long id, String image, String url) {
        this.id = id;
        this.image = image;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Wraps a banner list reply so that callers get a non-null list of banners.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;

import java.util.Collections;
import java.util.List;

/**
 * The banners of one ad unit, taken from a banner list reply.
 */
public class AdBannerResponse {
    private final List<BannerEntity> items;

    public AdBannerResponse(ListItemResponse response) {
        // A null reply and a reply with no item list both give an empty list, so getItems never
        // returns null. A non-null list is kept as given, not copied.
        List<BannerEntity> list = response == null ? null : response.getItems();
        items = list == null ? Collections.<BannerEntity>emptyList() : list;
    }

    public List<BannerEntity> getItems() {
        return items;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * The banners of one ad unit (e.g. the launcher's), as Gson reads them.
 */
@JsonModel
public class BannerEntity {
    private final String type;
    private final List<BannerItem> items;

    public BannerEntity() {
        type = "";
        items = Collections.emptyList();
    }

    public String getType() {
        return type;
    }

    public List<BannerItem> getItems() {
        return items == null ? Collections.<BannerItem>emptyList() : Collections.unmodifiableList(items);
    }
}

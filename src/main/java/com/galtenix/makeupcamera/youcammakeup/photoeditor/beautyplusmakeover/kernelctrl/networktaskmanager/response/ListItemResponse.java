/*
 * Holds the result of a @JsonModel reply as a list of BannerEntity, empty by default.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;
import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

@JsonModel
public class ListItemResponse extends BaseResponse {
    private final List<BannerEntity> result = Collections.emptyList();

    /**
     * Returns the field itself, with no unmodifiable wrapper.
     */
    public List<BannerEntity> getItems() {
        return result;
    }
}

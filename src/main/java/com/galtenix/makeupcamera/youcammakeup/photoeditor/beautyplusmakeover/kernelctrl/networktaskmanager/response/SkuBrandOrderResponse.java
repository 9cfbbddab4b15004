package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * The order brands are shown in, first to last, as brand ids.
 */
@JsonModel
public class SkuBrandOrderResponse extends BaseResponse {

    private final List<String> brands = Collections.emptyList();

    public List<String> getBrands() {
        return brands == null ? Collections.<String>emptyList() : Collections.unmodifiableList(brands);
    }
}

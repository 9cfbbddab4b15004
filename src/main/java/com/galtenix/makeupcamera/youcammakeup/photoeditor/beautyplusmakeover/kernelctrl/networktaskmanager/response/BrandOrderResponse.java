package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * The order brands are listed in, as brand ids, first to last.
 */
@JsonModel
public class BrandOrderResponse extends BaseResponse {

    private final List<String> brands = Collections.emptyList();

    public List<String> getBrands() {
        return brands == null ? Collections.<String>emptyList() : Collections.unmodifiableList(brands);
    }
}

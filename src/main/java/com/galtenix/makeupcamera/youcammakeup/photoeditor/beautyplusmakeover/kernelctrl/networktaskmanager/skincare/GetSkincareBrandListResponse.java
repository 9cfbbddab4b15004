package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;

import java.util.Collections;
import java.util.List;

/**
 * Skincare brands with their data; the cache keeps each one by id and version.
 */
public class GetSkincareBrandListResponse extends BaseResponse {

    /** One brand the list names, with the version of its current data. */
    public static final class Brand {
        private String id;
        private long version;

        public String getId() {
            return id;
        }

        public long getVersion() {
            return version;
        }
    }

    private List<Brand> brands;

    public GetSkincareBrandListResponse() {
    }

    // Built from the cached brands when every one of them is current.
    public GetSkincareBrandListResponse(List<Brand> brands) {
        this.brands = brands;
    }

    public List<Brand> getBrands() {
        return brands == null ? Collections.<Brand>emptyList() : brands;
    }
}

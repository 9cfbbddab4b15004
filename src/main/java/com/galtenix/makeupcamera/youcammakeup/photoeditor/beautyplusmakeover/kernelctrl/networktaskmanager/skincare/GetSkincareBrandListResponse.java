package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandResponse;

import java.util.Collections;
import java.util.List;

/**
 * Skincare brands with their data; the cache keeps each one by id and version.
 */
public class GetSkincareBrandListResponse extends BaseResponse {

    /** One brand the list names, with the version of its current data. */
    public static final class Brand extends BrandResponse.Brand {
        private long version;

        public long getVersion() {
            return version;
        }

        /** The brand's logo, the image its payload names. */
        public Image getImage() {
            return new Image(getPayload() != null ? getPayload().getImageUrl() : "");
        }
    }

    public static final class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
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

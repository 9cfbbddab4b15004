/*
 * Exposes the brands of a @JsonModel reply as a read-only list. Each BrandInfo carries an id,
 * name, seevice list, description, and testbed and production flags, which default to empty values
 * and false.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

@JsonModel
public final class ListBrandResponse extends BaseResponse {
    private final List<BrandInfo> result = Collections.emptyList();

    /**
     * The unmodifiable view makes add or remove throw UnsupportedOperationException. The list is
     * empty unless result holds other contents.
     */
    public List<BrandInfo> getBrands() {
        return Collections.unmodifiableList(result);
    }

    @JsonModel
    public static class BrandInfo {
        public final String brandId;
        public final String brandName;
        public final List<String> seevice;
        public final String description;
        public final boolean testbed;
        public final boolean production;

        public BrandInfo() {
            brandId = "";
            brandName = "";
            seevice = Collections.emptyList();
            description = "";
            testbed = false;
            production = false;
        }
    }
}

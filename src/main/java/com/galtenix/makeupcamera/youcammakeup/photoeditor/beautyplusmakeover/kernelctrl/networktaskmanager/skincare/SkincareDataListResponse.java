package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandMetaResponse;

import java.util.Collections;
import java.util.List;

/**
 * The skincare products and brands the service offers, each with its data version; the cached
 * copies are checked against these versions.
 */
public class SkincareDataListResponse extends BaseResponse {

    /** One product the list names, with the version of its current data. */
    public static final class ProductEntry {
        private String id;
        private long version;

        public String getId() {
            return id;
        }

        public long getVersion() {
            return version;
        }
    }

    /**
     * One brand the list names, with the version of its current data, the products it offers,
     * and how the app presents it: pinned brands are fetched first, promoted ones picked first.
     */
    public static final class BrandEntry extends BrandMetaResponse.Meta {
        private String id;
        private long version;
        private boolean pinned;
        private List<ProductEntry> products;

        public String getId() {
            return id;
        }

        public long getVersion() {
            return version;
        }

        public boolean isPinned() {
            return pinned;
        }

        public List<ProductEntry> getProducts() {
            return products == null ? Collections.<ProductEntry>emptyList() : products;
        }
    }

    private List<ProductEntry> products;
    private List<BrandEntry> brands;

    public List<ProductEntry> getProducts() {
        return products == null ? Collections.<ProductEntry>emptyList() : products;
    }

    public List<BrandEntry> getBrands() {
        return brands == null ? Collections.<BrandEntry>emptyList() : brands;
    }
}

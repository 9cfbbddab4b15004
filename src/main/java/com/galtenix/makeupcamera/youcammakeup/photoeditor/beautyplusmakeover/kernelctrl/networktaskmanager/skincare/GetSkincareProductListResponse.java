package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;

import java.util.Collections;
import java.util.List;

/**
 * Skincare products with their data; the cache keeps each one by id and version.
 */
public class GetSkincareProductListResponse extends BaseResponse {

    /** One product the list names, with the version of its current data. */
    public static final class Product {
        private String id;
        private long version;

        public String getId() {
            return id;
        }

        public long getVersion() {
            return version;
        }
    }

    private List<Product> products;

    public GetSkincareProductListResponse() {
    }

    // Built from the cached products when every one of them is current.
    public GetSkincareProductListResponse(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products == null ? Collections.<Product>emptyList() : products;
    }
}

/*
 * Holds the list of products in a reply, each with an id, a name and a type; the defaults are
 * empty strings and an empty list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * Products the service sells in the app.
 */
@JsonModel
public class ProductResponse extends BaseResponse {

    private final List<Product> products = Collections.emptyList();

    public List<Product> getProducts() {
        // Wraps the list so that callers cannot change it through the returned view.
        return Collections.unmodifiableList(products);
    }

    @JsonModel
    public static final class Product {
        public final String productId;
        public final String name;
        public final String type;

        public Product() {
            productId = "";
            name = "";
            type = "";
        }
    }
}

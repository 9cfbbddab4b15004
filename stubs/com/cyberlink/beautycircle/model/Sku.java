// Stand-in for the outside library com.cyberlink.beautycircle: a product SKU of the community's store.
package com.cyberlink.beautycircle.model;

import com.perfectcorp.model.Model;

public class Sku extends Model {

    /**
     * A store product id and the id of the app SKU it stands for.
     */
    public static class SkuId extends Model {
        public Long id;
        public String exSkuId;
    }
}

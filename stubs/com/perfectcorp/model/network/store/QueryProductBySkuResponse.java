// Stand-in for the outside library com.perfectcorp.model: the store's product for one SKU item.
package com.perfectcorp.model.network.store;

import com.perfectcorp.model.Model;

public class QueryProductBySkuResponse extends Model {
    public String skuGuid;
    public String skuItemGuid;
    public String productId;
    public String productName;
    public String brandName;
    // Prices as the store sends them, as text.
    public String sellingPrice;
    public String originalPrice;
    public String formattedSellingPrice;
    public String formattedOriginalPrice;
    public boolean hasDiscount;
    public boolean isSoldOut;

    public boolean hasDiscount() {
        return hasDiscount;
    }
}

// Stand-in for the outside library com.perfectcorp.model: the store's answer to adding a product to a cart.
package com.perfectcorp.model.network.store;

import com.perfectcorp.model.Model;

public class AddProductResponse extends Model {
    public String cartId;
    public String productId;
    public int quantity;
    // How many products the whole cart holds after the addition.
    public int totalQuantity;
}

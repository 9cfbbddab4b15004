// Stand-in for the outside library com.perfectcorp.model: the store's answer to a query of a cart.
package com.perfectcorp.model.network.store;

import com.perfectcorp.model.Model;

public class QueryShoppingCartResponse extends Model {
    public String cartId;
    // How many products the cart holds.
    public int totalQuantity;
}

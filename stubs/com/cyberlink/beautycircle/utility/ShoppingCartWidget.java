// Stand-in for the outside library com.cyberlink.beautycircle (social network and shop): the shopping cart badge; it counts what is put in the cart, no shop is reached.
package com.cyberlink.beautycircle.utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShoppingCartWidget {
    private Long cartId;
    private int totalQuantity;
    private final List<String> productIds = new ArrayList<>();
    private String shownProductId;

    public Long getCartId() {
        return cartId;
    }

    public int getTotalQuantity() {
        return totalQuantity;
    }

    public void updateCart(Long cartId, int totalQuantity) {
        this.cartId = cartId;
        this.totalQuantity = totalQuantity;
    }

    public void addProduct(String productId) {
        productIds.add(productId);
        totalQuantity++;
    }

    public List<String> getProductIds() {
        return Collections.unmodifiableList(productIds);
    }

    public void showProduct(String productId) {
        shownProductId = productId;
    }

    public String getShownProductId() {
        return shownProductId;
    }
}

// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the store's product and cart requests; no store service is reachable here, so each request fails.
package com.cyberlink.beautycircle.model.network;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.perfectcorp.model.network.store.AddProductResponse;
import com.perfectcorp.model.network.store.QueryProductBySkuResponse;
import com.perfectcorp.model.network.store.QueryShoppingCartResponse;

import java.io.IOException;
import java.util.List;

public final class NetworkStore {
    public static final NetworkStore INSTANCE = new NetworkStore();

    private NetworkStore() {
    }

    // The store products of the SKU items with these guids.
    public ListenableFuture<List<QueryProductBySkuResponse>> queryProductBySku(List<String> skuItemGuids) {
        return Futures.immediateFailedFuture(unavailable());
    }

    // Puts one of the product in the cart (a new cart when cartId is null).
    public ListenableFuture<AddProductResponse> addProduct(String productId, Long cartId) {
        return Futures.immediateFailedFuture(unavailable());
    }

    // What the cart holds; the cookie is the shop page's, when the cart was last seen there.
    public ListenableFuture<QueryShoppingCartResponse> queryShoppingCart(Long cartId, String cookie) {
        return Futures.immediateFailedFuture(unavailable());
    }

    private static IOException unavailable() {
        return new IOException("store service unavailable");
    }
}

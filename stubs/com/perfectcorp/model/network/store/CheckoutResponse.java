// Stand-in for the outside library com.perfectcorp.model (the store's answers): a checkout, with the page that completes it.
package com.perfectcorp.model.network.store;

public class CheckoutResponse {
    public String targetUrl;
}

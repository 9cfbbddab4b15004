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

    // The store answers with the cart id as text; one that isn't a number leaves no cart.
    public void updateCart(String cartId, int totalQuantity) {
        Long id = null;
        try {
            id = cartId == null ? null : Long.valueOf(cartId);
        } catch (NumberFormatException e) {
            id = null;
        }
        updateCart(id, totalQuantity);
    }

    public void addProduct(String productId) {
        productIds.add(productId);
        totalQuantity++;
    }

    // Whether the cart badge shows; hide() takes it away until the next refresh().
    private boolean hidden;

    public void hide() {
        hidden = true;
    }

    public void refresh() {
        hidden = false;
    }

    public boolean isHidden() {
        return hidden;
    }

    // What goes to checkout: the products put in the cart.
    public List<String> getCartItems() {
        return getProductIds();
    }

    /** What the cart holds now. */
    public Cart getCart() {
        return new Cart(totalQuantity);
    }

    public static class Cart {
        private final Summary summary;

        Cart(int itemCount) {
            summary = new Summary(itemCount);
        }

        public Summary getSummary() {
            return summary;
        }
    }

    public static class Summary {
        private final int itemCount;

        Summary(int itemCount) {
            this.itemCount = itemCount;
        }

        public int getItemCount() {
            return itemCount;
        }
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

    /** Where the cart was opened from, for the shop's reports. */
    public enum SourceType {
        UNDEFINE,
        // The cart of the live makeup camera.
        SHOPCART_CAM
    }

    /** Which partner programme a purchase counts for. */
    public enum AffiliateType {
        NONE, ONE_ON_ONE_DURING_CALL
    }

    private final ShopSession session = new ShopSession();
    private long baId;

    public ShopSession getSession() {
        return session;
    }

    public void setBaId(long baId) {
        this.baId = baId;
    }

    public long getBaId() {
        return baId;
    }

    /**
     * Builds a widget on a cart button: tapping it checks out, which without the shop server
     * fails through the checkout callback.
     */
    public static class Builder {
        private final android.app.Activity activity;
        private final android.view.View cartButton;
        private android.widget.TextView indicatorView;
        private com.google.common.util.concurrent.FutureCallback<String> checkoutCallback;
        private SourceType sourceType = SourceType.UNDEFINE;
        private AffiliateType affiliateType = AffiliateType.NONE;
        private String meetingId = "";
        private android.view.View.OnClickListener onClickListener;

        public Builder(android.app.Activity activity, android.view.View cartButton) {
            this.activity = activity;
            this.cartButton = cartButton;
        }

        public Builder setIndicatorView(android.widget.TextView indicatorView) {
            this.indicatorView = indicatorView;
            return this;
        }

        // The badge showing how many items the cart holds.
        public Builder setCountView(android.widget.TextView countView) {
            return setIndicatorView(countView);
        }

        // Taps on the cart button go here instead of to checkout.
        public Builder setOnClickListener(android.view.View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public Builder setCheckoutCallback(com.google.common.util.concurrent.FutureCallback<String> checkoutCallback) {
            this.checkoutCallback = checkoutCallback;
            return this;
        }

        public Builder setSourceType(SourceType sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setAffiliateType(AffiliateType affiliateType) {
            this.affiliateType = affiliateType;
            return this;
        }

        public Builder setMeetingId(String meetingId) {
            this.meetingId = meetingId != null ? meetingId : "";
            return this;
        }

        public ShoppingCartWidget build() {
            final ShoppingCartWidget widget = new ShoppingCartWidget();
            if (indicatorView != null) {
                indicatorView.setText(widget.getTotalQuantity() > 0 ? String.valueOf(widget.getTotalQuantity()) : "");
            }
            if (cartButton != null && onClickListener != null) {
                cartButton.setOnClickListener(onClickListener);
            } else if (cartButton != null && checkoutCallback != null) {
                final com.google.common.util.concurrent.FutureCallback<String> callback = checkoutCallback;
                cartButton.setOnClickListener(v -> callback.onFailure(new IllegalStateException("no shop server for checkout")));
            }
            return widget;
        }
    }

    /** Opens the shop's checkout page the cart's checkout answer names ("url"), titled as given. */
    public static void openCheckout(android.app.Activity activity, String checkoutJson, int source, long baId, String title) {
        try {
            String url = new org.json.JSONObject(checkoutJson).optString("url");
            if (!url.isEmpty()) {
                com.cyberlink.beautycircle.Intents.openWebPage(activity, url, 0, baId, title, false);
            }
        } catch (org.json.JSONException e) {
            android.util.Log.e("ShoppingCartWidget", "checkout answer is not JSON", e);
        }
    }
}

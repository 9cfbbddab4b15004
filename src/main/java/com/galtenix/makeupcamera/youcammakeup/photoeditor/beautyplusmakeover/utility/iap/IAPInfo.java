package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import com.perfectcorp.billing.BillingHelper;

/**
 * The user's purchase state as the store reports it: a premium subscription or any single
 * purchase. Every answer comes from the billing library, so nothing is unlocked without payment.
 */
public final class IAPInfo {
    public static final String PREMIUM_SKU = "ymk_premium";
    private static final IAPInfo instance = new IAPInfo();

    // The store's details of the premium item, as last fetched; null until then.
    private volatile String skuId;
    private volatile String skuPrice;

    private IAPInfo() {
    }

    /** Keeps the premium item's details the store sent; null forgets them. */
    public void setSkuInfo(String skuId, String price) {
        this.skuId = skuId;
        this.skuPrice = price;
    }

    public static IAPInfo getInstance() {
        return instance;
    }

    public boolean isSubscribed() {
        return BillingHelper.isSubscribed();
    }

    public boolean hasSubscription() {
        return isSubscribed();
    }

    /** Premium features are open to subscribers and to buyers of the premium item. */
    public boolean isPremium() {
        return isSubscribed() || BillingHelper.isPurchased(PREMIUM_SKU);
    }

    public boolean isPurchased() {
        return isPremium();
    }

    public boolean hasPurchased() {
        return BillingHelper.hasAnyPurchase() || isSubscribed();
    }

    /** The purchase state in words: "subscribed", "purchased" or "none". */
    public String getPurchaseState() {
        return isSubscribed() ? "subscribed" : hasPurchased() ? "purchased" : "none";
    }

    public boolean hasPurchase() {
        return hasPurchased();
    }
}

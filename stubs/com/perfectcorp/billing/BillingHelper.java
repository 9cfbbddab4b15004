// Stand-in for the outside library com.perfectcorp.billing (store billing): nothing is bought; only a test's own call may record a purchase.
package com.perfectcorp.billing;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class BillingHelper {
    private static final Set<String> purchasedSkus = Collections.synchronizedSet(new HashSet<String>());
    private static volatile boolean subscribed;

    private BillingHelper() {
    }

    /** Told about purchase changes; every method has a no-op default. */
    public interface Listener {
        default void onPurchaseUpdated() {
        }

        default void onBillingUnavailable() {
        }
    }

    public static boolean isPurchased(String sku) {
        return purchasedSkus.contains(sku);
    }

    public static boolean hasAnyPurchase() {
        return !purchasedSkus.isEmpty();
    }

    public static boolean isSubscribed() {
        return subscribed;
    }

    /** Uses up a bought item, as the store does, so that it can be bought again. */
    public static void consume(String sku) {
        purchasedSkus.remove(sku);
    }

    /** For tests only: records a purchase as the store would after payment. */
    public static void setPurchasedForTest(String sku, boolean subscription) {
        purchasedSkus.add(sku);
        if (subscription) {
            subscribed = true;
        }
    }

    /** For tests only: back to unpaid. */
    public static void resetForTest() {
        purchasedSkus.clear();
        subscribed = false;
    }
}

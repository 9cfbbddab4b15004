package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import android.content.Intent;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.dataeditcenter.DataEditCenter;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.perfectcorp.billing.BillingHelper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The purchase side of a screen that sells: what the user's edit is bought under, and the answer
 * of the store's purchase screen. Every answer comes from billing, so nothing is unlocked unpaid.
 */
public final class IAPActivityHelper {
    // The request code the store's purchase screen is started with.
    public static final int REQUEST_CODE_PURCHASE = 10001;
    // What an edit is saved with when the user has bought nothing.
    public static final IapProduct DEFAULT_PRODUCT = new IapProduct(false, "", false, "");

    private static final Executor queryExecutor = Executors.newSingleThreadExecutor();

    private volatile boolean released;

    /**
     * The product an edit is bought under: premium when the user has it, else nothing bought.
     * Billing is asked off the calling thread.
     */
    public static ListenableFuture<IapProduct> queryProduct(DataEditCenter editData) {
        ListenableFutureTask<IapProduct> task = ListenableFutureTask.create(() -> IAPInfo.getInstance().isPremium()
                ? new IapProduct(true, IAPInfo.PREMIUM_SKU, false, "")
                : DEFAULT_PRODUCT);
        queryExecutor.execute(task);
        return task;
    }

    /**
     * True when the result is the purchase screen's; the purchase itself is read from billing
     * afterwards, never from the result. Results that come after release are not taken.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return !released && requestCode == REQUEST_CODE_PURCHASE;
    }

    // Uses up the premium item so that it can be bought again (the test settings page).
    public void consumeProPurchase() {
        BillingHelper.consume(IAPInfo.PREMIUM_SKU);
    }

    public void release() {
        released = true;
    }

    /** A bought product; a collection's carries the guid of the look collection it unlocks. */
    public static final class IapProduct {
        public final boolean purchased;
        public final String productId;
        public final boolean isCollection;
        public final String collectionGuid;

        public IapProduct(boolean purchased, String productId, boolean isCollection, String collectionGuid) {
            this.purchased = purchased;
            this.productId = productId;
            this.isCollection = isCollection;
            this.collectionGuid = collectionGuid;
        }
    }
}

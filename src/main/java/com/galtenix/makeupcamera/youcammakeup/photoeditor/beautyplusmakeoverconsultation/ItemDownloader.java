/*
 * Downloads customer logos from the brand setting, one file per customer id in a private folder.
 * Only customers with an image URL and no file yet are fetched, which lets the count and a later
 * download resume an interrupted run.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.CustomerInfo;
import com.pf.common.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Downloads the logo of each customer listed in the brand setting, one file per customer id.
 */
final class ItemDownloader {

    private ItemDownloader() {
    }

    private static File getFile(CustomerInfo customer) {
        // The file name is the id as text, so customer 42 is stored as customer_logo/42.
        return new File(new File(new File(AppContext.get().getFilesDir(), "consultation"), "customer_logo"),
                String.valueOf(customer.getCustomerId()));
    }

    private static List<CustomerInfo> getPending() {
        final List<CustomerInfo> pending = new ArrayList<>();
        for (CustomerInfo customer : ConsultationModeUnit.getBrandSetting().getSkus()) {
            if (!TextUtils.isEmpty(customer.getImageUrl()) && !getFile(customer).exists()) {
                pending.add(customer);
            }
        }
        return pending;
    }

    /**
     * This is computed when subscribed. It has no scheduler, so it runs on the subscriber's
     * thread.
     */
    static Single<Integer> countItems() {
        return Single.fromCallable(() -> getPending().size());
    }

    static CompletableSource downloadItems(final ConsultationModeUnit.ModeListener listener) {
        return Completable.fromAction(() -> {
            for (CustomerInfo customer : getPending()) {
                // onStart fires per logo. A failed download ends the run, the error is logged and
                // passed on, and later customers stay pending.
                listener.onStart();
                ConsultationFiles.download(customer.getImageUrl(), getFile(customer));
            }
            ConsultationModeUnit.log("Test_Log", "download customer logos finish");
        }).doOnError(e -> ConsultationModeUnit.logError("Test_Log", "download customer logos failed", e))
                .subscribeOn(Schedulers.io());
    }
}

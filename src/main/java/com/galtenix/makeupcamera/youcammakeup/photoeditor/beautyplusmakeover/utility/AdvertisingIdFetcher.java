/*
 * Fetches the device advertising ID on AsyncTask's shared thread pool and returns a future for it.
 * The callable stores the value through QuickLaunchPreferenceHelper before returning it, so by the
 * time the future completes the preference already holds the same value. When the lookup fails or
 * yields no info, both the preference and the future receive the initial value of adId instead of
 * an exception.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import android.os.AsyncTask;

import com.google.android.ads.gms.ads.identifier.AdvertisingIdClient;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.utility.Log;

import java.util.concurrent.Callable;

public final class AdvertisingIdFetcher {
    public static ListenableFuture<String> loadAdvertisingId() {
        final ListenableFutureTask<String> task = ListenableFutureTask.create(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Kept as the result when getAdvertisingIdInfo returns null or throws.
                String adId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Globals.getAppContext());
                    if (adInfo != null) {
                        adId = adInfo.getId();
                    }
                } catch (Throwable throwable) {
                    // Throwable is caught, so Errors as well as exceptions from the lookup are
                    // logged and swallowed rather than failing the future.
                    Log.e("AdvertisingIdFetcher", "fetch", throwable);
                }

                QuickLaunchPreferenceHelper.setAdvertisingId(adId);
                return adId;
            }
        });

        // The task starts running at once; the same object is returned because
        // ListenableFutureTask is itself the ListenableFuture.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
        return task;
    }
}

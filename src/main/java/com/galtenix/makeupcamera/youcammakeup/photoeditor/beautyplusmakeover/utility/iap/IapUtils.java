package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Purchase checks the panels run before they load paid content.
 */
public final class IapUtils {
    private IapUtils() {
    }

    /**
     * Asks the billing library whether the user has premium. The answer of the last check is kept,
     * so a check that is not forced reuses it.
     */
    public static final class Checker {
        private static final Checker instance = new Checker();

        private volatile Boolean lastPremium;

        private Checker() {
        }

        public static Checker getInstance() {
            return instance;
        }

        // Emits true when the user has premium (a subscription or the premium item), on the main
        // thread: the panels go on with it to set up their views.
        public Single<Boolean> check(boolean force) {
            return Single.fromCallable(() -> {
                Boolean premium = lastPremium;
                if (force || premium == null) {
                    premium = IAPInfo.getInstance().isPremium();
                    lastPremium = premium;
                }
                return premium;
            }).subscribeOn(Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuSeriesItem;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CustomerLogoFetcher;
import com.pf.common.utility.CollectionUtils;

import java.util.Collection;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches the series logos of the consultation brand's SKUs. The local paths are merged into the
 * consultation settings, where the product info views read them.
 */
public final class ConsultationLogoDownloader {

    private ConsultationLogoDownloader() {
    }

    /**
     * Asks the server for the series of the SKUs and fetches their logos. No series means
     * nothing to fetch; new paths replace those of the same series, other series keep theirs.
     */
    public static Completable downloadSeriesLogos(Collection<SkuMetadata> metadataList) {
        return CustomerLogoFetcher.querySkuSeries(metadataList)
                .flatMapCompletable(response -> {
                    final Collection<SkuSeriesItem> series = response.getSeriesItems();
                    if (series.isEmpty()) {
                        ConsultationModeUnit.log("Test_Log", "no sku series logo to download");
                        return Completable.complete();
                    }
                    return Single.fromFuture(CustomerLogoFetcher.fetchSkuSeriesLogos(CustomerLogoFetcher.SkuSeriesType.CONSULTATION, series))
                            .doOnSuccess(ConsultationLogoDownloader::storePaths)
                            .ignoreElement();
                })
                .subscribeOn(Schedulers.io());
    }

    private static void storePaths(CustomerLogoFetcher.SkuSeriesIdLocalPathMap pathMap) {
        if (CollectionUtils.isEmpty(pathMap)) {
            return;
        }
        CustomerLogoFetcher.SkuSeriesIdLocalPathMap saved =
                CustomerLogoFetcher.parseSkuSeriesLocalPathMap(QuickLaunchPreferenceHelper.QuickLaunchSettings.getSkuSeriesLogoPaths());
        saved.putAll(pathMap);
        QuickLaunchPreferenceHelper.QuickLaunchSettings.setSkuSeriesLogoPaths(CustomerLogoFetcher.serializeSkuSeriesLogoPaths(saved));
    }
}

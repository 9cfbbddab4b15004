package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation;

import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.sku.SkuMetadata;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.FileDownloader;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

/**
 * Fetches the logos of SKU series. The local paths are stored as a JSON object, series id to
 * path, which the product info views read.
 */
public final class ConsultationLogoDownloader {
    /** The SKU attribute that holds the address of its series logo. */
    static final String SERIES_LOGO_ATTRIBUTE = "skuSeriesLogo";

    private ConsultationLogoDownloader() {
    }

    /** The consultation brand's series logos, kept in the consultation settings. */
    public static Completable downloadSeriesLogos(Collection<SkuMetadata> metadataList) {
        return downloadSeriesLogos(metadataList, QuickLaunchPreferenceHelper.QuickLaunchSettings.getSkuSeriesLogoPaths(),
                QuickLaunchPreferenceHelper.QuickLaunchSettings::setSkuSeriesLogoPaths);
    }

    /**
     * Fetches the logo of every series that has one and adds its path to the stored paths.
     * SKUs without a series or a logo address are skipped; one failed logo fails the whole run,
     * and the paths fetched before it stay stored.
     */
    public static Completable downloadSeriesLogos(Collection<SkuMetadata> metadataList, String storedPaths, Consumer<String> store) {
        final List<Single<String[]>> downloads = new ArrayList<>();
        for (SkuMetadata metadata : metadataList) {
            final String seriesId = metadata != null ? metadata.getSkuSeriesId() : null;
            final String url = metadata != null ? metadata.getAttribute(SERIES_LOGO_ATTRIBUTE) : null;
            if (TextUtils.isEmpty(seriesId) || TextUtils.isEmpty(url)) {
                continue;
            }
            final YMKNetworkAPI.DownloadRequest request = new YMKNetworkAPI.DownloadRequest(
                    url.hashCode() & 0xffffffffL, "sku_series_logo", URI.create(url));
            downloads.add(new FileDownloader.DownloadTask(request).start().map(file -> new String[]{seriesId, file.getPath()}));
        }
        if (downloads.isEmpty()) {
            return Completable.complete();
        }
        final JSONObject paths = parse(storedPaths);
        return Single.concat(downloads)
                .doOnNext(entry -> {
                    synchronized (paths) {
                        paths.put(entry[0], entry[1]);
                        store.accept(paths.toString());
                    }
                })
                .ignoreElements();
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}

/*
 * Downloads brand watermark and logo images and reports where each file was saved. Both public
 * methods build an ImageRequest stamped with the current time and a fixed tag string, then share
 * downloadBrandImage, which runs a FileDownloadTask and maps the downloaded File to its path.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.google.common.net.UrlEscapers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.FileDownloader;

import java.io.File;
import java.net.URI;

public final class BrandImageLoader {
    public static io.reactivex.Single<String> brandWatermark(String url) {
        // Fragment escaping turns characters such as spaces into percent escapes so URI.create
        // accepts them; a string still invalid after escaping throws IllegalArgumentException
        // here, before any Single is returned.
        YMKNetworkAPI.ImageRequest request = new YMKNetworkAPI.ImageRequest(System.currentTimeMillis(), "consultation_brand_watermark", URI.create(UrlEscapers.urlFragmentEscaper().escape(url)));

        return downloadBrandImage(request);
    }

    public static io.reactivex.Single<String> brandLogo(String url) {
        YMKNetworkAPI.ImageRequest request = new YMKNetworkAPI.ImageRequest(System.currentTimeMillis(), "consultation_brand_logo", URI.create(UrlEscapers.urlFragmentEscaper().escape(url)));

        return downloadBrandImage(request);
    }

    private static io.reactivex.Single<String> downloadBrandImage(YMKNetworkAPI.ImageRequest request) {
        FileDownloader.FileDownloadTask fileDownloadTask = new FileDownloader.FileDownloadTask(request);
        // map only converts a successful download; a download error reaches the subscriber
        // unchanged.
        return fileDownloadTask.download().map(new io.reactivex.functions.Function<File, String>() {
            @Override
            public String apply(File file) throws Exception {
                return file.getPath();
            }
        });
    }
}

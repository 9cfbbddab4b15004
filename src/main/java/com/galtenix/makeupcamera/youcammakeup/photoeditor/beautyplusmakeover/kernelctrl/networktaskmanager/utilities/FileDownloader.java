package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.Download;

import java.io.File;
import java.net.URI;

import io.reactivex.Single;

/**
 * Fetches single files (QR codes, logos, watermarks) to where their request says.
 */
public final class FileDownloader {

    private FileDownloader() {
    }

    /** Fetches the consultation brand's watermark image; emits its local path. */
    public static Single<String> downloadWatermark(String url) {
        return downloadNamed("consultation_watermark", url);
    }

    /** Fetches the consultation brand's co-branding logo; emits its local path. */
    public static Single<String> downloadCoBrandingLogo(String url) {
        return downloadNamed("consultation_co_branding_logo", url);
    }

    // One file per URL, so a changed URL is fetched again and an unchanged one overwrites itself.
    private static Single<String> downloadNamed(String name, String url) {
        return new DownloadTask(new YMKNetworkAPI.DownloadRequest(url.hashCode() & 0xffffffffL, name, URI.create(url)))
                .start()
                .map(File::getPath);
    }

    /** Nothing is fetched until the Single is subscribed. */
    public static class DownloadTask {
        private final YMKNetworkAPI.DownloadRequest request;

        public DownloadTask(YMKNetworkAPI.DownloadRequest request) {
            this.request = request;
        }

        public Single<File> start() {
            return Single.fromCallable(() -> Download.fetch(request.uri, request.getFile()).getFile())
                    .subscribeOn(NetworkSchedulers.getScheduler());
        }
    }

    public static class FileDownloadTask extends DownloadTask {
        public FileDownloadTask(YMKNetworkAPI.DownloadRequest request) {
            super(request);
        }

        public Single<File> download() {
            return start();
        }
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.Download;

import java.io.File;

import io.reactivex.Single;

/**
 * Fetches single files (QR codes, logos, watermarks) to where their request says.
 */
public final class FileDownloader {

    private FileDownloader() {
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

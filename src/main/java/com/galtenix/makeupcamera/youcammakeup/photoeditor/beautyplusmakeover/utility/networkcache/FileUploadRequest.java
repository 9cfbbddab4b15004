package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests.S3UploadRequest;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import com.pf.common.network.RequestTask;

import java.io.File;

import io.reactivex.Single;

/**
 * Uploads one file to the service and gives the address it is now reachable at.
 */
public class FileUploadRequest {
    private final File file;

    public FileUploadRequest(File file) {
        this.file = file;
    }

    /** The file is read when the Single runs, not now; it is sent signed, with the brand's ttl. */
    public Single<GetUrlResponse> build() {
        return new RequestTask.Request<>(S3UploadRequest.request(file, false, null, null), S3UploadRequest.parser())
                .toSingle().subscribeOn(NetworkSchedulers.getScheduler());
    }

    public Single<GetUrlResponse> fetch() {
        return build();
    }
}

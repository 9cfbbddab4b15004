package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import com.google.gson.reflect.TypeToken;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import io.reactivex.Single;

/**
 * Uploads one file to the service and gives the address it is now reachable at.
 */
public class FileUploadRequest {
    private final File file;

    public FileUploadRequest(File file) {
        this.file = file;
    }

    /** The file is read when the Single runs, not now. */
    public Single<GetUrlResponse> build() {
        return new RequestTask.Request<>(this::params,
                new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<GetUrlResponse>() {
                })).toSingle().subscribeOn(NetworkSchedulers.getScheduler());
    }

    public Single<GetUrlResponse> fetch() {
        return build();
    }

    private TextParser params() {
        TextParser params = new TextParser(YMKNetworkAPI.getUploadFileUrl());
        YMKNetworkAPI.addBasicParams(params);
        params.setContentType("multipart/form-data");
        try {
            params.addFile("file", FileUtils.readFileToByteArray(file), "application/octet-stream", file.getName());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return params;
    }
}

/*
 * Builds the request that tells the upload service a file's name and byte size, and parses the
 * JSON reply with the shared Gson into a GetUrlResponse. Only metadata is sent; the file's
 * contents are never read here.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;

import java.io.File;

import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.TextParser;

/**
 * Asks where a file may be uploaded to.
 */
public final class FileUrlRequests {

    private FileUrlRequests() {
    }

    public static RequestBuilder request(final File file) {
        return () -> {
            final TextParser params = new TextParser(YMKNetworkAPI.getUploadFileUrl());
            YMKNetworkAPI.addBasicParams(params);
            params.addParam("fileName", file.getName());
            // File.length() is read when the builder runs, not when request() is called, so a
            // later change to the file is reflected. A missing file is sent as size 0.
            params.addParam("fileSize", String.valueOf(file.length()));
            return params;
        };
    }

    public static ResponseConverter<GetUrlResponse> parser() {
        return new ResponseConverter<GetUrlResponse>() {
            @Override
            public GetUrlResponse convert(String body) {
                // Gson returns null for an empty body, so callers can receive a null response
                // here.
                return BaseResponse.GSON.fromJson(body, GetUrlResponse.class);
            }
        };
    }
}

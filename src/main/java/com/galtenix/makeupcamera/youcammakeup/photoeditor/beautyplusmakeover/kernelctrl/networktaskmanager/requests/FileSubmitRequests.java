package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetUrlResponse;
import org.apache.commons.io.FileUtils;

import java.io.File;

import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.TextParser;

/**
 * Submits a file, with one optional extra field, and gets back its address.
 */
public final class FileSubmitRequests {

    private FileSubmitRequests() {
    }

    public static RequestBuilder request(final File file, final boolean option, final String key, final String value) {
        return () -> {
            final TextParser params = new TextParser(YMKNetworkAPI.getUploadFileUrl());
            YMKNetworkAPI.addBasicParams(params);
            try {
                // The file is read each time the request is sent, so it must still exist then.
                params.setContentType("multipart/form-data");
                params.addFile("file", FileUtils.readFileToByteArray(file), "application/octet-stream", file.getName());
            } catch (Throwable t) {
                throw ExceptionUtils.propagate(t);
            }
            // The extra field is sent only when it is switched on.
            if (option) {
                params.addParam(key, value);
            }
            return params;
        };
    }

    public static ResponseConverter<GetUrlResponse> parser() {
        return new ResponseConverter<GetUrlResponse>() {
            @Override
            public GetUrlResponse convert(String body) {
                return BaseResponse.GSON.fromJson(body, GetUrlResponse.class);
            }
        };
    }
}

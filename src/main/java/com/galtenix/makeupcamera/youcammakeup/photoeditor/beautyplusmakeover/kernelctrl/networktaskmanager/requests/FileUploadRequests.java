/*
 * Builds a multipart upload request that carries one file's bytes and a sequence number, and turns
 * the reply body into an UploadResponse. The request builder and the parser come from separate
 * factories, and the caller pairs them on one network task. Nothing is read from disk until the
 * returned builder runs.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.UploadResponse;
import org.apache.commons.io.FileUtils;

import java.io.File;

import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.TextParser;

/**
 * Uploads an image file; the reply says where it went.
 */
public final class FileUploadRequests {

    private FileUploadRequests() {
    }

    /**
     * The builder captures file and sequence. The upload URL and the basic params are looked up
     * each time it runs, not when request is called.
     */
    public static RequestBuilder request(final File file, final long sequence) {
        return () -> {
            final TextParser params = new TextParser(YMKNetworkAPI.getUploadFileUrl());
            YMKNetworkAPI.addBasicParams(params);
            try {
                // The file is read each time the request is sent, so it must still exist then.
                params.setContentType("multipart/form-data");
                params.addFile("file", FileUtils.readFileToByteArray(file), "application/octet-stream", file.getName());
            } catch (Throwable t) {
                // A failure reading the file, such as a missing or unreadable file, aborts
                // building the request instead of sending it without a file part.
                throw ExceptionUtils.propagate(t);
            }
            // The sequence goes out as decimal text, so 42L is sent as "42".
            params.addParam("sequence", String.valueOf(sequence));
            return params;
        };
    }

    public static ResponseConverter<UploadResponse> parser() {
        return new ResponseConverter<UploadResponse>() {
            @Override
            public UploadResponse convert(String body) {
                try {
                    // A body that UploadResponse can't parse ends the conversion with a thrown
                    // exception, never a null result.
                    return new UploadResponse(body);
                } catch (Throwable t) {
                    throw ExceptionUtils.propagate(t);
                }
            }
        };
    }
}

/*
 * Uploads a zip file as multipart form data along with an id, a name and a guid, and parses the
 * reply into a BaseResponse2. The parameters, including the file bytes, are built only when the
 * RequestBuilder is asked for them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableWrapper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.io.File;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

public final class ZipUploadRequest {

    public static RequestBuilder request(final String secretId, final File zipFile, final String inputName, final String inputValue) {
        return () -> buildParams(secretId ,zipFile, inputName, inputValue);
    }

    private static TextParser buildParams(final String secretId, final File zipFile, final String inputName, final String inputValue) {
        final TextParser params = new TextParser(YMKNetworkAPI.getUploadZipUrl());

        try {
            // Setting multipart first makes the following string fields and the file travel as
            // form parts.
            params.setContentType("multipart/form-data");
            params.addParam("secretId", secretId);
            // The zip is read fully into memory at build time. A missing or unreadable file
            // surfaces as a wrapped throwable.
            params.addFile("zip", FileUtils.readFileToByteArray(zipFile),"application/octet-stream",  zipFile.getName());
            params.addParam("name", inputName);
            params.addParam("guid", inputValue);

        } catch (Throwable e) {
            // Any failure while adding parameters, such as the file read, is rethrown unchecked.
            throw Objects.requireNonNull(ThrowableWrapper.wrap(e));
        }

        return params;
    }

    public static ResponseConverter<BaseResponse2> parser() {
        // The converter simply delegates to parseResponse, which builds a BaseResponse2 from the
        // JSON text.
        return json -> parseResponse(json);
    }

    private static BaseResponse2 parseResponse(final String json) {
        try {
            return new BaseResponse2(json);
        } catch (Throwable e) {
            throw Objects.requireNonNull(ThrowableWrapper.wrap(e));
        }
    }
}

/*
 * Builds the multipart upload that sends one image plus optional look identifiers to the AI
 * look-transfer endpoint, and turns the reply text into an AiTransferResponse.
 * createAiTransferRequest returns a deferred builder, so the server URL is read from
 * YMKInitDomainHandler only when the builder's get() runs, not when the request is created. Both
 * the build path and the parse path rethrow any failure as an unchecked exception through
 * ExceptionUtils.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.cyberlink.beautycircle.model.network.NetworkFile;
import com.cyberlink.uma.internal.ExceptionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.AiTransferResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.Log;
import com.pf.common.utility.TextParser;

import java.util.Objects;

final class AiTransferRequest {

    /**
     * The four arguments are captured by the lambda and nothing is checked here, so a null image
     * only fails later, when get() builds the request.
     */
    static RequestBuilder createAiTransferRequest(
            String cId,
            String rev,
            String classRev,
            NetworkFile.FileInfo image) {
        return () ->
            buildAiTransferRequest(cId, rev, classRev, image);
    }

    private static TextParser buildAiTransferRequest(String cId, String rev, String classRev, NetworkFile.FileInfo image) {

        // No request is built when there is no init response or AI server URL, or when reading them
        // fails. The failure is thrown to the caller.
        String host = "";
        try {
            InitDomainResponse initDomainResponse = YMKInitDomainHandler.getInitResponse();
            if (initDomainResponse != null && initDomainResponse.getAiServerUrl() != null) {
                // The endpoint is the server URL with "/api/look-transfer" appended, so a URL
                // value U yields U/api/look-transfer.
                host = YMKInitDomainHandler.getInitResponse().getAiServerUrl() + "/api/look-transfer";
            }

        }catch (Throwable t){
            Log.d("AiTransferRequest", "", t);
            // requireNonNull makes a null conversion result surface as NullPointerException at
            // this point.
            throw Objects.requireNonNull(ExceptionUtils.toUnchecked(t));
        }
        if (host.isEmpty()) {
            throw new IllegalStateException("No AI server URL in the init-domain response");
        }
        final TextParser parser = new TextParser(host);

        parser.setContentType("multipart/form-data");
        // Each optional field is sent only when TextUtils.isEmpty is false, so null and "" are
        // both left out rather than sent as empty parts.
        if (!TextUtils.isEmpty(cId)) {
            parser.addParam("c_id", cId);
        }
        if (!TextUtils.isEmpty(rev)) {
            parser.addParam("rev", rev);
        }
        if (!TextUtils.isEmpty(classRev)) {
            parser.addParam("classRev", classRev);
        }
        // The image part is always added, so image must be non-null; its data goes through
        // NetworkFile.toUploadData.
        parser.addFile("image", NetworkFile.toUploadData(image.data), image.mimeType, image.fileName);
        return parser;
    }

    static ResponseConverter<AiTransferResponse> createAiTransferConverter() {
        return r -> parseAiTransferResponse(r);
    }

    private static AiTransferResponse parseAiTransferResponse(final String response) {
        try {
            return new AiTransferResponse(response);
        } catch (Throwable t) {
            throw Objects.requireNonNull(ExceptionUtils.toUnchecked(t));
        }
    }
}

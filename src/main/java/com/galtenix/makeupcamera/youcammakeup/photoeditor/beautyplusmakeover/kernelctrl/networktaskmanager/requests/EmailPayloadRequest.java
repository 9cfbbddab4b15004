/*
 * Sends an email address and a payload for a brand, with base parameters, and returns the reply
 * body as plain text. The parameters are built only when the returned RequestBuilder is asked for
 * them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

final class EmailPayloadRequest {

    static RequestBuilder request(final String sku, final String emailAddress, final String payload) {
            return () -> buildParams(sku, emailAddress, payload);
    }

    /**
     * The caller's sku arrives here as brandId and is sent under that key.
     */
    private static TextParser buildParams(final String brandId, final String emailAddress, final String payload) {
        final TextParser params = new TextParser(YMKNetworkAPI.getEmailPayloadUrl());

        YMKNetworkAPI.appendBaseParams(params);

        params.addParam("brandId", brandId);
        params.addParam("email", emailAddress);
        params.addParam("payload", payload);

        return params;
    }

    static ResponseConverter<String> parser() {
        // The body is not parsed, so callers receive the raw response string.
        return new ResponseConverter.StringConverter();
    }
}

/*
 * Builds the request that asks the domain URL for a country's servers and the converter that turns
 * the reply body into an InitDomainResponse; the two factories share no state and can be called in
 * any order.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.pf.common.network.ParamsProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

/**
 * Which servers serve a country (the init-domain data for it).
 */
final class DomainRequests {

    private DomainRequests() {
    }

    static ParamsProvider createDomainRequest(final String countryCode) {
        // The parameters are built only when the provider is invoked, not when createDomainRequest
        // is called.
        return () -> {
            TextParser params = new TextParser(YMKNetworkAPI.getDomainUrl());
            // The basic parameters come first, followed by the country code.
            YMKNetworkAPI.addBasicParams(params);
            params.add("countryCode", countryCode);
            return params;
        };
    }

    static ResponseConverter<InitDomainResponse> createDomainResponseParser() {
        return body -> {
            try {
                return new InitDomainResponse(body);
            } catch (Exception e) {
                // Any exception from parsing the body is rethrown through Unchecked.of instead of
                // being returned.
                throw Unchecked.of(e);
            }
        };
    }
}

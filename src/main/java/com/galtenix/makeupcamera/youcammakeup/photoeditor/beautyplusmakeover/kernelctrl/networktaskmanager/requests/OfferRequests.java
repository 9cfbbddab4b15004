/*
 * Builds the request for the offer of one promotion page, identified by pageId, and parses the
 * reply body into an OfferResponse. The builder fills its params only when it runs, adding the
 * basic params and the page id.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.OfferResponse;

import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.TextParser;

/**
 * The offer shown on one promotion page.
 */
public final class OfferRequests {

    private OfferRequests() {
    }

    public static RequestBuilder offerRequest(final String pageId) {
        return () -> {
            final TextParser params = new TextParser(YMKNetworkAPI.getPromotionPagesUrl());
            YMKNetworkAPI.addBasicParams(params);
            // The page id is passed through as given, with no check for null or empty.
            params.addParam("pageId", pageId);
            return params;
        };
    }

    public static ResponseConverter<OfferResponse> parser() {
        return new ResponseConverter<OfferResponse>() {
            @Override
            public OfferResponse convert(String body) {
                try {
                    return new OfferResponse(body);
                } catch (Throwable t) {
                    // A reply that OfferResponse can't read becomes a thrown exception via
                    // ExceptionUtils.propagate, so callers see a failure rather than a null offer.
                    throw ExceptionUtils.propagate(t);
                }
            }
        };
    }
}

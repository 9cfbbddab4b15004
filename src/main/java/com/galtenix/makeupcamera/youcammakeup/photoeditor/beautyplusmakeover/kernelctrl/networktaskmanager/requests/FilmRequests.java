/*
 * Builds the status request and turns its reply into a FilmResponse, whose timestamps tell the app
 * which content to fetch again. Both factories are package-private, so only code in this package
 * can use them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.pf.common.network.ParamsProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

/**
 * The service's status request (when its content last changed).
 */
final class FilmRequests {

    private FilmRequests() {
    }

    static ParamsProvider createFilmRequest() {
        return () -> {
            TextParser params = new TextParser(YMKNetworkAPI.getStatusUrl());
            // Uses the common params, not the basic ones that the upload requests add.
            YMKNetworkAPI.addCommonParams(params);
            return params;
        };
    }

    static ResponseConverter<FilmResponse> createFilmResponseConverter() {
        return body -> {
            try {
                return new FilmResponse(body);
            } catch (Exception e) {
                // Any parse failure leaves as an unchecked exception, so the converter never
                // returns a reply that was only partly read.
                throw Unchecked.of(e);
            }
        };
    }
}

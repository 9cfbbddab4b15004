/*
 * Builds the request for the app's localised strings from the film strings URL, adding only the
 * basic params. This class supplies no response converter, so the caller reads the body as plain
 * text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.RequestBuilder;
import com.pf.common.utility.TextParser;

/**
 * The app's localised strings, as plain text.
 */
public final class StringRequests {

    private StringRequests() {
    }

    public static RequestBuilder stringRequest() {
        return () -> {
            final TextParser params = new TextParser(YMKNetworkAPI.getFilmStringsUrl());
            YMKNetworkAPI.addBasicParams(params);
            return params;
        };
    }
}

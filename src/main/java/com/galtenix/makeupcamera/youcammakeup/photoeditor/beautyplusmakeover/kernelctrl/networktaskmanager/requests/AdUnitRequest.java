/*
 * Builds the query for the ad-unit endpoint and turns its JSON reply into a ListResponse. request
 * returns a RequestBuilder whose get() assembles the URL and parameters only when it is called.
 * parser returns a converter that constructs ListResponse from the body and rethrows any failure
 * in wrapped form.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableWrapper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Objects;

final class AdUnitRequest {
    /**
     * decode only decides whether a country parameter is appended. The id collection is captured
     * rather than copied.
     */
    static RequestBuilder request(final Iterable<String> adUnits, boolean decode) {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                final TextParser params = new TextParser(YMKNetworkAPI.getAdUnitUrl());
                YMKNetworkAPI.appendBaseParams(params);
                // The loop runs inside get(), so it sees the collection's contents at build time.
                // Each id becomes its own repeated adUnitIDs entry, and an empty iterable sends no
                // ids at all.
                for (String adUnitId : adUnits) {
                    params.addParam("adUnitIDs", adUnitId);
                }
                params.addParam("contentVer", 4.0);
                if(decode) {
                    CountryParamHelper.appendCountry(params, "country");
                }
                return params;
            }
        };
    }

    static ResponseConverter<ListResponse> parser() {
        return new ResponseConverter<ListResponse>() {
            @Override
            public ListResponse convert(String json) {
                return parse(json);
            }

            public ListResponse parse(final String json) {

                try {
                    return new ListResponse(json);
                } catch (Throwable e) {
                    // Any throwable from the ListResponse constructor, checked or not, is rethrown
                    // in wrapped form. This throw compiles without a throws clause, so wrap must
                    // return an unchecked type.
                    throw Objects.requireNonNull(ThrowableWrapper.wrap(e));
                }
            }
        };
    }
}

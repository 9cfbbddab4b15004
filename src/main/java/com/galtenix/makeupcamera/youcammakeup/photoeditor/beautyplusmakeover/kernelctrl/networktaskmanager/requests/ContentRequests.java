/*
 * Provides paged queries for two listings, general content and a single category, each paired with
 * a converter for its response type. Both builders share the same shape: default parameters,
 * language, a contentVer taken from a UI-side static, the paging pair sindex and count, then the
 * country. The parsers rethrow constructor failures through Unchecked.of.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ContentResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListBeautyFilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.BeautyCategoryManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.FilmAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.Unchecked;

final class ContentRequests {
    /**
     * sindex and count are sent as decimal strings without checks, so negative or zero values
     * reach the server unchanged.
     */
    static RequestBuilder contentRequest(final int sindex, final int count) {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                final TextParser params = new TextParser(YMKNetworkAPI.getContentUrl());

                YMKNetworkAPI.appendDefaultParams(params);
                params.addParam("lang", Value.getLanguage());
                // BeautyCategoryManager.defaultScale is read each time get() runs, so a later
                // change to it alters requests built afterwards.
                params.addParam("contentVer", String.valueOf(BeautyCategoryManager.defaultScale));
                params.addParam("sindex", String.valueOf(sindex));
                params.addParam("count", String.valueOf(count));
                CountryParamHelper.appendCountry(params, "country");
                return params;
            }
        };
    }

    /**
     * The converter builds a ContentResponse straight from the raw JSON text.
     */
    static ResponseConverter<ContentResponse> contentParser() {
        return new ResponseConverter<ContentResponse>() {
            @Override
            public ContentResponse convert(String json) {
                return parse(json);
            }

            public ContentResponse parse(final String json) {

                try {
                    return new ContentResponse(json);
                } catch (Throwable e) {
                    // Unchecked.of turns any failure, including checked exceptions, into something
                    // throwable here without a throws clause.
                    throw Unchecked.of(e);
                }
            }
        };
    }

    /**
     * This differs from contentRequest only in its URL, the added categoryId and the source of
     * contentVer. For example, categoryId 12 with sindex 0 and count 20 sends the strings "12",
     * "0" and "20".
     */
    static RequestBuilder categoryRequest(final long categoryId, final int sindex, final int count) {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                final TextParser params = new TextParser(YMKNetworkAPI.getCategoryUrl());

                YMKNetworkAPI.appendDefaultParams(params);
                params.addParam("lang", Value.getLanguage());
                // contentVer comes from FilmAdapter.scale, not from BeautyCategoryManager.
                params.addParam("contentVer", String.valueOf(FilmAdapter.scale));
                params.addParam("categoryId", String.valueOf(categoryId));
                params.addParam("sindex", String.valueOf(sindex));
                params.addParam("count", String.valueOf(count));
                CountryParamHelper.appendCountry(params, "country");
                return params;
            }
        };
    }

    static ResponseConverter<ListBeautyFilmResponse> categoryParser() {
        return new ResponseConverter<ListBeautyFilmResponse>() {
            @Override
            public ListBeautyFilmResponse convert(String json) {
                return parse(json);
            }

            public ListBeautyFilmResponse parse(final String json) {

                try {
                    // A parse failure propagates as an unchecked throwable. A partial list is
                    // never returned.
                    return new ListBeautyFilmResponse(json);
                } catch (Throwable e) {
                    throw Unchecked.of(e);
                }
            }
        };
    }
}

/*
 * Prepares a product-list fetch. The builder adds the product URL, the common parameters and the
 * country. The converter maps the reply to a ProductResponse with a default-configured Gson owned
 * by this class, rather than the BaseResponse instance the ad requests use.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ProductResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

public final class ProductRequests {
    /**
     * This Gson has default settings only. Replies that need custom type adapters would not be
     * handled by it.
     */
    public static final Gson gson = new GsonBuilder().create();

    static RequestBuilder createProductRequest() {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                // The URL is fetched on each get() call, so the request follows any change in what
                // getProductsUrl returns.
                TextParser textParser = new TextParser(YMKNetworkAPI.getProductsUrl());
                YMKNetworkAPI.appendCommonParams(textParser);
                CountryParamHelper.appendCountry(textParser, "country");
                return textParser;
            }
        };
    }

    static ResponseConverter<ProductResponse> createProductResponseConverter() {
        // The anonymous TypeToken keeps ProductResponse as the target type at runtime.
        return new ResponseConverter.GsonConverter<ProductResponse>(gson, new TypeToken<ProductResponse>() {
        });
    }
}

/*
 * Builds the barcode lookup query for one customer and parses the reply with Gson into a
 * BarcodeResponse. The builder is deferred, so the URL and language are read only when get() runs.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BarcodeResponse;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Collection;

public final class BarcodeRequest {
    public static RequestBuilder createBarcodeRequest(Collection<String> barcodes, String customerId) {
        return () ->
                buildBarcodeRequest(barcodes, customerId);
    }

    private static TextParser buildBarcodeRequest(Collection barcodes, String customerId) {
        final TextParser parser = new TextParser(
                YMKNetworkAPI.getBarcodeUrl()
        );

        // All barcodes go into a single parameter, joined by ParamJoiner.
        parser.addParam("barcodes", ParamJoiner.join(barcodes));

        parser.addParam("lang", Value.getLanguage());
        // platform, product, version and versiontype are fixed for this endpoint, and only
        // barcodes, lang and customerid change from call to call.
        parser.addParam("platform", "all");
        parser.addParam("product", "Barcode");

        parser.addParam("version", "1.0");
        parser.addParam("versiontype", "all");
        parser.addParam("customerid", customerId);

        return parser;
    }

    public static ResponseConverter<BarcodeResponse> createBarcodeConverter() {
        // Parsing uses the shared BaseResponse.GSON instance, so its settings apply to this reply
        // too.
        return new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<BarcodeResponse>(){});
    }
}

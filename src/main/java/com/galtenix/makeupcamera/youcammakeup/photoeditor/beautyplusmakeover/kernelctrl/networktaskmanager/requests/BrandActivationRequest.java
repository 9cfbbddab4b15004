/*
 * Prepares a brand-activation call that carries device identity, and parses the reply into a
 * BrandActivationResponse. request captures its three strings in a lambda, and buildParams runs
 * only when the network layer asks the RequestBuilder for its parameters.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.os.Build;

import com.cyberlink.uma.internal.ThrowableWrapper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandActivationResponse;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.TextValues;

import java.util.Objects;

public final class BrandActivationRequest {

    public static RequestBuilder request(final String sku, final String postript, final String deviceId) {
        return () -> buildParams(sku, postript, deviceId);
    }

    private static TextParser buildParams(final String sku, final String postript, final String deviceId) {
        final TextParser params = new TextParser(YMKNetworkAPI.getBrandActivationUrl());

        params.addParam("brandId", sku);
        // The postript argument is sent under the deviceId key. The deviceId argument is sent
        // under advertisingid, after passing through TextValues.of.
        params.addParam("deviceId", postript);
        params.addParam("advertisingid", TextValues.of(deviceId));
        // Manufacturer and model are read from android.os.Build when the parameters are built.
        params.addParam("vendorName", Build.MANUFACTURER);
        params.addParam("modelName", Build.MODEL);
        params.addParam("decrypt", true);

        return params;
    }

    public static ResponseConverter<BrandActivationResponse> parser() {
        return json -> parseResponse(json);
    }

    private static BrandActivationResponse parseResponse(final String json) {
        try {
            return new BrandActivationResponse(json);
        } catch (Throwable e) {
            // Constructor failures of any kind leave this method as an unchecked throwable
            // produced by ThrowableWrapper.wrap.
            throw Objects.requireNonNull(ThrowableWrapper.wrap(e));
        }
    }
}

/*
 * Posts a payload string tagged with an environment value and parses the reply into a
 * BaseResponse2. Building is deferred through a lambda, and parsing wraps any failure as an
 * unchecked throwable.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableWrapper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Objects;

public final class EnvPayloadRequest {
    public static RequestBuilder request(final String source, final String key) {
        return () -> buildParams(source, key);
    }

    private static TextParser buildParams(final String source, final String key) {

        final TextParser params = new TextParser(YMKNetworkAPI.getEnvPayloadUrl());

        // The source argument goes out as payload, and key goes out as env.
        params.addParam("payload", source);
        params.addParam("env", key);

        return params;
    }

    public static ResponseConverter<BaseResponse2> parser() {
        return json -> parseResponse(json);
    }

    private static BaseResponse2 parseResponse(final String json) {
        try {
            return new BaseResponse2(json);
        } catch (Throwable e) {
            // Any BaseResponse2 constructor failure is rethrown in wrapped form.
            throw Objects.requireNonNull(ThrowableWrapper.wrap(e));
        }
    }
}

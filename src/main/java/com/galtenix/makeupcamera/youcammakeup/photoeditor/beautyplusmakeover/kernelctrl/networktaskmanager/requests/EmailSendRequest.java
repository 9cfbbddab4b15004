/*
 * Asks the server to send an email from one sender to several recipients, and reads the JSON
 * result without a specific model type. The parameters are built lazily, and this request adds
 * neither base nor default parameters.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.pf.common.json.DefaultResult;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Collection;

public final class EmailSendRequest {

    public static RequestBuilder request(String emailFrom, Collection<String> emailTo, String subject, String body) {
        return () -> buildParams(emailFrom, emailTo, subject, body);
    }

    private static TextParser buildParams(String emailFrom, Collection<String> emailTo, String subject, String body) {
        final TextParser params = new TextParser(YMKNetworkAPI.getSendEmailUrl());
        params.addParam("sender", emailFrom);
        // The recipient collection is collapsed into one parameter value by CollectionUtils.format
        // and sent under the key receviers.
        params.addParam("receviers", CollectionUtils.format(emailTo));
        params.addParam("subject", subject);
        params.addParam("text", body);
        return params;
    }

    public static ResponseConverter<Object> parser() {
        // With TypeToken<Object>, Gson yields generic structures such as maps or lists instead of
        // a typed model. DefaultResult.converter unwraps the envelope.
        return new ResponseConverter.JsonConverter<>(DefaultResult.converter, new TypeToken<Object>() {
        });
    }
}

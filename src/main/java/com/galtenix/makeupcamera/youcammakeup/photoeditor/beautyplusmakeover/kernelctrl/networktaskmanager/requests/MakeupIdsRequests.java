/*
 * Prepares a fetch of makeup items by numeric ID. The builder joins the IDs into one parameter and
 * adds language, content version and country, but not the common parameters the ad and product
 * requests use. The converter builds a MakeupItemResponse straight from the raw text instead of
 * using Gson.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.Exceptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Collection;
import java.util.Objects;

final class MakeupIdsRequests {
    static RequestBuilder createMkIdsRequest(final Collection<Long> aCollection) {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                TextParser textParser = new TextParser(YMKNetworkAPI.getMakeupItemsUrl());
                // The collection is read when get() runs, so it must still hold the wanted IDs at
                // that point. All IDs go into a single mkIds value through CollectionUtils.join.
                textParser.add("mkIds", CollectionUtils.join(aCollection));
                textParser.add("lang", Value.getLanguage());
                // The static contentVersion is read at request time, so the server sees whatever
                // value it holds when the request is built.
                textParser.add("contentVer", String.valueOf(TemplateUtils.contentVersion));
                CountryParamHelper.appendCountry(textParser, "country");
                return textParser;
            }
        };
    }

    static ResponseConverter<MakeupItemResponse> createMkResponseConverter() {
        return new ResponseConverter<MakeupItemResponse>() {
            // Any Throwable from the MakeupItemResponse constructor, checked or not, is passed to
            // Exceptions.propagate. The throw statement tells the compiler the method ends there,
            // and requireNonNull keeps the throw from receiving null.
            public MakeupItemResponse parse(String str) {
                try {
                    return new MakeupItemResponse(str);
                } catch (Throwable th) {
                    throw Objects.requireNonNull(Exceptions.propagate(th));
                }
            }

            @Override
            public MakeupItemResponse convert(String str) {
                return parse(str);
            }
        };
    }
}

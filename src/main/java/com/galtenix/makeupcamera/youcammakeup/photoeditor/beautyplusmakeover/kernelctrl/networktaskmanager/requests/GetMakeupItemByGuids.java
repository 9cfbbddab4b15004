/*
 * Fetches makeup items by GUID. createMakeupItemByGuidsRequest returns a builder whose get()
 * assembles the query, and createMakeupItemConverter turns the reply text into a
 * MakeupItemResponse. The alternate flag picks the endpoint URL, makeupCollection picks the
 * version parameter set, and Relation picks the relations value. All of this is read at get()
 * time, so language, country and URLs reflect the state when the request is built.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ExceptionUtils;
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

public final class GetMakeupItemByGuids {
    static RequestBuilder createMakeupItemByGuidsRequest(
            final Collection<String> guids,
            final boolean mainBody,
            final Relation relation,
            boolean alternate,
            boolean makeupCollection)
    {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                final TextParser parser = new TextParser(
                        YMKNetworkAPI.getMakeupItemByGuidsUrl(alternate)
                );

                // makeupCollection true selects VersionType.MAKEUP_COLLECTION; otherwise DEFAULT
                // is used.
                YMKNetworkAPI.addVersionParams(parser, makeupCollection ? Value.VersionType.MAKEUP_COLLECTION : Value.VersionType.DEFAULT);

                parser.addParam("guids", CollectionUtils.join(guids));
                parser.addParam("lang", Value.getLanguage());
                parser.addParam("contentVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
                // Sent as the text "true" or "false".
                parser.addParam("mainBody", String.valueOf(mainBody));
                // relation must be non-null. NONE still sends relations, with an empty value,
                // rather than leaving the parameter out.
                parser.addParam("relations", relation.key);

                CountryParamHelper.addCountry(parser, "country");

                return parser;
            }
        };
    }

    static ResponseConverter<MakeupItemResponse> createMakeupItemConverter() {
        return new ResponseConverter<MakeupItemResponse>() {
            @Override
            public MakeupItemResponse convert(String s) {
                try {
                    return new MakeupItemResponse(s);
                } catch (Throwable t) {
                    // Any failure while parsing, checked or unchecked, leaves this method as an
                    // unchecked exception.
                    throw Objects.requireNonNull(ExceptionUtils.toUnchecked(t));
                }
            }
        };
    }

    public static enum Relation {
        /**
         * key is the value sent as the relations parameter.
         */
        SHOP_THE_LOOK("shopTheLook"),
        NONE("");

        public final String key;

        private Relation(final String key) {
            this.key = key;
        }
    }
}

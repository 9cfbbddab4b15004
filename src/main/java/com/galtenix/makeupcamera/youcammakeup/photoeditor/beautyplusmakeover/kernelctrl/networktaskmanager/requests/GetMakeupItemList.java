/*
 * Builds the paged "Look" item list request for one category and parses the reply into a
 * MakeupItemResponse. The builder reads the URL, default params and country only when get() runs.
 * The converter rethrows constructor failures as unchecked exceptions.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ExceptionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Objects;

public class GetMakeupItemList {
    public static enum Order {
        TOP("TOP"),
        NEW("NEW");

        /**
         * The text sent as the order parameter. For both constants it matches the constant's own
         * name.
         */
        final String name;

        private Order(String name) {
            this.name = name;
        }
    }

    static RequestBuilder createMakeupItemListRequest(final long categoryId, final int startIndex, final int count, final Order order) {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                final TextParser parser = new TextParser(
                        YMKNetworkAPI.getMakeupItemListUrl()
                );

                YMKNetworkAPI.addDefaultParams(parser);

                parser.addParam("makeupVer", String.valueOf(TemplateUtils.MAKEUP_VERSION));
                parser.addParam("categoryId", String.valueOf(categoryId));
                // startIndex and count are sent as decimal text, so startIndex 20 and count 10
                // give sindex "20" and count "10". No range check is made here.
                parser.addParam("sindex", String.valueOf(startIndex));
                parser.addParam("count", String.valueOf(count));
                // order must be non-null, or get() throws NullPointerException.
                parser.addParam("order", order.name);

                CountryParamHelper.addCountry(parser, "country");
                // type is always "Look" for this list.
                parser.addParam("type","Look");

                return parser;
            }
        };
    }

    static ResponseConverter<MakeupItemResponse> createMakeupItemListConverter() {
        return new ResponseConverter<MakeupItemResponse>() {
            @Override
            public MakeupItemResponse convert(String s) {
                try {
                    return new MakeupItemResponse(s);
                } catch (Throwable t) {
                    throw Objects.requireNonNull(ExceptionUtils.toUnchecked(t));
                }
            }
        };
    }
}

/*
 * Holds two request/converter pairs keyed by string IDs. One asks the link-ID endpoint with ids
 * and lang and yields a LinkIdsResponse. The other asks the replaced EC link endpoint with ids
 * alone and yields a GetReplacedECLinkResponse. Both converters build their response straight from
 * the text and rethrow construction failures through Exceptions.propagate.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.Exceptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetReplacedECLinkResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.LinkIdsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Collection;
import java.util.Objects;

public final class ReplacedLinkRequests {
    static RequestBuilder createReplacedLinkIdsRequest(final Collection<String> aCollection) {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                TextParser textParser = new TextParser(YMKNetworkAPI.getLinkIdsUrl());
                // The IDs are joined into one ids value when get() runs, so the captured
                // collection must still hold them then.
                textParser.add("ids", CollectionUtils.join(aCollection));
                textParser.add("lang", Value.getLanguage());
                return textParser;
            }
        };
    }

    static ResponseConverter<LinkIdsResponse> createIdsResponseConverter() {
        return new ResponseConverter<LinkIdsResponse>() {
            // Any failure while parsing the reply escapes as the exception produced by
            // Exceptions.propagate, not as a null result.
            public LinkIdsResponse parse(String str) {
                try {
                    return new LinkIdsResponse(str);
                } catch (Throwable th) {
                    throw Objects.requireNonNull(Exceptions.propagate(th));
                }
            }

            @Override
            public LinkIdsResponse convert(String str) {
                return parse(str);
            }
        };
    }

    static RequestBuilder createReplacedLinkRequest(final Collection<String> aCollection) {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                TextParser textParser = new TextParser(YMKNetworkAPI.getReplacedEcLinkUrl());
                // Unlike the link-ID request, this one adds no lang parameter.
                textParser.add("ids", CollectionUtils.join(aCollection));
                return textParser;
            }
        };
    }

    static ResponseConverter<GetReplacedECLinkResponse> createReplacedLinkResponseConverter() {
        return new ResponseConverter<GetReplacedECLinkResponse>() {
            public GetReplacedECLinkResponse parse(String str) {
                try {
                    // The reply text is passed unchanged to the response constructor, which does
                    // all the parsing.
                    return new GetReplacedECLinkResponse(str);
                } catch (Throwable th) {
                    throw Objects.requireNonNull(Exceptions.propagate(th));
                }
            }

            @Override
            public GetReplacedECLinkResponse convert(String str) {
                return parse(str);
            }
        };
    }
}

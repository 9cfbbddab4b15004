/*
 * Fetches subscription ids through the network-cache task builder. The private provider builds the
 * subscription-ids URL with only the common parameters. The private parser decodes the reply with
 * Model.parse and rejects any reply whose status is not "OK". requestSubscriptionIds() is the only
 * public entry and joins the two in NetworkCacheRequests.createTask.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetSubscriptionIdsResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.perfectcorp.model.Model;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.TextParser;

public class SubscriptionIdsRequests
{
    /**
     * No parameters are added beyond YMKNetworkAPI's common ones, so the request varies only with
     * those values.
     */
    private static RequestProvider requestProvider()
    {
        return new RequestProvider()
        {
            @Override
            public TextParser get()
            {
                TextParser textParser = new TextParser(YMKNetworkAPI.getSubscriptionIdsUrl());
                YMKNetworkAPI.addCommonParameters(textParser);
                return textParser;
            }
        };
    }

    private static ResponseConverter<GetSubscriptionIdsResponse> parser()
    {
        return new ResponseConverter<GetSubscriptionIdsResponse>()
        {
            @Override
            public GetSubscriptionIdsResponse convert(String response)
            {
                return parseResponse(response);
            }

            // The status check ignores case, so "ok" also passes. A null status fails, because
            // equalsIgnoreCase(null) returns false.
            public GetSubscriptionIdsResponse parseResponse(String response)
            {
                try
                {
                    GetSubscriptionIdsResponse getSubscriptionIdsResponse = Model.parse(GetSubscriptionIdsResponse.class, response);
                    if (!"OK".equalsIgnoreCase(getSubscriptionIdsResponse.status))
                    {
                        // The Throwable thrown here is caught by the catch below, so a non-OK
                        // status and a parse error both reach the caller through
                        // ExceptionUtils.wrap.
                        throw new Throwable("The status is not OK.");
                    }

                    return getSubscriptionIdsResponse;
                }
                catch (Throwable t)
                {
                    throw ExceptionUtils.wrap(t);
                }
            }
        };
    }

    /**
     * This returns an unstarted builder from NetworkCacheRequests.createTask; the caller decides
     * how to run it.
     */
    public static RequestTask.Builder<GetSubscriptionIdsResponse> requestSubscriptionIds()
    {
        return NetworkCacheRequests.createTask(requestProvider(), parser());
    }
}

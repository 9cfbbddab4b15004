/*
 * Requests templates by a list of ids. The provider joins the ids into a single "ids" parameter on
 * each get call, and templateParser hands the body to TemplateResponses.parse.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateResponses;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.UrlBuilder;

import java.util.Collection;

public final class IdsRequests
{

    static RequestProvider idsRequestProvider( final Collection< String > ids )
    {
        // Building is deferred to each get call, so the collection is read at request time.
        return () -> buildIdsParams(ids);
    }

    private static UrlBuilder buildIdsParams(Collection ids) {
        final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getIdsUrl() );
        // CollectionUtils.join turns the whole collection into the one value sent under "ids".
        params.appendParam( "ids", CollectionUtils.join( ids ) );
        return params;
    }

    static ResponseConverter< com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateResponses.TemplateItem > templateParser()
    {
        // The method reference works because parse fits the converter's single conversion method.
        return TemplateResponses::parse;
    }
}

/*
 * Supplies the two pieces of a brand-settings call: a provider that builds a URL from the brand
 * ids and the current language and logs it, and a converter that turns the response body into a
 * ConsultationModeResponse. The two are separate factories, and the caller pairs them.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ConsultationModeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.UrlBuilder;

import java.util.Objects;

final class BrandSettingsRequests
{
    /**
     * brandIds is sent exactly as given, so any joining of several ids must already be done by the
     * caller.
     */
    static RequestProvider brandSettingsRequest(final String brandIds)
    {
        return new RequestProvider()
        {
            @Override
            public UrlBuilder get()
            {
                // Built anew on each get call, so the language is read at request time.
                UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getBrandSettingsUrl() );
                params.appendParam( "brandIds", brandIds );
                params.appendParam( "lang", Value.getLanguage() );
                // buildUrl is called here only for the log line; the builder itself is still
                // returned for the request.
                ConsultationModeUnit.log("GetBrandSettings", "get brand setting url=" + params.buildUrl());
                return params;
            }
        };
    }

    static ResponseConverter< ConsultationModeResponse > responseParser()
    {
        return new ResponseConverter< ConsultationModeResponse >()
        {
            @Override
            public ConsultationModeResponse convert( String input )
            {
                try
                {
                    // The response constructor does the parsing; any Throwable it raises goes to
                    // the catch below.
                    return new ConsultationModeResponse( input );
                }
                catch ( Throwable eThrowable )
                {
                    // Every failure, checked or not, goes through ThrowableHelper.toUnchecked and
                    // the result is thrown; requireNonNull throws NullPointerException if that
                    // helper returns null.
                    throw Objects.requireNonNull( ThrowableHelper.toUnchecked( eThrowable ) );
                }
            }
        };
    }
}

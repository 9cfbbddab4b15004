/*
 * Supplies a names lookup: the provider joins the names into one "names" parameter and adds the
 * language, and the converter builds a NamesResponse from the body. The URL is assembled only when
 * get is called, so both the collection contents and the language are taken at request time.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.NamesResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.UrlBuilder;

import java.util.Collection;
import java.util.Objects;

public final class NamesRequests
{
    public static RequestProvider namesRequest( final Collection<String> names)
    {
        return new RequestProvider()
        {
            @Override
            public UrlBuilder get()
            {
                final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getNamesUrl() );

                // Every name travels in a single parameter value produced by CollectionUtils.join,
                // not as repeated keys.
                params.appendParam( "names", CollectionUtils.join( names ) );
                // The language is read per call, so a language change between creation and request
                // is reflected.
                params.appendParam( "lang", Value.getLanguage() );

                return params;
            }
        };
    }

    static ResponseConverter< NamesResponse > responseParser()
    {
        return new ResponseConverter< NamesResponse >()
        {
            @Override
            public NamesResponse convert( String input )
            {
                try
                {
                    // The response constructor does the parsing; failures go to the catch below.
                    return new NamesResponse( input );
                }
                catch ( Throwable eThrowable )
                {
                    // The Throwable, checked or not, is converted by ThrowableHelper.toUnchecked
                    // and thrown; requireNonNull throws NullPointerException if that helper
                    // returns null.
                    throw Objects.requireNonNull( ThrowableHelper.toUnchecked( eThrowable ) );
                }
            }
        };
    }
}

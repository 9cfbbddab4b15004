/*
 * Builds a customer lookup URL and a converter that yields SkuSeriesResponse. The ids are joined
 * by the local joinIds helper rather than CollectionUtils.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSeriesResponse;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.UrlBuilder;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

public final class CustomerRequests
{
    public static RequestProvider customerRequest( final Collection<String> customerIds)
    {
        return new RequestProvider()
        {
            @Override
            public UrlBuilder get()
            {
                final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getCustomerUrl() );
                // Joining happens on each get call, so the collection's contents at request time
                // are sent.
                params.appendParam( "customerIds", joinIds( customerIds ) );
                return params;
            }
        };
    }

    static ResponseConverter< SkuSeriesResponse > responseParser()
    {
        return new ResponseConverter< SkuSeriesResponse >()
        {
            @Override
            public SkuSeriesResponse convert( String input )
            {
                try
                {
                    // Parsing happens in the response constructor; any failure goes to the catch
                    // below.
                    return new SkuSeriesResponse( input );
                }
                catch ( Throwable eThrowable )
                {
                    // The Throwable is turned unchecked by ThrowableHelper.toUnchecked and thrown;
                    // requireNonNull throws NullPointerException if that helper returns null.
                    throw Objects.requireNonNull( ThrowableHelper.toUnchecked( eThrowable ) );
                }
            }
        };
    }

    /**
     * Joins ids with commas in iteration order, without spaces: ["a","b","c"] gives "a,b,c", an
     * empty collection gives "", and a null collection throws NullPointerException at size().
     */
    private static String joinIds( final Collection< String > ids )
    {
        // Needed because calling it.next() on an empty iterator would throw
        // NoSuchElementException.
        if ( ids.size() <= 0 )
        {
            return "";
        }

        final Iterator< String > it = ids.iterator();

        StringBuilder builder = new StringBuilder();
        // The first id is written without a separator, so the result never starts with a comma.
        builder.append( it.next() );

        while ( it.hasNext() )
        {
            builder.append( "," );
            builder.append( it.next() );
        }

        return builder.toString();
    }
}

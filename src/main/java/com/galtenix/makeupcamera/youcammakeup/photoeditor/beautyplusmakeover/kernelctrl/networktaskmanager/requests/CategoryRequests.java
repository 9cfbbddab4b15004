/*
 * Two categoryRequest overloads build category URLs, and both pair with one converter that yields
 * GetCategoryResponse. The package-private overload takes numeric ids and joins them into a single
 * categoryIds value. The public overload takes one id string plus a refresh flag. The public
 * parser method exposes the package-private responseParser, so callers outside the package can use
 * the same conversion.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.GetCategoryResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.UrlBuilder;

import java.util.Collection;
import java.util.Objects;

public final class CategoryRequests
{
    /**
     * The collection is joined inside get, not here, so changes made to it after creation show up
     * in the URL.
     */
    static RequestProvider categoryRequest( final Collection<Long> categoryIds)
    {
        return new RequestProvider()
        {
            @Override
            public UrlBuilder get()
            {
                final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getCategoryUrl() );
                // The language is read on each get call, so it is the one current when the request
                // runs.
                final String lang = Value.getLanguage();
                params.appendParam( "categoryIds", CollectionUtils.join( categoryIds ) );
                params.appendParam( "lang", lang );
                return params;
            }
        };
    }

    static ResponseConverter< GetCategoryResponse > responseParser()
    {
        return new ResponseConverter< GetCategoryResponse >()
        {
            @Override
            public GetCategoryResponse convert( String input )
            {
                try
                {
                    // The response constructor parses the body; failures go to the catch below.
                    return new GetCategoryResponse( input );
                }
                catch ( Throwable eThrowable )
                {
                    // Any Throwable is made unchecked via ThrowableHelper.toUnchecked and thrown;
                    // requireNonNull throws NullPointerException if that helper returns null.
                    throw Objects.requireNonNull( ThrowableHelper.toUnchecked( eThrowable ) );
                }
            }
        };
    }

    /**
     * One category by id; refresh asks the service to skip its own cache.
     */
    public static RequestProvider categoryRequest( final String categoryId, final boolean refresh )
    {
        return new RequestProvider()
        {
            @Override
            public UrlBuilder get()
            {
                final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getCategoryUrl() );
                // The single id goes into the same categoryIds key the list overload fills with
                // its joined string.
                params.appendParam( "categoryIds", categoryId );
                params.appendParam( "lang", Value.getLanguage() );
                // The boolean is passed straight to appendParam, with no string conversion here.
                params.appendParam( "refresh", refresh );
                return params;
            }
        };
    }

    /**
     * Delegates to responseParser, so each call returns a new converter with the same parsing.
     */
    public static ResponseConverter< GetCategoryResponse > parser()
    {
        return responseParser();
    }
}

/*
 * Builds the product-info request from fixed product descriptors plus the current language and
 * country. A converter turns the reply into a ProductInfoResponse. A new provider and a new
 * converter are created on each factory call, and the URL is assembled on each get.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ProductInfoResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.UrlBuilder;

import java.util.Objects;

public class ProductInfoRequests {
    static RequestProvider productInfoRequest()
    {
        return new RequestProvider()
        {
            @Override
            public UrlBuilder get()
            {
                final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getProductInfoUrl() );
                // The product, version, versiontype and platform values are fixed literals, the
                // same on every request; only lang and country can vary between calls.
                params.appendParam( "product", "Makeup Camera Pro " );
                params.appendParam( "version", "1.0" );
                params.appendParam( "versiontype", "for Android" );
                params.appendParam( "platform", "Android" );
                params.appendParam( "lang", Value.getLanguage() );
                // The country parameter is added last, under the key "country".
                CountryParamHelper.appendCountry(params, "country");
                return params;
            }
        };
    }

    static ResponseConverter< ProductInfoResponse> responseParser()
    {
        return new ResponseConverter< ProductInfoResponse>()
        {
            @Override
            public ProductInfoResponse convert( String input )
            {
                try
                {
                    // The response constructor parses the body; any Throwable goes to the catch
                    // below.
                    return new ProductInfoResponse( input );
                }
                catch ( Throwable eThrowable )
                {
                    // Failures are made unchecked through ThrowableHelper.toUnchecked and thrown;
                    // requireNonNull throws NullPointerException if that helper returns null.
                    throw Objects.requireNonNull( ThrowableHelper.toUnchecked( eThrowable ) );
                }
            }
        };
    }

}

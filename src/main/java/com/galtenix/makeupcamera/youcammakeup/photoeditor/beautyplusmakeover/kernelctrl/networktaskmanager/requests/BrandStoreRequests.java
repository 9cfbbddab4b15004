/*
 * Builds the brand-store lookup URL from a brand id and a store id, and a converter that maps the
 * JSON body to StoreSettingResponse using the shared BaseResponse.GSON. The provider lambda defers
 * URL building until each get call.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.StoreSettingResponse;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.UrlBuilder;

public final class BrandStoreRequests
{
    public static RequestProvider brandStoreRequest( final String brandId, final String storeId )
    {
        // The ids are captured now, but the URL is assembled only when the provider is asked for
        // it.
        return () -> buildBrandStoreParams(brandId, storeId);
    }

    private static UrlBuilder buildBrandStoreParams( final String brandId, final String storeId )
    {
        final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getBrandStoreUrl() );
        // Both ids are appended without the emptiness checks BannerRequests applies to its
        // optional ids.
        params.appendParam( "brandId", brandId );
        params.appendParam( "storeId", storeId );
        return params;
    }

    public static ResponseConverter< StoreSettingResponse > responseParser()
    {
        // The anonymous TypeToken subclass keeps the generic type for Gson; a new converter is
        // created on each call.
        return new ResponseConverter.JsonConverter< StoreSettingResponse >( BaseResponse.GSON, new TypeToken< StoreSettingResponse >(){} );
    }

}

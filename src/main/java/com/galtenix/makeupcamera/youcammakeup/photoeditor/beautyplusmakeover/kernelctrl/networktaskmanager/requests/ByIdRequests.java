/*
 * Looks up a single record by id. The provider builds, on every get call, a URL carrying the base
 * parameters, the language, the id and the country. The converter maps the JSON reply to
 * ListBrandResponse through JsonHelper.GSON.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListBrandResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.json.JsonHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.UrlBuilder;

public final class ByIdRequests
{
    public static RequestProvider byIdRequestProvider( final String id )
    {
        return () -> {
            final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getByIdUrl() );
            // Uses appendBaseParams, not the appendCommonParams called by the banner and
            // modified-since builders.
            YMKNetworkAPI.appendBaseParams( params );
            params.appendParam( "lang", Value.getLanguage() );
            // The id is added as given, with no check for null or empty.
            params.appendParam( "id", id );
            // The country parameter follows the id, under the key "country".
            CountryParamHelper.appendCountry(params, "country");

            return params;
        };
    }

    public static ResponseConverter< ListBrandResponse > responseParser()
    {
        // The anonymous TypeToken subclass keeps ListBrandResponse visible to Gson at runtime.
        return new ResponseConverter.JsonConverter< ListBrandResponse >( JsonHelper.GSON, new TypeToken< ListBrandResponse >(){} );
    }
}

/*
 * Builds the banner-fetch query and pairs it with a Gson converter for ListItemResponse in a
 * cached request builder. cachedBannerRequest wraps a RequestProvider whose lambda defers
 * buildBannerParams until the provider is invoked, so each call rebuilds the whole query. The
 * static fields sequenceNumber and lastBannerTime are shared by every call but change only for
 * GENERIC_LAUNCHER_BANNER. Each such build takes the next sequence number, and the counter first
 * drops back to zero when a full day has passed since the previous launcher build.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.cyberlink.uma.UMAUniqueID;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.AppContext;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.RequestTask;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.Log;
import com.pf.common.utility.UrlBuilder;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class BannerRequests
{
    /**
     * Shared Gson instance used by responseParser to decode banner bodies.
     */
    public static final com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();

    /**
     * Launcher banner counter; getAndIncrement hands out the value before incrementing, so the
     * first request sends 0, the next 1, and so on.
     */
    public static AtomicInteger sequenceNumber = new AtomicInteger( 0 );

    /**
     * Wall-clock millis of the last launcher-banner build; 0 means none has happened yet, and the
     * reset check skips that case.
     */
    private static long lastBannerTime;
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long oneDayMillis = TimeUnit.DAYS.toMillis( 1 );

    static ResponseConverter< ListItemResponse > responseParser()
    {
        // The anonymous TypeToken subclass keeps the generic type at runtime so Gson knows to
        // build a ListItemResponse.
        return new ResponseConverter.JsonConverter< ListItemResponse >(gson, new TypeToken< ListItemResponse >(){} );
    }

    public static RequestTask.Builder< ListItemResponse > cachedBannerRequest( final BannerUtils.BannerAdUnitType unitType) {

        // Empty item and brand ids make buildBannerParams skip both optional parameters.
        return NetworkCacheRequests.create( bannerRequestProvider( unitType, "", ""), responseParser() );
    }

    static RequestProvider bannerRequestProvider( final BannerUtils.BannerAdUnitType unitType, final String adUnitItemId, final String brandId )
    {
        // The lambda runs at request time, not creation time, so the sequence number and
        // timestamps reflect when the request is actually built.
        return () -> buildBannerParams(unitType, adUnitItemId, brandId);
    }

    private static UrlBuilder buildBannerParams( final BannerUtils.BannerAdUnitType unitType, final String adUnitItemId, final String brandId )
    {
        final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getBannerUrl() );
        YMKNetworkAPI.appendCommonParams( params );
        // Adds one adUnitIDs entry per id, repeating the key rather than joining the ids.
        for( String adUnitId : unitType.getAdUnitIds() )
            params.appendParam( "adUnitIDs", adUnitId );
        // TextUtils.isEmpty is true for both null and "", so either value leaves the parameter
        // out.
        if ( !TextUtils.isEmpty( adUnitItemId ) )
            params.appendParam( "adUnitItemID", adUnitItemId );
        if ( !TextUtils.isEmpty( brandId ) )
            params.appendParam( "brandId", brandId );
        params.appendParam( "contentVer", "7.0" );
        params.appendParam( "appVersion", Value.getAppVersion());

        if( unitType == BannerUtils.BannerAdUnitType.GENERIC_LAUNCHER_BANNER )
        {
            // restart the launcher banner sequence once a day has passed since the last request
            if(lastBannerTime != 0 && ((System.currentTimeMillis() - lastBannerTime) >= oneDayMillis)){
                // Example: last build at 10:00 on day one, this build at 10:00 on day two; the
                // difference equals oneDayMillis, and because the test is >=, the counter resets
                // and this request sends 0.
                sequenceNumber.set( 0 );
            }
            Integer curSequenceNumber = sequenceNumber.getAndIncrement();
            Log.debug("GetBanner", "GENERIC_LAUNCHER_BANNER, sequenceNumber:" + curSequenceNumber);
            params.appendParam( "sequence", curSequenceNumber );
            // Updated after every launcher build, so the gap is measured between consecutive
            // builds; builds less than a day apart keep the counter climbing indefinitely.
            lastBannerTime = System.currentTimeMillis();
        }

        // add uma id
        params.appendParam( "umaId", UMAUniqueID.getId( AppContext.getContext() ) );

        // The country parameter is added last, under the key "country".
        CountryParamHelper.appendCountry(params, "country");
        return params;
    }


}

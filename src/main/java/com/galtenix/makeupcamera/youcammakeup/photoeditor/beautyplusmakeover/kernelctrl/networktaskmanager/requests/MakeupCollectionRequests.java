/*
 * Provides two request/parser pairs for the makeup collection URL. request() and parser() form the
 * listing query: a TextParser with the MAKEUP_COLLECTION version parameters, language, content
 * version "4.0" and country, decoded by Gson into a ListGuidResponse.
 * makeupCollectionRequestProvider() and responseParser() fetch given GUIDs. They build a
 * UrlBuilder with the same base fields plus an optional brand id, type "MakeupCollection" and the
 * joined GUIDs, and decode the reply into a ListStoreItemResponse through a JsonConverter. Each
 * lambda rebuilds its parameters every time the provider is asked.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListGuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListStoreItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;
import com.pf.common.utility.UrlBuilder;

import java.util.Collection;

public final class MakeupCollectionRequests {
	public static RequestProvider request() {
		return () -> buildParams();
	}

	private static TextParser buildParams() {
		final TextParser textParser = new TextParser(YMKNetworkAPI.getMakeupCollectionUrl());

		// The version parameters are chosen by the MAKEUP_COLLECTION version type, and both
		// builders use that same type.
		YMKNetworkAPI.addVersionParameters(textParser, Value.VersionType.MAKEUP_COLLECTION);
		textParser.put("lang", Value.getLanguage());
		textParser.put("contentver", "4.0");
		CountryParamHelper.addCountry(textParser, "country");

		return textParser;
	}

	/**
	 * The empty anonymous TypeToken subclass keeps the generic type so BaseResponse.GSON can
	 * decode into ListGuidResponse.
	 */
	public static ResponseConverter<ListGuidResponse> parser() {
		return new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<ListGuidResponse>() {
		});
	}

    public static RequestProvider makeupCollectionRequestProvider( final Collection<String> guids)
    {
        // The lambda holds the caller's collection itself, not a copy, so changes made to it
        // before the provider runs show up in the "guids" parameter.
        return () -> buildMakeupCollectionParams(guids);
    }

    private static UrlBuilder buildMakeupCollectionParams( final Collection guids)
    {
        final UrlBuilder params = new UrlBuilder( YMKNetworkAPI.getMakeupCollectionUrl() );
        YMKNetworkAPI.appendVersionParams( params, Value.VersionType.MAKEUP_COLLECTION);
        params.appendParam( "lang", Value.getLanguage() );
        // The brand id is added only while quick-launch settings are enabled, and its value comes
        // from ConsultationModeUnit, not from the quick-launch settings.
        if(QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            params.appendParam("brandId", ConsultationModeUnit.getBrandId());
        }

        params.appendParam( "contentver", "4.0" );
        params.appendParam( "type", "MakeupCollection" );
        params.appendParam( "guids", CollectionUtils.join( guids ) );

        CountryParamHelper.appendCountry(params, "country");
        return params;
    }

    /**
     * This converter uses JsonConverter, unlike parser(), which uses GsonConverter; both use
     * BaseResponse.GSON and an anonymous TypeToken.
     */
    public static ResponseConverter< ListStoreItemResponse > responseParser()
    {
        return new ResponseConverter.JsonConverter< ListStoreItemResponse >( BaseResponse.GSON, new TypeToken< ListStoreItemResponse >(){} );
    }
}

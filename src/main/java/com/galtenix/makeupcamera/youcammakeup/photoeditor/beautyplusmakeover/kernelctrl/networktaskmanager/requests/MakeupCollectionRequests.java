package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListGuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

public final class MakeupCollectionRequests {
	public static RequestProvider request() {
		return () -> buildParams();
	}

	private static TextParser buildParams() {
		final TextParser textParser = new TextParser(YMKNetworkAPI.getMakeupCollectionUrl());

		// Version parameters for MAKEUP_COLLECTION are used here in place of the common
		// parameters.
		YMKNetworkAPI.addVersionParameters(textParser, Value.VersionType.MAKEUP_COLLECTION);
		textParser.put("lang", Value.getLanguage());
		// contentver goes out as the literal string "4.0", independent of
		// TemplateUtils.contentVersion.
		textParser.put("contentver", "4.0");
		CountryParamHelper.addCountry(textParser, "country");

		return textParser;
	}

	public static ResponseConverter<ListGuidResponse> parser() {
		// The anonymous TypeToken keeps the ListGuidResponse type available to Gson.
		return new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<ListGuidResponse>() {
		});
	}
}

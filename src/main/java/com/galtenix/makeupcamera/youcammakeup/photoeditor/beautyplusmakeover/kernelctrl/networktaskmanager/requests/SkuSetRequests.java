/*
 * Builds the SKU-set query and decodes its reply with Gson into a SkuSetResponse. The lambda
 * defers buildParams() until the provider is asked, so each request gets new common parameters and
 * the current country.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

public final class SkuSetRequests {
	public static RequestProvider request() {
		return () -> buildParams();
	}

	private static TextParser buildParams() {
		final TextParser textParser = new TextParser(YMKNetworkAPI.getSkuSetUrl());
		YMKNetworkAPI.addCommonParameters(textParser);
		// The content version goes in as the float 2.0 rather than as a string; this differs from
		// the "4.0" string used by the makeup collection requests.
		textParser.put("contentver", 2.0f);
		// A one-element list holding "SkuSet" is passed through CollectionUtils.join, so only that
		// type is requested.
		textParser.put("type", CollectionUtils.join(Lists.newArrayList("SkuSet")));
		CountryParamHelper.addCountry(textParser, "country");
		return textParser;
	}

	/**
	 * The empty anonymous TypeToken subclass keeps the generic type so BaseResponse.GSON can
	 * decode into SkuSetResponse.
	 */
	public static ResponseConverter<SkuSetResponse> parser() {
		return new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<SkuSetResponse>() {
		});
	}
}

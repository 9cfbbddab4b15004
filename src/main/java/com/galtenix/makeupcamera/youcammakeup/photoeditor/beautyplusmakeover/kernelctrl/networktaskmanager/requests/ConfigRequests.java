/*
 * Builds the query for the config endpoint and turns its raw reply into a FilmResponse. The
 * provider from request() starts from the config URL and adds the basic parameters and the
 * language. It then adds a JSON array of type/version pairs under "ymkVer", the quick-launch brand
 * id, and the country. The converter from parser() constructs FilmResponse from the response text.
 * Both pass any Throwable through ThrowableHelper.unchecked and throw the result, so neither get()
 * nor convert() declares a checked exception.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.FilmResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.BeautyCategoryManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.FilmAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.MoreMakeupActivity;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConfigRequests {
	/**
	 * Each get() call builds a new TextParser, so the version fields are read again every time the
	 * request is built, not once when the provider is created.
	 */
	static RequestProvider request() {
		return new RequestProvider() {
			@Override
			public TextParser get() {
				TextParser textParser = new TextParser(YMKNetworkAPI.getConfigUrl());
				YMKNetworkAPI.addBasicParameters(textParser);
				textParser.put("lang", Value.getLanguage());

				// Each entry is an object with a "type" name and a "ver" number, for example
				// {"type":"skuFormat","ver":4.0}; "mk" and "sku" both report
				// TemplateUtils.contentVersion.
				final JSONArray jsonArray = new JSONArray();
				try {
					jsonArray.put(buildTypeVersion("categoryList", BeautyCategoryManager.defaultScale));
					jsonArray.put(buildTypeVersion("film", FilmAdapter.scale));
					jsonArray.put(buildTypeVersion("mkCategoryList", MoreMakeupActivity.categoryContentVersion));
					jsonArray.put(buildTypeVersion("mk", TemplateUtils.contentVersion));
					jsonArray.put(buildTypeVersion("sku", TemplateUtils.contentVersion));
					jsonArray.put(buildTypeVersion("skuFormat", 4.0f));
					// The whole array goes out as its JSON text in a single "ymkVer" parameter,
					// not as one parameter per entry.
					textParser.put("ymkVer", jsonArray.toString());
					textParser.put("brandId", QuickLaunchPreferenceHelper.QuickLaunchSettings.getBrandId());
				} catch (Throwable e) {
					// This catches a JSONException from buildTypeVersion and anything thrown while
					// reading the brand id; requireNonNull makes sure a non-null value reaches the
					// throw.
					throw Objects.requireNonNull(ThrowableHelper.unchecked(e));
				}

				// The country is added after the try block, so a failure while adding it is not
				// rethrown through ThrowableHelper.
				CountryParamHelper.addCountry(textParser, "country");
				return textParser;
			}

			// The object is new, so accumulate sets each key once and each entry holds exactly two
			// keys.
			private JSONObject buildTypeVersion(String type, float version) throws JSONException {
				JSONObject json = new JSONObject();
				json.accumulate("type", type);
				json.accumulate("ver", version);
				return json;
			}
		};
	}

	static ResponseConverter<FilmResponse> parser() {
		return new ResponseConverter<FilmResponse>() {
			@Override
			public FilmResponse convert(String response) {
				return parseResponse(response);
			}

			// Every failure in the FilmResponse constructor goes through the same unchecked
			// rethrow as in get().
			public FilmResponse parseResponse(String response) {
				try {
					return new FilmResponse(response);
				} catch (Throwable e) {
					throw Objects.requireNonNull(ThrowableHelper.unchecked(e));
				}
			}
		};
	}
}

/*
 * Builds the makeup item tree query for one brand and category and parses its reply into a
 * MakeupItemTreeResponse. get() adds the basic parameters, the language, both global content
 * versions, the category id and the brand id. It adds edit/live flags only for the Edit and Live
 * display types, and finally the country. The converter passes construction failures through
 * ThrowableHelper.unchecked and throws the result.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.MakeupItemTreeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.MakeupItemTreeManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.MoreMakeupActivity;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Objects;

final class MakeupItemTreeRequests {
	/**
	 * Everything is captured at creation, but the content versions are read only when get() runs,
	 * so the latest global values are sent.
	 */
	static RequestProvider request(final String brandId, final long categoryId, final MakeupItemTreeManager.DisplayMakeupType makeupType) {
		return new RequestProvider() {
			@Override
			public TextParser get() {
				final TextParser textParser = new TextParser(YMKNetworkAPI.getMakeupItemTreeUrl());
				YMKNetworkAPI.addBasicParameters(textParser);
				textParser.put("lang", Value.getLanguage());
				// Both versions are sent as String.valueOf text of the current global values, the
				// same values ConfigRequests reports under "mk" and "mkCategoryList".
				textParser.put("contentVer", String.valueOf(TemplateUtils.contentVersion));
				textParser.put("categoryContentVer", String.valueOf(MoreMakeupActivity.categoryContentVersion));
				textParser.put("categoryId", String.valueOf(categoryId));
				textParser.put("brandId", brandId);

				// Exactly one flag is true when either is sent: Edit sends editMode=true and
				// liveMode=false, and Live sends the opposite. Any other display type sends
				// neither flag.
				if (makeupType == MakeupItemTreeManager.DisplayMakeupType.Edit || makeupType == MakeupItemTreeManager.DisplayMakeupType.Live) {
					textParser.put("editMode", String.valueOf(makeupType == MakeupItemTreeManager.DisplayMakeupType.Edit));
					textParser.put("liveMode", String.valueOf(makeupType == MakeupItemTreeManager.DisplayMakeupType.Live));
				}

				CountryParamHelper.addCountry(textParser, "country");

				return textParser;
			}
		};
	}

	static ResponseConverter<MakeupItemTreeResponse> parser() {
		return new ResponseConverter<MakeupItemTreeResponse>() {
			@Override
			public MakeupItemTreeResponse convert(String response) {
				return parseResponse(response);
			}

			// Any Throwable from the MakeupItemTreeResponse constructor goes through
			// ThrowableHelper.unchecked and the result is thrown.
			public MakeupItemTreeResponse parseResponse(String response) {
				try {
					return new MakeupItemTreeResponse(response);
				} catch (Throwable e) {
					throw Objects.requireNonNull(ThrowableHelper.unchecked(e));
				}
			}
		};
	}
}

/*
 * Builds the init request against a caller-given domain and parses its reply into an
 * InitDomainResponse. get() adds the basic parameters and then device, locale, screen, app and UMA
 * identity values. It then adds a "status" that says whether these parameters match the last init
 * request, and an optional country code. The last request string is shared state in
 * QuickLaunchPreferenceHelper, and every get() call reads it and then overwrites it.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.text.TextUtils;

import com.cyberlink.uma.UMAUniqueID;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Key;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.InitDomainResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.TextParser;

final class InitRequests {
	/**
	 * The path is appended to the domain as given, so a domain d yields the URL d +
	 * "/service/V2/init"; a trailing slash on d would give a double slash.
	 */
	static RequestProvider requestInit(final String domain) {
		return new RequestProvider() {
			@Override
			public TextParser get() {
				final TextParser textParser = new TextParser(domain + "/service/V2/init");
				YMKNetworkAPI.addBasicParameters(textParser);
				textParser.put("phoneid", Value.getPhoneId());
				textParser.put("timezone", Value.getTimeZone());
				textParser.put("sr", Value.getScreenRatio(Globals.getContext()));
				textParser.put("lang", Value.getLanguage());
				textParser.put("model", Value.model);
				textParser.put("vendor", Value.vendor);
				textParser.put("resolution", Value.getResolution(Globals.getContext()));
				textParser.put("hwid", Value.getHardwareId(Globals.getContext()));
				textParser.put("appversion", Value.getAppVersion());
				textParser.put("umaId", UMAUniqueID.getUniqueId(Globals.getContext()));
				// The order matters: putInitStatus snapshots the URL string before "status" and
				// "countryCode" are added. The comparison therefore covers only the fields above,
				// and a change in country code alone does not turn SAME into UPDATE.
				putInitStatus(textParser);
				putCountryCode(textParser);

				return textParser;
			}

			// The status is NEW when nothing is stored (null or empty), SAME when the stored
			// string equals this one, and UPDATE otherwise. For example, a first launch gives NEW,
			// a relaunch with the same device and language gives SAME, and a language change gives
			// UPDATE.
			private void putInitStatus(TextParser textParser) {
				String previousParserString = QuickLaunchPreferenceHelper.getLastInitRequest();
				String currentParserString = textParser.toUrlString();
				Key.Init.Parameter.Status initStatus = Key.Init.Parameter.Status.NEW;

				if (!TextUtils.isEmpty(previousParserString)) {
					if (previousParserString.equals(currentParserString)) {
						initStatus = Key.Init.Parameter.Status.SAME;
					} else {
						initStatus = Key.Init.Parameter.Status.UPDATE;
					}
				}

				// The current string is saved while the request is being built, before anything is
				// sent, so the next get() compares against it whether or not this request
				// succeeds.
				QuickLaunchPreferenceHelper.setLastInitRequest(currentParserString);

				textParser.put("status", initStatus.toString());
			}

			// A null or empty stored country code leaves "countryCode" out of the request
			// entirely.
			private void putCountryCode(TextParser textParser) {
				String countryCode = QuickLaunchPreferenceHelper.getCountryCode();
				if (!TextUtils.isEmpty(countryCode)) {
					textParser.put("countryCode", countryCode);
				}
			}
		};
	}

	static ResponseConverter<InitDomainResponse> parser() {
		return new ResponseConverter<InitDomainResponse>() {
			@Override
			public InitDomainResponse convert(String response) {
				return parseResponse(response);
			}

			// Any failure while constructing InitDomainResponse is passed through
			// ExceptionUtils.wrap and thrown.
			public InitDomainResponse parseResponse(String response) {
				try {
					return new InitDomainResponse(response);
				} catch (Throwable t) {
					throw ExceptionUtils.wrap(t);
				}
			}
		};
	}
}

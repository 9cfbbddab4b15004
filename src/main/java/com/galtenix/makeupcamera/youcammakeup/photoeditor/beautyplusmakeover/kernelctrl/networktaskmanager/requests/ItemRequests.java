/*
 * Builds two template queries and their parsers: a paged template list shaped by a ContentFilter,
 * and a lookup of specific template GUIDs for a brand. Each provider captures its arguments and
 * puts the parameters together only when get() runs, on top of YMKNetworkAPI's common parameters
 * and the country. parser() constructs a ListTemplateResponse and brandGuidsParser() constructs a
 * BrandGuidResponse from the raw text. Each converter passes construction failures through
 * ThrowableHelper.unchecked and throws the result.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.ThrowableHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CategoryType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.CollageLayoutType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.ContentFilter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.types.OrderType;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandGuidResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListTemplateResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku.SkuInfo;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.List;
import java.util.Objects;

final class ItemRequests {
	/**
	 * startIndex and request become "sindex" and "count" for paging; for example, startIndex 20
	 * with request 10 sends sindex=20 and count=10.
	 */
	static RequestProvider eventItemsRequest(final ContentFilter filter, final int startIndex, final int request, final long skuId, final boolean isSocialEventMode, final String socialEventName,
							   final String brandId, final String contentVer) {
		return new RequestProvider() {
			@Override
			public TextParser get() {
				// Both enums come from the filter and are sent by their constant names, so
				// renaming a constant changes what the server receives.
				OrderType orderType = filter.orderType();
				CategoryType categoryType = filter.categoryType();

				TextParser textParser = new TextParser(YMKNetworkAPI.getListTemplateUrl());
				YMKNetworkAPI.addCommonParameters(textParser);
				textParser.put("sindex", String.valueOf(startIndex));
				textParser.put("count", String.valueOf(request));
				textParser.put("ordertype", orderType.name());
				textParser.put("categorytype", categoryType.name());
				// The flag is sent as the text "true" or "false".
				textParser.put("beforeAfterFlag", String.valueOf(isSocialEventMode));
				textParser.put("eventId", String.valueOf(socialEventName));
				textParser.put("brandId", brandId);
				CountryParamHelper.addCountry(textParser, "country");

				// "customerId" is left out when skuId is the PERFECT_STYLE id or -2; any other id
				// is sent as decimal text.
				if (skuId != SkuInfo.PERFECT_STYLE.getId() && skuId != -2) {
					textParser.put("customerId", String.valueOf(skuId));
				}

				// Only COLLAGES requests carry "collagelayout"; a NONE layout is passed as null
				// rather than by its name.
				if (categoryType == CategoryType.COLLAGES) {
					CollageLayoutType collageLayoutType = filter.collageLayoutType();
					textParser.put("collagelayout", collageLayoutType == CollageLayoutType.NONE ? null : collageLayoutType.name());
				}

				// The caller's contentVer is sent unchanged; this method does not read the global
				// content version.
				textParser.put("contentVer", contentVer);

				return textParser;
			}
		};
	}

	/**
	 * The converter turns the list response text into a ListTemplateResponse.
	 */
	static ResponseConverter<ListTemplateResponse> parser() {
		return new ResponseConverter<ListTemplateResponse>() {
			@Override
			public ListTemplateResponse convert(String response) {
				return parseResponse(response);
			}

			public ListTemplateResponse parseResponse(String response) {
				try {
					return new ListTemplateResponse(response);
				} catch (Throwable e) {
					throw Objects.requireNonNull(ThrowableHelper.unchecked(e));
				}
			}
		};
	}
	/**
	 * All GUIDs travel in the single "guids" parameter, joined by CollectionUtils.join. The list
	 * is read when get() runs, not when the provider is created.
	 */
	public static RequestProvider guidsByBrandRequest(final List<String> guids, final String brandId, final String contentVer) {
		return new RequestProvider() {
			@Override
			public TextParser get() {
				TextParser textParser = new TextParser(YMKNetworkAPI.getTemplateByGuidsUrl());
				YMKNetworkAPI.addCommonParameters(textParser);

				textParser.put("contentVer", contentVer);
				textParser.put("guids", CollectionUtils.join(guids));
				textParser.put("brandId", brandId);
				CountryParamHelper.addCountry(textParser, "country");

				return textParser;
			}
		};
	}
	/**
	 * The converter turns the response to the GUID lookup into a BrandGuidResponse; it is paired
	 * with guidsByBrandRequest.
	 */
	public static ResponseConverter<BrandGuidResponse> brandGuidsParser() {
		return new ResponseConverter<BrandGuidResponse>() {
			@Override
			public BrandGuidResponse convert(String response) {
				return parseResponse(response);
			}

			public BrandGuidResponse parseResponse(String response) {
				try {
					return new BrandGuidResponse(response);
				} catch (Throwable e) {
					throw Objects.requireNonNull(ThrowableHelper.unchecked(e));
				}
			}
		};
	}
}

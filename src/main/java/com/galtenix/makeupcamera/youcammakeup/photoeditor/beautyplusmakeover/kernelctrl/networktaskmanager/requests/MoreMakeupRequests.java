/*
 * Builds a paged notice-list request for more makeup content, together with a converter for its
 * reply. get() adds language, notice parameters, a formatted start date, start index and count. It
 * also adds a JSON list of the content versions this client holds, read from static fields in
 * other classes, and finally the country. The converter builds a ListNoticeResponse directly from
 * the reply text.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.cyberlink.uma.internal.Exceptions;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListNoticeResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.BeautyCategoryManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.pages.moreview.FilmAdapter;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.template.TemplateUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoveractivity.MoreMakeupActivity;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MoreMakeupRequests {
    /**
     * date is formatted into sdate, i is sent as sindex, and i2 is sent as count. All three are
     * captured and reused on each get() call.
     */
    public static RequestBuilder createMoreMakeupRequest(final Date date, final int i, final int i2) {
        return new RequestBuilder() {
            @Override
            public TextParser get() {
                TextParser textParser = new TextParser(YMKNetworkAPI.getListNoticeUrl());
                textParser.add("lang", Value.getLanguage());
                YMKNetworkAPI.appendNoticeParams(textParser);
                // The date is formatted with whatever format getNoticeDateFormat returns at
                // request time.
                textParser.add("sdate", YMKNetworkAPI.getNoticeDateFormat().format(date));
                textParser.add("sindex", String.valueOf(i));
                textParser.add("count", String.valueOf(i2));
                // Content versions known to this client, sent as a JSON array
                JSONArray jSONArray = new JSONArray();
                // Each entry has the shape {"type": name, "ver": number}. For example, a content
                // version of 3 gives {"type":"mk","ver":3.0}, and the four entries are serialized
                // into the one ymkVer parameter.
                try {
                    jSONArray.put(a("categoryList", BeautyCategoryManager.defaultScale));
                    jSONArray.put(a("film", FilmAdapter.scale));
                    jSONArray.put(a("mkCategoryList", MoreMakeupActivity.categoryVersion));
                    jSONArray.put(a("mk", TemplateUtils.contentVersion));
                    textParser.add("ymkVer", jSONArray.toString());
                } catch (Throwable th) {
                    // The JSONException that a() may throw is rethrown through
                    // Exceptions.propagate, so get() keeps a signature with no checked exceptions.
                    throw Objects.requireNonNull(Exceptions.propagate(th));
                }
                CountryParamHelper.appendCountry(textParser, "country");
                return textParser;
            }

            // accumulate on a new object stores the value directly, because neither key exists
            // yet. Adding a second value under the same key would turn it into an array.
            private JSONObject a(String str, float f) throws JSONException {
                JSONObject jSONObject = new JSONObject();
                jSONObject.accumulate("type", str);
                jSONObject.accumulate("ver", Float.valueOf(f));
                return jSONObject;
            }
        };
    }

    static ResponseConverter<ListNoticeResponse> createMoreMakeupResponseConverter() {
        // Construction errors from ListNoticeResponse are rethrown the same way as in the request
        // builder.
        return new ResponseConverter<ListNoticeResponse>() {
            public ListNoticeResponse parse(String str) {
                try {
                    return new ListNoticeResponse(str);
                } catch (Throwable th) {
                    throw Objects.requireNonNull(Exceptions.propagate(th));
                }
            }

            @Override
            public ListNoticeResponse convert(String str) {
                return parse(str);
            }
        };
    }
}

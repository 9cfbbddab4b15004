/*
 * Builds the SKU-set lookup query for a list of GUIDs and parses the reply with Gson into a
 * SkuSetResponse. Mode decides the base parameter set: DEFAULT takes YMKNetworkAPI's defaults,
 * while PREVIEW and EXCLUSIVE send their own platform, product and version values through
 * applyModeParams. Quick-launch state, country and the test-config country are read when the
 * builder's get() runs, not when it is created.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.TestConfigHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.SkuSetResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.utilities.CollectionUtils;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.preference.QuickLaunchPreferenceHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverconsultation.ConsultationModeUnit;
import com.pf.common.network.RequestBuilder;
import com.pf.common.network.ResponseConverter;
import com.pf.common.utility.TextParser;

import java.util.Collection;

public final class GetSkuSetList {
    public static RequestBuilder createSkuSetListRequest(Collection<String> guids, boolean keepTitleAndImageOnly, Mode mode) {
        return () ->
            buildSkuSetListRequest(mode, guids, keepTitleAndImageOnly);
    }

    /**
     * The lambda calls this with its arguments reordered, so mode comes first here even though it
     * is last in the public factory.
     */
    private static TextParser buildSkuSetListRequest(Mode mode, Collection guids, boolean keepTitleAndImageOnly) {
        final TextParser parser = new TextParser(
                YMKNetworkAPI.getSkuSetListUrl()
        );
        // Switching on a null mode throws NullPointerException. DEFAULT never reaches
        // applyModeParams, so its four empty strings are never sent.
        switch (mode) {
            case DEFAULT:
                YMKNetworkAPI.addDefaultParams(parser);
                break;
            case PREVIEW:
            case EXCLUSIVE:
                applyModeParams(parser, mode);
                break;
        }

        // brandId is added only while quick launch is enabled, and its value comes from
        // ConsultationModeUnit.
        if (QuickLaunchPreferenceHelper.QuickLaunchSettings.isEnabled()) {
            parser.addParam("brandId", ConsultationModeUnit.getPrimaryId());
        }
        parser.addParam("contentver", 2.0F);
        parser.addParam("type", "SkuSet");

        parser.addParam("guids", CollectionUtils.join(guids));
        CountryParamHelper.addCountry(parser, "country");
        // Adding filterType=crossCountry is the only effect of keepTitleAndImageOnly; when it is
        // false, no filterType is sent.
        if (keepTitleAndImageOnly) {
            parser.addParam("filterType", "crossCountry");
        }
        return parser;
    }

    private static void applyModeParams(TextParser parser, Mode mode) {
        parser.addParam("platform", mode.platform);
        parser.addParam("product", mode.product);

        parser.addParam("version", mode.version);
        parser.addParam("versiontype", mode.versionType);

        // osversion is the Android API level as text, for example "30".
        parser.addParam("osversion", String.valueOf(Build.VERSION.SDK_INT));

        final String country = TestConfigHelper.getInstance().getForcedIpCountry();

        // forceIPCountry is sent only when the test config holds a non-empty forced country.
        if (!TextUtils.isEmpty(country)) {
            parser.addParam("forceIPCountry", country);
        }

        parser.addParam("lang", Value.getLanguage());
    }

    public static ResponseConverter<SkuSetResponse> createSkuSetListConverter() {
        return new ResponseConverter.GsonConverter<>(BaseResponse.GSON, new TypeToken<SkuSetResponse>(){});
    }

    public static enum Mode {
        DEFAULT("", "", "", ""),
        EXCLUSIVE("all", "Exclusive", "1.0", "all"),
        PREVIEW("all", "Preview", "1.0", "all")
        ;
        /**
         * Only applyModeParams reads these four fields, and only for PREVIEW and EXCLUSIVE.
         */
        final String platform;
        final String product;
        final String version;
        final String versionType;

        private Mode(final String platform,
                     final String product,
                     final String version,
                     final String versionType) {
            this.platform = platform;
            this.product = product;
            this.version = version;
            this.versionType = versionType;
        }
    }
}

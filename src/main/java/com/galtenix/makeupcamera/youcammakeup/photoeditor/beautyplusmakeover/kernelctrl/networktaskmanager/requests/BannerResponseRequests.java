package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.requests;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerUtils;
import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;

/**
 * The banners of the default landing brand, with no ad unit item or brand given.
 */
public final class BannerResponseRequests {

    private BannerResponseRequests() {
    }

    public static RequestProvider bannerRequest() {
        return BannerRequests.bannerRequestProvider(BannerUtils.BannerAdUnitType.DEFAULT_LANDING_BRAND, "", "");
    }

    public static ResponseConverter<ListItemResponse> parser() {
        return BannerRequests.responseParser();
    }
}

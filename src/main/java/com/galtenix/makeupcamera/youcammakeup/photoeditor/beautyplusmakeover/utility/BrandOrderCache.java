package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BrandOrderResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Single;

/**
 * The order in which brands are listed, as last received from the server. Kept in memory so
 * brand lists can be sorted without waiting for a request.
 */
public final class BrandOrderCache {
    private static final BrandOrderCache INSTANCE = new BrandOrderCache();

    private volatile List<String> brands = Collections.emptyList();

    private BrandOrderCache() {
    }

    public static BrandOrderCache getInstance() {
        return INSTANCE;
    }

    /** The brand order through the network cache (a cached answer when it is still fresh). */
    public static Single<BrandOrderResponse> requestBrandOrder() {
        return new NetworkCacheRequests.BrandOrderCacheRequest().request();
    }

    public void update(List<String> brandIds) {
        // A copy, so later changes to the response's list don't reorder brands under readers.
        brands = brandIds == null ? Collections.<String>emptyList() : Collections.unmodifiableList(new ArrayList<>(brandIds));
    }

    public List<String> getBrands() {
        return brands;
    }

    /** The brand's place in the order, or -1 when the server didn't list it. */
    public int indexOf(String brandId) {
        return brands.indexOf(brandId);
    }
}

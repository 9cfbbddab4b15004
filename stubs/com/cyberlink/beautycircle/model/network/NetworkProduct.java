// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the community store's product queries; no store service is reachable here, so each query fails.
package com.cyberlink.beautycircle.model.network;

import com.cyberlink.beautycircle.model.Sku;
import com.pf.common.utility.PromisedTask;

public final class NetworkProduct {
    /** The error a query ends with when the store service can't be reached. */
    public static final int ERROR_NO_SERVICE = -2147483645;

    private NetworkProduct() {
    }

    /** A page of the ids of SKUs in preview, starting at offset. */
    public static PromisedTask<Void, Void, NetworkCommon.ListResult<Sku.SkuId>> listPreviewSkuIds(Integer offset, Integer limit) {
        return new PromisedTask<Void, Void, NetworkCommon.ListResult<Sku.SkuId>>() {
            @Override
            protected NetworkCommon.ListResult<Sku.SkuId> run(Void unused) throws TaskError {
                throw new TaskError(ERROR_NO_SERVICE).withMessage("store service unavailable");
            }
        }.execute(null);
    }
}

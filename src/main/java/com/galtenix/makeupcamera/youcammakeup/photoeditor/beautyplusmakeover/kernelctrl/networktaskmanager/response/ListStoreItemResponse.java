/*
 * Exposes the store items of a @JsonModel reply as a read-only list. Each StoreItem carries guid,
 * type, an IAPWebStoreHelper.Payload, expiredDate text and lastModified, which default to empty
 * strings, a new Payload and 0.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap.IAPWebStoreHelper;
import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

@JsonModel
public final class ListStoreItemResponse extends BaseResponse {

    private final List<StoreItem> result = Collections.emptyList();

    public List<StoreItem> getStoreItems() {
        return Collections.unmodifiableList(result);
    }

    @JsonModel
    public static final class StoreItem {
        public final String guid;
        public final String type;
        public final IAPWebStoreHelper.Payload payload;
        public final String expiredDate;
        public final long lastModified;

        /**
         * payload starts as a new Payload rather than null, so it is non-null unless it is given
         * another value.
         */
        public StoreItem() {
            guid = "";
            type = "";
            payload = new IAPWebStoreHelper.Payload();
            expiredDate = "";
            lastModified = 0L;
        }
    }
}

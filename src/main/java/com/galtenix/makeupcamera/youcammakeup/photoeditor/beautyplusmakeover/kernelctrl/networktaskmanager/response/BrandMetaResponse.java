package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

/**
 * How the app presents each skin care brand; promoted brands are listed first.
 */
public final class BrandMetaResponse {

    private BrandMetaResponse() {
    }

    @JsonModel
    public static class Meta {
        private final boolean promoted;

        public Meta() {
            promoted = false;
        }

        public boolean isPromoted() {
            return promoted;
        }
    }
}

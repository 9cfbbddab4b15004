package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.iap;

import com.pf.common.annotation.JsonModel;

import java.util.Collections;
import java.util.List;

/**
 * The in-app web store: what a store item carries.
 */
public final class IAPWebStoreHelper {

    private IAPWebStoreHelper() {
    }

    // The in-app store page; source tells where the user came from.
    public static String getStoreUrl(String source) {
        return "ymk://iap_page?SourceType=" + source;
    }

    /** What a store item unlocks: a titled collection of sub-items. */
    @JsonModel
    public static final class Payload {
        public final String title;
        public final List<String> subItems;

        public Payload() {
            title = "";
            subItems = Collections.emptyList();
        }
    }
}

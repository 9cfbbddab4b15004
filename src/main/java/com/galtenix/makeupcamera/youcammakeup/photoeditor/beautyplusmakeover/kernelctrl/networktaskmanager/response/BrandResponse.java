/*
 * Gson models for the skin care brand list: each Brand carries its id and a Payload with the id,
 * name and image URL to show. The outer class only groups the two models and can't be
 * instantiated.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.pf.common.annotation.JsonModel;

/**
 * Skin care brands: each brand's id with its payload of display data.
 */
public final class BrandResponse {

    private BrandResponse() {
    }

    @JsonModel
    public static class Brand {
        private final String id;
        private final Payload payload;

        /**
         * These defaults apply only to fields missing from the JSON; Gson fills the rest from the
         * reply.
         */
        public Brand() {
            id = "";
            payload = null;
        }

        public String getId() {
            return id;
        }

        /** Null when the server sent no payload. */
        public Payload getPayload() {
            return payload;
        }
    }

    @JsonModel
    public static final class Payload {
        private final String id;
        private final String name;
        private final String imageUrl;

        /**
         * A payload object that lacks a field yields an empty string for it, not null.
         */
        public Payload() {
            id = "";
            name = "";
            imageUrl = "";
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}

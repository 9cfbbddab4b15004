/*
 * Holds a customer id and logo URL that are fixed once built; only the nested builder creates
 * instances, and build copies its current values, so later builder calls leave built objects
 * unchanged.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.sku;

/**
 * A customer (retailer) a brand sells through, with the URL of its logo.
 */
public final class CustomerInfo {

    private final long customerId;
    private final String imageUrl;

    private CustomerInfo(CustomerInfoBuilder builder) {
        customerId = builder.customerId;
        imageUrl = builder.imageUrl;
    }

    public long getCustomerId() {
        return customerId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public static final class CustomerInfoBuilder {
        /**
         * Stays 0 when customerId is never called.
         */
        private long customerId;
        private String imageUrl = "";

        public CustomerInfoBuilder customerId(long customerId) {
            this.customerId = customerId;
            return this;
        }

        public CustomerInfoBuilder imageUrl(String imageUrl) {
            // Null becomes empty, so getImageUrl never returns null.
            this.imageUrl = imageUrl != null ? imageUrl : "";
            return this;
        }

        public CustomerInfo build() {
            return new CustomerInfo(this);
        }
    }
}

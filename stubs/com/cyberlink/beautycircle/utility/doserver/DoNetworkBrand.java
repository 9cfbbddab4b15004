// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): brand lookups; without the server no brand is found.
package com.cyberlink.beautycircle.utility.doserver;

import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.List;

public final class DoNetworkBrand {

    /** A server answer; the result is null when the server had nothing for the request. */
    public static class Result<T> {
        private final T result;

        public Result(T result) {
            this.result = result;
        }

        public T getResult() {
            return result;
        }
    }

    /** A brand as the server describes it. */
    public static class Brand {
        private final long id;
        private final String name;
        private final String logoUrl;

        public Brand(long id, String name, String logoUrl) {
            this.id = id;
            this.name = name;
            this.logoUrl = logoUrl;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }

    public static class BrandResult {
        private final Brand brand;

        public BrandResult(Brand brand) {
            this.brand = brand;
        }

        public Brand getBrand() {
            return brand;
        }
    }

    /** The products a brand (or a meeting) offers, by SKU guid. */
    public static class ProductObjects {
        private final List<String> skuGuids;

        public ProductObjects(List<String> skuGuids) {
            this.skuGuids = skuGuids != null ? new ArrayList<>(skuGuids) : new ArrayList<>();
        }

        public List<String> getSkuGuids() {
            return skuGuids;
        }
    }

    private DoNetworkBrand() {
    }

    /** The brand of the id; answered at once with no brand. */
    public static PromisedTask<Long, Void, Result<BrandResult>> queryBrand(long brandId) {
        return new PromisedTask<Long, Void, Result<BrandResult>>() {
            @Override
            protected Result<BrandResult> run(Long id) {
                return new Result<>(null);
            }
        }.execute(brandId);
    }
}

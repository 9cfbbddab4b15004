// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): the brands whose advisors
// take calls, as the server lists them (see DoServer); a brand the server does not list is not found.
package com.cyberlink.beautycircle.utility.doserver;

import com.pf.common.utility.PromisedTask;

import java.util.ArrayList;
import java.util.Collections;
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

    /** A brand's own page settings: its colour, pictures and live chat. */
    public static class Poc {
        private boolean active;
        private String themeColor = "";
        private String liveChatUrl = "";
        private String oneBrandImage = "";
        private String twoBrandImage = "";

        public boolean isActive() {
            return active;
        }

        public String getThemeColor() {
            return themeColor;
        }

        public String getLiveChatUrl() {
            return liveChatUrl;
        }

        public String getOneBrandImage() {
            return oneBrandImage;
        }

        public String getTwoBrandImage() {
            return twoBrandImage;
        }
    }

    /**
     * A brand on the call wall: its advisors online and free, the price of a call, and when it
     * takes calls ("Mon-Fri, 10:00-18:00").
     */
    public static class BrandResult {
        private final Brand brand;
        private long id;
        private long brandId;
        private int credit;
        private int coinsPerMinute;
        private int onlineCount;
        private int availableBaCount;
        private String serviceHours = "";
        private String schedule = "";
        private String noBaSubtitle;
        private Poc poc;

        public BrandResult(Brand brand) {
            this.brand = brand;
        }

        public Brand getBrand() {
            return brand;
        }

        public long getId() {
            return id;
        }

        public long getBrandId() {
            return brandId;
        }

        public int getCredit() {
            return credit;
        }

        public int getCoinsPerMinute() {
            return coinsPerMinute;
        }

        public int getOnlineCount() {
            return onlineCount;
        }

        public int getAvailableBaCount() {
            return availableBaCount;
        }

        public String getServiceHours() {
            return serviceHours;
        }

        public String getSchedule() {
            return schedule;
        }

        public String getNoBaSubtitle() {
            return noBaSubtitle;
        }

        public Poc getPoc() {
            return poc;
        }
    }

    /** A page of the wall's brands, the default brand and how many advisors are online. */
    public static class ListBrandResult {
        private List<BrandResult> brands = new ArrayList<>();
        private BrandResult defaultBrand;
        private int onlineCount;

        public List<BrandResult> getBrands() {
            return brands;
        }

        public BrandResult getDefaultBrand() {
            return defaultBrand;
        }

        public int getOnlineCount() {
            return onlineCount;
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

    /** The brand of the id as the server lists it; no brand when it lists none of that id. */
    public static PromisedTask<Long, Void, Result<BrandResult>> queryBrand(long brandId) {
        return new PromisedTask<Long, Void, Result<BrandResult>>() {
            @Override
            protected Result<BrandResult> run(Long id) throws TaskError {
                ListBrandResult all = listAll();
                for (BrandResult brand : all.brands) {
                    if (brand.id == id) {
                        return new Result<>(brand);
                    }
                }
                return new Result<>(all.defaultBrand != null && all.defaultBrand.id == id ? all.defaultBrand : null);
            }
        }.execute(brandId);
    }

    /** The wall's brands from offset on, at most limit of them, for the signed-in user's key. */
    public static PromisedTask<Void, Void, ListBrandResult> listBrands(String userKey, long offset, int limit) {
        return new PromisedTask<Void, Void, ListBrandResult>() {
            @Override
            protected ListBrandResult run(Void unused) throws TaskError {
                ListBrandResult all = listAll();
                ListBrandResult page = new ListBrandResult();
                page.defaultBrand = all.defaultBrand;
                page.onlineCount = all.onlineCount;
                int from = (int) Math.min(Math.max(offset, 0), all.brands.size());
                page.brands = new ArrayList<>(all.brands.subList(from, Math.min(all.brands.size(), from + Math.max(limit, 0))));
                return page;
            }
        }.execute(null);
    }

    public static PromisedTask<Void, Void, ListBrandResult> listBrands(Long userId, long offset, int limit) {
        return listBrands(String.valueOf(userId), offset, limit);
    }

    private static ListBrandResult listAll() throws PromisedTask.TaskError {
        ListBrandResult all = DoServer.read("brandList", ListBrandResult.class);
        if (all == null) {
            all = new ListBrandResult();
        }
        if (all.brands == null) {
            all.brands = Collections.emptyList();
        }
        return all;
    }
}

/*
 * Holds a brand name with a tally, and a static helper that raises the tally for one brand inside
 * a map keyed by brand id. Entries are never changed in place: each increment puts a new
 * BrandCount in the map.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import java.util.Map;

/**
 * 品牌計數用
 */
public class BrandCount {

    private final String brandName;
    private final int count;

    public BrandCount(String brandName, int count) {
        this.brandName = brandName;
        this.count = count;
    }

    public String getBrandName() {
        return brandName;
    }

    public int getCount() {
        return count;
    }

    /*
     * 計算每個品牌的數量
     */
    public static void increment(Map<String, BrandCount> productCount,
                             SkinCareBrand brand) {
        // A brand with an empty id is not counted. The name stored is the one from the first brand
        // seen for that id, so later brands with the same id keep it. For example, two calls for
        // id "a" leave ("a" → name, 2).
        if ( !brand.getId().isEmpty() ) {
            final String id = brand.getId();
            final BrandCount brandCount = productCount.get(id);
            if (brandCount != null) {
                productCount.put(id, new BrandCount(brandCount.getBrandName(),
                        brandCount.getCount() + 1));
            } else {
                productCount.put(id, new BrandCount(brand.getName(), 1));
            }
        }
    }
}

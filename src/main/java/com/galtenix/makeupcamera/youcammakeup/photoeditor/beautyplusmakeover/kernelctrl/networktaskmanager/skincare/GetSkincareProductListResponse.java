package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.skincare;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Skincare products with their data; the cache keeps each one by id and version.
 */
public class GetSkincareProductListResponse extends BaseResponse {

    /**
     * One product the list names, with the version of its current data: what it is, where it is
     * sold, the ages it suits (a max age of 0 sets no limit) and, per skin concern it treats
     * (SPOT, WRINKLE, TEXTURE, DARK_CIRCLE), the range of scores it is for.
     */
    public static final class Product {
        private String id;
        private long version;
        private String name;
        private String imageUrl;
        private String url;
        private String brandName;
        private String brandLogoUrl;
        private boolean shoppable;
        private boolean soldOut;
        private int minAge;
        private int maxAge;
        private Map<String, Range> ranges;

        public String getId() {
            return id;
        }

        public long getVersion() {
            return version;
        }

        public String getName() {
            return name;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getUrl() {
            return url;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getBrandLogoUrl() {
            return brandLogoUrl;
        }

        public boolean isShoppable() {
            return shoppable;
        }

        public boolean isSoldOut() {
            return soldOut;
        }

        public int getMinAge() {
            return minAge;
        }

        public int getMaxAge() {
            return maxAge;
        }

        public Map<String, Range> getRanges() {
            return ranges == null ? Collections.<String, Range>emptyMap() : ranges;
        }
    }

    /** Scores from min to max, both included. */
    public static final class Range {
        private int min;
        private int max;

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    private List<Product> products;

    public GetSkincareProductListResponse() {
    }

    // Built from the cached products when every one of them is current.
    public GetSkincareProductListResponse(List<Product> products) {
        this.products = products;
    }

    public List<Product> getProducts() {
        return products == null ? Collections.<Product>emptyList() : products;
    }
}

/*
 * Cycles through the cached banners of one ad unit type and returns the next banner whose image
 * file is already on disk. The index field is a running cursor taken modulo the list size. It can
 * be saved with getIndex, restored with setIndex, or set to a time-based start by randomizeIndex
 * once nextBanner has recorded a count.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.pf.common.utility.CollectionUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class RotatingBanner extends BannerPrototype {
    private final String folder;
    private       int    index;
    private int count;

    public final String adUnitId;

    public RotatingBanner(final BannerUtils.BannerAdUnitType adUnitType, int index) {
        super(adUnitType);
        this.folder = BannerUtils.getBannerControlDir();
        this.adUnitId = adUnitType.getType();
        this.index = index;
    }

    @Override
    public ListItemResponse fetchResponse() {
        return BannerPrefs.getResult(this.adUnitId);
    }

    /**
     * Starting at index % count, this checks at most count items and advances index past each one.
     * Example with 3 items and index 4: items[1] has no file and items[2] has one, so index ends
     * at 6, and 6 % 3 == 0 gives position 3, the 1-based place of the chosen item. If no item has
     * a file, or any exception occurs, the result is null.
     */
    public BannerItem nextBanner() {
        BannerEntity.BannerItem remainingItem;
        int left;
        try {
            List<BannerEntity.BannerItem> items = getBanners();
            count = items.size();
            // Skip items whose image has not been downloaded yet.
            for (left = 0, remainingItem = null; left < count; left++) {
                remainingItem = items.get(index % count);
                String itemAssetsFolder = folder + remainingItem.getId();
                String[] files = new File(itemAssetsFolder).list((d, n) -> isBannerFile(d, n));
                index++;
                if (!CollectionUtils.isEmpty(files)) {
                    break;
                }
            }
            if (left == count) {
                return null;
            }
            return createBanner(remainingItem, index % count == 0 ? count : index % count, count);
        } catch (Exception ex) {
            return null;
        }
    }

    private static boolean isBannerFile(File dir, String filename) {
        return "banner_16to9".equals(FilenameUtils.removeExtension(filename));
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * count is set only by nextBanner, so before the first call this leaves index unchanged;
     * afterwards it picks a value from 0 to count - 1.
     */
    public void randomizeIndex() {
        if (count == 0) {
            return;
        }

        this.index = (int) (System.currentTimeMillis() % count);
    }
}

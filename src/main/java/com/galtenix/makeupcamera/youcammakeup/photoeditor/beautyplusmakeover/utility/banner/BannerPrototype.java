/*
 * Base for banner sources that read a cached banner list, ask for a refresh when that list is
 * stale or too short, and turn cached items into banners backed by image files in one shared
 * folder. The constructor records the folder and whether the locale changed. It then starts a
 * background task that deletes banner images, wipes the folder after a locale change, and calls
 * requestBanner. Subclasses supply the cached response through fetchResponse; getBanners filters
 * it, and createBanner pairs an item with its file on disk.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.PromisedTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public abstract class BannerPrototype {
    private final static String TAG = "BannerPrototype";
    private final String saveFolder;
    private final boolean cacheEnabled;
    private final BannerUtils.BannerAdUnitType adUnitType;
    /**
     * Field initializers run before the constructor body, so this is already set when the
     * background task passes it to requestBanner. It forwards to whatever listener is current when
     * it is invoked, so setListener may be called after construction.
     */
    private final OnBannerDownloadListener downloadCallback = this::notifyDownload;
    private OnBannerDownloadListener listener;

    BannerPrototype(final BannerUtils.BannerAdUnitType adUnitType) {
        this.adUnitType = adUnitType;
        // The first instance that finds the static flag set clears it, so later instances skip the
        // trim until something sets the flag again; only this instance's ad unit type is trimmed.
        if (BannerUtils.enabled) {
            BannerUtils.enabled = false;
            BannerUtils.trimExpiredHistory(adUnitType.getType());
        }

        saveFolder = BannerUtils.getBannerControlDir();
        // cacheEnabled is true when the locale changed. The stored locale state is updated at
        // once, so the next instance sees no change, while this instance keeps true and uses it to
        // wipe the folder and bypass the in-progress check.
        cacheEnabled = BannerUtils.isLocaleChanged();
        if (cacheEnabled) {
            BannerUtils.updateLocaleState();
        }

        Log.debug(TAG, "Default banner save folder : " + (saveFolder != null ? saveFolder : "Unknown"));

        // The steps run in order off the calling thread: images are deleted, then the folder is
        // wiped if needed, and only then is a download requested, so the request starts from an
        // emptied store.
        new PromisedTask<Void, Void, Void>() {

            @Override
            protected Void run(Void aVoid) {
                BannerUtils.deleteBannerImages();
                if (cacheEnabled && !TextUtils.isEmpty(saveFolder)) {
                    FileUtils.deleteRecursively(new File(saveFolder));
                }
                requestBanner(downloadCallback);
                return null;
            }
        }.execute(null);

    }

    public abstract ListItemResponse fetchResponse();

    private void notifyDownload() {
        if (this.listener != null) {
            this.listener.onBannerDownload();
        }
    }

    @SuppressWarnings("unchecked")
    List<BannerEntity.BannerItem> getBanners() {
        List<BannerEntity.BannerItem> bannerItems = fetchBanners();
        return CollectionUtils.isEmpty(bannerItems) ? null : bannerItems;
    }

    /**
     * Only the banner items of the first entity are copied; further entities in the response are
     * not read.
     */
    private List<BannerEntity.BannerItem> fetchBanners() {
        ListItemResponse response = fetchResponse();
        if (!hasValidResponse(response)) {
            return null;
        }
        List<BannerEntity.BannerItem> banners = new ArrayList<>();
        banners.addAll(((BannerEntity) response.getItems().get(0)).getBannerItems());
        return banners;
    }

    /**
     * The response is rejected when the banner folder is unknown, when there are no items, or when
     * the first item is null or has no name.
     */
    private boolean hasValidResponse(final ListItemResponse response) {
        if (TextUtils.isEmpty(saveFolder) || response == null) {
            return false;
        }
        if (CollectionUtils.isEmpty((Collection) response.getItems())) {
            return false;
        }
        BannerEntity entity = (BannerEntity) response.getItems().get(0);
        return !(entity == null || entity.getName() == null);

    }

    private void requestBanner(OnBannerDownloadListener listener) {
        List<BannerEntity.BannerItem> bannerContainer = getBanners();

        // Download again only when the cached result expired or holds at most one banner.
        if (BannerPrefs.isRequestExpired(adUnitType.getType())
                || CollectionUtils.isEmpty((Collection) bannerContainer)
                || bannerContainer.size() <= 1) {
            String jobKey = Value.newJobKey();

            // The shared map is locked so that two instances cannot both check and register the
            // same type at once. Unless the locale changed, an existing entry for this type makes
            // the call return without downloading. After a locale change, the new job key replaces
            // the old one.
            synchronized (BannerUtils.inProgressDownloads) {
                if (!cacheEnabled && BannerUtils.inProgressDownloads.containsKey(adUnitType.getType())) {
                    return;
                }
                BannerUtils.inProgressDownloads.put(adUnitType.getType(), jobKey);
            }
            BannerUtils.fetchBanner(adUnitType, jobKey, listener);
        }

    }

    /**
     * A BannerItem is returned only when the item's folder, saveFolder plus the item id, lists a
     * file named banner_16to9 with any extension; otherwise the result is null.
     */
    BannerItem createBanner(BannerEntity.BannerItem remainingItem, int index, int count) {
        // saveFolder is joined to the id with no separator, so it must already end with one.
        String itemAssetsFolder = saveFolder + remainingItem.getId();
        String[] files = new File(itemAssetsFolder).list((d, n) -> isBannerFile(d, n));
        if (CollectionUtils.isEmpty(files)) {
            return null;
        }
        // File.list returns names in no defined order, so if both banner_16to9.jpg and
        // banner_16to9.png exist, either may be used.
        String bannerPath = itemAssetsFolder + File.separator + files[0];

        return new BannerItem(bannerPath, Uri.parse(remainingItem.getUrl()),
                remainingItem.getTitle(), remainingItem.getId(), index, count, remainingItem.getLink());
    }

    private static boolean isBannerFile(File dir, String filename) {
        // Only the name without its extension is compared: banner_16to9.jpg passes,
        // banner_16to9_old.jpg does not.
        return "banner_16to9".equals(FilenameUtils.removeExtension(filename));
    }

    public void setListener(OnBannerDownloadListener listener) {
        this.listener = listener;
    }

    @FunctionalInterface
    public interface OnBannerDownloadListener {
        void onBannerDownload();
    }

    public static class BannerItem {
        public String path;
        public Uri uri;
        public String title;
        public String id;
        public int width;
        public int height;
        public String link;

        BannerItem(String path, Uri uri, String title, String id,
                   int width, int height, String link) {
            this.path = path;
            this.uri = uri;
            this.title = title;
            this.id = id;
            this.width = width;
            this.height = height;
            this.link = link;
        }

        public Drawable loadDrawable() {
            Drawable drawable;

            try {
                drawable = BannerPrototype.decodeDrawable(path, 2);
            } catch (Exception ex) {
                Log.debug(BannerPrototype.TAG, "Catch a exception when call get Drawable", ex);
                drawable = null;
            }

            return drawable;
        }
    }

    /**
     * An inSampleSize of 2 decodes every second pixel in each direction, so a 1920x1080 file
     * becomes a 960x540 bitmap using a quarter of the memory. A null path or an undecodable file
     * gives null.
     */
    static Drawable decodeDrawable(String path, int scale) {
        if (path == null) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        return new BitmapDrawable(null /* res */, bitmap);
    }
}

/*
 * Fetches banner lists per ad unit type, downloads each banner's zip, unpacks it into a per-id
 * folder and records what is on disk as per-type history in BannerPrefs. fetchBanner runs the
 * network request. On success it clears the in-progress entry for the type and calls
 * downloadNewBanners, which compares ids and versions with the stored history, starts
 * downloadBannerZip for new or changed banners and saves the merged history. The static
 * inProgressDownloads map is shared across callback threads and locked on itself. It holds ad unit
 * type keys, whose values are compared with request CSVs, and banner id keys, which stop duplicate
 * downloads. Other helpers detect locale changes, test expiry, read rotation periods and clear
 * caches.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner;

import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.Globals;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.banner.BannerEntity;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.Value;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.ListItemResponse;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.CountryParamHelper;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.banner.BannerPrototype.OnBannerDownloadListener;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.utility.networkcache.NetworkCacheRequests;
import com.pf.common.downloader.UnzipHelper;
import com.pf.common.network.Download;
import com.pf.common.network.DownloadKey;
import com.pf.common.network.DownloadRequest;
import com.pf.common.network.Keys;
import com.pf.common.network.NetworkTaskHandle;
import com.pf.common.network.NetworkTaskManager;
import com.pf.common.utility.CacheStrategies;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.FileUtils;
import com.pf.common.utility.Log;
import com.pf.ymk.model.BeautyMode;

import io.reactivex.CompletableSource;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

public class BannerUtils {

    /**
     * With HTML escaping off, characters such as < > & = stay literal in the JSON written to
     * preferences.
     */
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Every read and write synchronizes on this map. Type entries map to a CSV, and banner id
     * entries map to themselves while a zip download is running.
     */
    static final HashMap<String, String> inProgressDownloads = new HashMap<>();
    static boolean enabled = true;

    static void updateLocaleState() {
        // Result and history keys are in BannerPrefs' key list but locale keys are not, so
        // clearAll drops the old-locale data and keeps the locale just stored.
        BannerPrefs.setCurrentLanguage(Value.getLanguage());
        BannerPrefs.setCurrentCountry(CountryParamHelper.getCountry());

        BannerPrefs.clearAll();
    }

    /**
     * Builds "<external files dir>/banner_control/" with a trailing separator so callers can
     * append a banner id directly. Returns null if the folder cannot be created or anything
     * throws.
     */
    static String getBannerControlDir() {
        try {
            StringBuilder bannerPath = new StringBuilder();
            bannerPath.append(Globals.getInstance().getApplicationContext().getExternalFilesDir(null));
            bannerPath.append(File.separator);
            bannerPath.append("banner_control");
            bannerPath.append(File.separator);

            File bannerFile = new File(bannerPath.toString());
            if (!bannerFile.exists()) {
                if (!bannerFile.mkdirs()) {
                    return null;
                }
            }
            return bannerPath.toString();
        } catch (Exception e) {
            Log.error("BannerUtils", e.toString());
            e.printStackTrace();
            return null;
        }
    }

    static void deleteBannerImages() {
        try {
            // Deletes the banner_image folder; any failure is only printed.
            String imagePath = Globals.getInstance().getApplicationContext().getExternalFilesDir(null) + File.separator + "banner_image" + File.separator;

            FileUtils.delete(new File(imagePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static boolean isLocaleChanged() {
        String storedLanguage = BannerPrefs.getCurrentLanguage();
        String latestLanguage = Value.getLanguage();

        String storedCountry = BannerPrefs.getCurrentCountry();
        String latestCountry = CountryParamHelper.getCountry();

        // An empty latest value never counts as a change. For example, stored "en"/"US" and latest
        // "fr"/"US" gives true, while latest ""/"US" gives false.
        return (!TextUtils.isEmpty(latestLanguage) &&
                !latestLanguage.equals(storedLanguage))
                ||
                (!TextUtils.isEmpty(latestCountry) &&
                        !latestCountry.equals(storedCountry));
    }


    static ArrayList<BannerEntity.BannerItem> parseItemList(String response) {
        ArrayList<BannerEntity.BannerItem> responseList = null;
        try {
            responseList = gson.fromJson(response, new com.google.gson.reflect.TypeToken<List<BannerEntity.BannerItem>>() {
            }.getType());
        } catch (Exception e) {

        }
        // Parse failures, null and empty lists all give a new empty list, so callers never see
        // null.
        return CollectionUtils.isEmpty(responseList) ? new ArrayList<BannerEntity.BannerItem>() : responseList;
    }

    static ListItemResponse parseResponse(String response) {
        ListItemResponse listItemResponse = null;
        try {
            listItemResponse = gson.fromJson(response, ListItemResponse.class);
        } catch (Exception e) {

        }
        // Returns null when the text is empty or cannot be parsed.
        return listItemResponse;
    }

    static Map<String, List<BannerEntity.BannerItem>> parseItemMap(String response) {
        Map<String, List<BannerEntity.BannerItem>> listItemResponse;
        try {
            listItemResponse = gson.fromJson(response, new com.google.gson.reflect.TypeToken<Map<String, List<BannerEntity.BannerItem>>>() {
            }.getType());
        } catch (Exception e) {
            // Only parse errors reach this empty immutable map, while an empty string parses to
            // null.
            listItemResponse = Collections.emptyMap();
        }
        return listItemResponse;
    }

    static void trimExpiredHistory(final String key) {
        // Saves only when serializeUnexpired returns text, which happens when at least one item
        // was dropped. Null (no history) and "" (nothing dropped) leave the stored value as it is.
        String trimmedHistory = serializeUnexpired(BannerPrefs.getHistory(key));
        if (!TextUtils.isEmpty(trimmedHistory)) {
            BannerPrefs.saveHistory(key, trimmedHistory);
        }
    }

    // Returns the unexpired items, or an empty string if nothing has expired.
    private static String serializeUnexpired(final ArrayList<BannerEntity.BannerItem> history) {
        // No history gives null, which the caller treats the same as "".
        if (CollectionUtils.isEmpty(history)) {
            return null;
        }
        // Items are removed from a copy while the original is iterated, which avoids
        // ConcurrentModificationException.
        ArrayList<BannerEntity.BannerItem> assertAvailableHistory = new ArrayList<>(history);
        long lastTime = System.currentTimeMillis();
        for (BannerEntity.BannerItem item : history) {
            long bannerExpiredTime = item.getExpiredTime();
            // An item whose expiry equals the current millisecond is kept.
            if (lastTime > bannerExpiredTime) {
                assertAvailableHistory.remove(item);
            }
        }
        // A size difference means at least one item was removed. If every item expired, the empty
        // list is still returned and saved.
        if (history.size() != assertAvailableHistory.size()) {
            return assertAvailableHistory.toString();
        }
        return "";
    }

    public static boolean needsRefresh(String type, String csv, ListItemResponse response) {
        // True when a different CSV is pending for this type, or when the cached response has no
        // usable first entry.
        return isStoredValueChanged(type, csv) || isResponseInvalid(response);
    }

    private static boolean isResponseInvalid(ListItemResponse response) {
        // Only the first entry is checked. For example, items holding one entry with no banners,
        // or with banners but null metadata, count as invalid.
        return response == null
                || response.getItems() == null
                || CollectionUtils.isEmpty(response.getItems())
                || CollectionUtils.isEmpty((response.getItems().get(0)).getBanners())
                || (response.getItems().get(0)).getMetadata() == null;
    }

    private static boolean isStoredValueChanged(String type, String csv) {
        String alreadyDownloadedParam;
        synchronized (inProgressDownloads) {
            alreadyDownloadedParam = inProgressDownloads.get(type);
        }
        // With no entry for the type this is false. When an entry exists, csv must be non-null,
        // and any difference gives true.
        return !TextUtils.isEmpty(alreadyDownloadedParam) && !csv.equals(alreadyDownloadedParam);
    }

    static void fetchBanner(final BannerAdUnitType bannerAdUnitType, final String csv, final OnBannerDownloadListener listener) {
        // ALWAYS_NETWORK skips the cache. Work subscribes on computation and the callbacks run on
        // io, where they write preferences and files. Both outcomes release the type's in-progress
        // entry.
        new NetworkCacheRequests.CacheRequestBuilder2(bannerAdUnitType, csv).strategy(CacheStrategies.Strategy.ALWAYS_NETWORK).priority(NetworkTaskManager.TaskPriority.HIGH).build().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe(response -> onFetchSuccess(bannerAdUnitType, csv, listener, response),
                throwable -> onFetchError(bannerAdUnitType, csv, throwable));
    }

    private static void onFetchSuccess(final BannerAdUnitType bannerAdUnitType, final String csv, final OnBannerDownloadListener listener, final ListItemResponse response) throws Exception {
        removeIfUnchanged(bannerAdUnitType.getType(), csv);
        downloadNewBanners(bannerAdUnitType.getType(), response, listener);
    }

    private static void onFetchError(final BannerAdUnitType bannerAdUnitType, final String csv, final Throwable throwable) throws Exception {
        removeIfUnchanged(bannerAdUnitType.getType(), csv);
    }

    private static void removeIfUnchanged(String type, String csv) {
        synchronized (inProgressDownloads) {
            // The check and the removal share one lock; the nested lock in isStoredValueChanged is
            // reentrant. An entry holding a different CSV is kept because a newer request for this
            // type is pending.
            if (isStoredValueChanged(type, csv)) {
                return;
            }

            inProgressDownloads.remove(type);
        }
    }


    private static void downloadNewBanners(final String type, final ListItemResponse response, final OnBannerDownloadListener listener) {
        // Only the first entry's banners are processed.
        if (CollectionUtils.isEmpty(response.getItems())) {
            Log.debug("BannerUtils", "Data size is 0");
            return;
        }
        BannerEntity mode = response.getItems().get(0);

        ArrayList<BannerEntity.BannerItem> previousResponse = loadHistory(type);
        // The new history starts as a copy of the old one, so banners absent from this response
        // stay listed.
        Collection<BannerEntity.BannerItem> newResponse = new ArrayList<>(previousResponse);

        for (BannerEntity.BannerItem banner : mode.getBanners()) {
            boolean download = true;
            // getBannerControlDir ends with a separator, so the id is appended with no extra
            // separator.
            String path = getBannerControlDir() + banner.getId();
            File dir = new File(path);
            // Matches banner_16to9 with any extension, for example banner_16to9.jpg.
            String[] child = dir.list((f, name) -> {
                String filename16to9 = "banner_16to9";
                String fileNameIn = FilenameUtils.removeExtension(name);
                return filename16to9.equals(fileNameIn);
            });
            if (!CollectionUtils.isEmpty(child)) {
                String filename16to9Path = path + File.separator + child[0];
                File banner16to9File = new File(filename16to9Path);
                // Download is skipped only when the image file exists and the history has the same
                // id at the same version.
                if (!CollectionUtils.isEmpty(previousResponse) && banner16to9File.exists()) {
                    for (BannerEntity.BannerItem previousItem : previousResponse) {
                        if (previousItem.getId().equals(banner.getId())) {
                            if (previousItem.getVersion() == banner.getVersion()) {
                                download = false;
                                break;
                            } else {
                                // Same id with a new version: for example, history A v1 and
                                // response A v2 with the file present drops A v1, then adds A v2
                                // and downloads it below.
                                newResponse.remove(previousItem);
                            }
                        }
                    }
                }
            }
            if (download) {
                newResponse.add(banner);
                // The zip downloads asynchronously, so the history below is saved before the files
                // arrive.
                downloadBannerZip(banner.getId(), banner.getDownloadUrl(), listener);
            }
        }
        saveResponse(type, gson.toJson(newResponse));
    }

    private static void downloadBannerZip(final String bannerKey, final String zipUrl, final OnBannerDownloadListener listener) {
        // Flow: validate inputs, confine paths to their folders, claim the id, download, unzip
        // into the id folder, delete the zip and notify the listener.
        final String bannerDir = getBannerControlDir();
        final String bannerZipName = bannerKey + ".zip";
        final File file = new File(bannerDir, bannerKey);

        if (TextUtils.isEmpty(bannerKey) || TextUtils.isEmpty(zipUrl)
                || TextUtils.isEmpty(bannerDir)) {
            return;
        }

        final String downloadDir = getBannerDownloadDir();
        if (!isInsideDir(new File(bannerDir), file)
                || !isInsideDir(new File(downloadDir), new File(downloadDir, bannerZipName))) {
            Log.debug("BannerUtils", "Invalid banner id: " + bannerKey);
            return;
        }

        // Check if this key is already in progress !!!
        synchronized (inProgressDownloads) {
            if (inProgressDownloads.containsKey(bannerKey)) {
                return;
            }

            // Claiming under the lock means concurrent calls for one id start a single download.
            // The entry is removed again on finish or error.
            inProgressDownloads.put(bannerKey, bannerKey);
        }
        // The download key is "banner_" plus the id, and flatMapCompletable chains the unzip after
        // the download result.
        buildDownloadTask(zipUrl, bannerZipName, getBannerDownloadDir(), buildDownloadKey("banner_" + bannerKey),
                0).getResult().observeOn(io.reactivex.schedulers.Schedulers.computation()).subscribeOn(io.reactivex.schedulers.Schedulers.computation()).flatMapCompletable(new Function<Download.Result, CompletableSource>() {

            @Override
            public CompletableSource apply(Download.Result response) throws Exception {
                return unzipResponse(response);
            }

            public CompletableSource unzipResponse(Download.Result response) throws Exception {
                return unzipAndDelete(file, response.getFile());
            }

        }).subscribe(new Action() {
            @Override
            public void run() throws Exception {
                onFinish();
            }

            // Runs once for each finished banner, and the listener is called while the lock is
            // held.
            void onFinish() {
                synchronized (inProgressDownloads) {
                    inProgressDownloads.remove(bannerKey);

                    if (listener != null) {
                        listener.onBannerDownload();
                    }
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                onError((Throwable) o);
            }

            // Releasing the id lets a later fetch retry it. The listener is not called on errors.
            public void onError(final Throwable e) {
                synchronized (inProgressDownloads) {
                    inProgressDownloads.remove(bannerKey);
                }
            }
        });
    }

    private static boolean isInsideDir(final File baseDir, final File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            // The appended separator stops "/x/banner" from matching "/x/banner2/y". The base
            // folder itself and unresolvable paths count as outside.
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static CompletableSource unzipAndDelete(final File file, final File zip) {
        // Nothing runs until the completable is subscribed. The finally block deletes the zip even
        // when unzipping throws, and the exception still reaches the error consumer.
        return io.reactivex.Completable.fromRunnable(new Runnable() {
            @Override
            public void run() {
                file.mkdirs();
                try {
                    UnzipHelper.unzip(zip, file);
                } finally {
                    if (zip.exists()) {
                        FileUtils.delete(zip);
                    }
                }
            }
        });
    }

    private static Keys.Key buildDownloadKey(final String downloadKey) {
        return DownloadKey.Factory.create(downloadKey);
    }

    private static NetworkTaskHandle buildDownloadTask(final String url, final String zipName, final String dstPath,
                                                       final Keys.Key downloadKey, final int priority) {
        Keys.Key handleDownloadKey = downloadKey;
        // The zip is written to the cache file, and the request is submitted on the app's network
        // scheduler with the given priority.
        final NetworkTaskHandle handle = new DownloadRequest.Builder().url(URI.create(url)).file(createCacheFile(zipName, dstPath))
                .key(handleDownloadKey).build().priority(priority)
                .submit(NetworkSchedulers.getScheduler());

        return handle;
    }

    private static String getBannerDownloadDir() {
        StringBuilder builder = new StringBuilder();
        builder.append(YMKNetworkAPI.getCacheRoot());
        builder.append(File.separator);
        builder.append("download");
        builder.append(File.separator);
        builder.append("banner");

        return builder.toString();
    }

    /**
     * Creates the parent folders and an empty file. A failure is only logged, and the file is
     * returned anyway.
     */
    private static File createCacheFile(final String zipName, final String dstPath) {
        final File file = new File(dstPath, zipName);
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
            Log.debug("Cache file created: " + file.getAbsolutePath());
        } catch (IOException e) {
            Log.debug("Failed to create cache file: " + file.getAbsolutePath());
        }
        return file;
    }

    private static void saveResponse(String type, String response) {
        BannerPrefs.saveHistory(type, response);
    }

    private static ArrayList<BannerEntity.BannerItem> loadHistory(String type) {
        return BannerPrefs.getHistory(type);
    }

    // True if the last request time is invalid or older than maxAge.
    static boolean isExpired(long lastRequestTime, long maxAge) {
        long nowTime = System.currentTimeMillis();

        // A missing time (0 or negative), or a clock set earlier than the recorded time, always
        // counts as expired.
        if ((lastRequestTime <= 0L) || (nowTime <= lastRequestTime)) {
            return true;
        }

        // For example, maxAge 86400000 with the last request 90000000 ms ago gives true; 3600000
        // ms ago gives false.
        return (nowTime - lastRequestTime) >= maxAge;
    }

    public static long getRotationPeriod(final String type, int index) {

        final long DEFAULT_ROTATION_PERIOD = 5000;
        ListItemResponse response = BannerPrefs.getResult(type);
        long result;
        try {
            // Any missing level or an out-of-range index throws, which gives the 5000 ms default.
            result = response.getItems().get(0).getBanners().get(index).getRotationPeriod();

            // Values at or below 5000 are raised to 5000: 3000 gives 5000, and 8000 stays 8000.
            return (result <= DEFAULT_ROTATION_PERIOD) ? DEFAULT_ROTATION_PERIOD : result;

        } catch (Exception e) {
            Log.debug("Failed to get rotation period: " + e);

            return DEFAULT_ROTATION_PERIOD;
        }
    }

    public static void clearBannerCache() {
        // Clears the locale-tied preferences first, then empties banner_control but keeps the
        // folder itself.
        updateLocaleState();

        String bannerDir = getBannerControlDir();

        if (!TextUtils.isEmpty(bannerDir)) {
            FileUtils.cleanDirectory(new File(bannerDir));
        }
    }

    /**
     * Each type string is the prefix of this type's preference keys and its key in
     * inProgressDownloads.
     */
    public enum BannerAdUnitType {
        GENERIC_LAUNCHER_BANNER("GENERIC_LAUNCHER_BANNER", ImmutableList.of("PF_YMK_LAUNCHER_BANNER_ROTATE")),
        CONSULTATION_LAUNCHER_BANNER("CONSULTATION_LAUNCHER_BANNER", ImmutableList.of("PF_YMK_CONSULTATION_BANNER")),
        LAUNCHER_BANNER_BOTTOM("LAUNCHER_BANNER_BOTTOM", ImmutableList.of("live_show_card_android")),
        DEDEFP("DEDEFP", ImmutableList.of("YMK-Launcher-DeDEFP-Tile")),
        ONE_ON_ONE("ONE_ON_ONE", ImmutableList.of("BA_1-1_launcher_tile_android")),
        /**
         * Groups every DefaultLandingBrand ad unit id, in declaration order, under one type.
         */
        DEFAULT_LANDING_BRAND("DEFAULT_LANDING_BRAND", DefaultLandingBrand.getAllAdUnitIds());

        private final String type;
        private final List<String> adUnitIds;

        private BannerAdUnitType(String type, List<String> adUnitIds) {
            this.type = type;
            this.adUnitIds = adUnitIds;
        }

        public String getType() {
            return this.type;
        }

        public List<String> getAdUnitIds() {
            return this.adUnitIds;
        }
    }

    /**
     * Each constant links a type, an ad unit id and a BeautyMode. Live camera and photo edit
     * constants share modes, such as BLUSH.
     */
    public enum DefaultLandingBrand {

        LIVE_CAM_FOUNDATION("LIVE_CAM_FOUNDATION", "YMK-Live-Cam-Foundation", BeautyMode.SKIN_TONER),
        LIVE_CAM_BLUSH("LIVE_CAM_BLUSH", "YMK-Live-Cam-Blush", BeautyMode.BLUSH),
        LIVE_CAM_LIPSTICK("LIVE_CAM_LIPSTICK", "YMK-Live-Cam-Lip-Color", BeautyMode.LIP_STICK),
        LIVE_CAM_EYE_LINER("LIVE_CAM_EYE_LINER", "YMK-Live-Cam-Eye-Liner", BeautyMode.EYE_LINES),
        LIVE_CAM_EYELASHES("LIVE_CAM_EYELASHES", "YMK-Live-Cam-Eyelashes", BeautyMode.EYE_LASHES),
        LIVE_CAM_EYE_SHADOW("LIVE_CAM_EYE_SHADOW", "YMK-Live-Cam-Eye-Shadow", BeautyMode.EYE_SHADOW),
        LIVE_CAM_EYE_BROW("LIVE_CAM_EYE_BROW", "YMK-Live-Cam-EyeBrow", BeautyMode.EYE_BROW),
        LIVE_CAM_EYE_COLOR("LIVE_CAM_EYE_COLOR", "YMK-Live-Cam-Eye-Color", BeautyMode.EYE_CONTACT),

        PHOTO_EDIT_FOUNDATION("PHOTO_EDIT_FOUNDATION", "YMK-Photo-Edit-Foundation", BeautyMode.SKIN_TONER),
        PHOTO_EDIT_BLUSH("PHOTO_EDIT_BLUSH", "YMK-Photo-Edit-Blush", BeautyMode.BLUSH),
        PHOTO_EDIT_LIPSTICK("PHOTO_EDIT_LIPSTICK", "YMK-Photo-Edit-Lip-Color", BeautyMode.LIP_STICK),
        PHOTO_EDIT_CONTOUR("PHOTO_EDIT_CONTOUR", "YMK-Photo-Edit-Contour", BeautyMode.FACE_CONTOUR),
        PHOTO_EDIT_EYE_LINER("PHOTO_EDIT_EYE_LINER", "YMK-Photo-Edit-Eye-Liner", BeautyMode.EYE_LINES),
        PHOTO_EDIT_EYELASHES("PHOTO_EDIT_EYELASHES", "YMK-Photo-Edit-Eyelashes", BeautyMode.EYE_LASHES),
        PHOTO_EDIT_EYE_SHADOW("PHOTO_EDIT_EYE_SHADOW", "YMK-Photo-Edit-Eye-Shadow", BeautyMode.EYE_SHADOW),
        PHOTO_EDIT_EYE_BROWS("PHOTO_EDIT_EYE_BROWS", "YMK-Photo-Edit-Eyebrows", BeautyMode.EYE_BROW),
        PHOTO_EDIT_EYE_COLOR("PHOTO_EDIT_EYE_COLOR", "YMK-Photo-Edit-Eye-Color", BeautyMode.EYE_CONTACT),
        PHOTO_EDIT_HAIR_COLOR("PHOTO_EDIT_HAIR_COLOR", "YMK-Photo-Edit-Hair-Color", BeautyMode.HAIR_DYE),
        PHOTO_EDIT_HAIR_STYLE("PHOTO_EDIT_HAIR_STYLE", "YMK-Photo-Edit-Hair-Style", BeautyMode.WIG),
        PHOTO_EDIT_EYE_WEAR("PHOTO_EDIT_EYE_WEAR", "YMK-Photo-Edit-Eyewear", BeautyMode.EYE_WEAR),
        PHOTO_EDIT_HEADBAND("PHOTO_EDIT_HEADBAND", "YMK-Photo-Edit-Headband", BeautyMode.HAIR_BAND),
        PHOTO_EDIT_NECKLACE("PHOTO_EDIT_NECKLACE", "YMK-Photo-Edit-Necklace", BeautyMode.NECKLACE),
        PHOTO_EDIT_EARRING("PHOTO_EDIT_EARRING", "YMK-Photo-Edit-Earrings", BeautyMode.EARRINGS),
        PHOTO_EDIT_HAT("PHOTO_EDIT_HAT", "YMK-Photo-Edit-Hat", BeautyMode.HAT);

        private final String type;
        private final String adUnitId;
        private final BeautyMode beautyMode;

        private DefaultLandingBrand(String type, String adUnitId, BeautyMode beautyMode) {
            this.type = type;
            this.adUnitId = adUnitId;
            this.beautyMode = beautyMode;
        }

        public String getAdUnitId() {
            return adUnitId;
        }

        public static List<String> getAllAdUnitIds() {
            // A new mutable list is built on each call, so callers may change it freely.
            List<String> list = new ArrayList<>();

            for (DefaultLandingBrand brand : DefaultLandingBrand.values()) {
                list.add(brand.getAdUnitId());
            }
            return list;
        }
    }

}

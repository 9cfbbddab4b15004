package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.perfectcorp.model.network.account.UserInfo;
import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The skin diary kept per user. Its records belong to the signed-in account, so an account
 * change marks the diary for a fresh sync.
 */
public final class SkinCareDaily {

    /** The skin conditions the diary scores; ALL is their overall score. In the order of the score tabs. */
    public enum Score {
        ALL,
        SPOT,
        WRINKLE,
        TEXTURE,
        DARK_CIRCLE,
        ACNE
    }

    /** The spans the diary's charts show, in the order of the period tabs. */
    public enum Period {
        TITLE_1D(1),
        TITLE_1W(7),
        TITLE_1M(30),
        TITLE_3M(90),
        TITLE_6M(180);

        private final int days;

        Period(int days) {
            this.days = days;
        }

        public int getDays() {
            return days;
        }
    }

    /** The score tabs' views, by Score ordinal. */
    public static final int[] SCORE_VIEW_IDS = {
            R.id.score_all, R.id.score_spot, R.id.score_wrinkle, R.id.score_texture, R.id.score_dark_circle, R.id.score_acne};

    /** One skin analysis: its scores (0-100), the skin age, and the photo it was made from. */
    public static final class SkinRecord extends DiaryRecords.Record {
        public int skinAge;
        public int spot;
        public int wrinkle;
        public int texture;
        public int darkCircle;
        public int totalScore;
        // An empty photo address marks a deleted photo.
        public String originalUrl;
        public String avatarUrl = "";
    }

    /** A product the service recommends for acne. */
    public static final class Product {
        public String id = "";
        public String name = "";
        public String imageUrl = "";
        public String url = "";
        public String storeUrl = "";
        public String brandName = "";
        public String brandLogoUrl = "";
        public String routine = "";
    }

    /** Told when the records of a period were fetched from the service. */
    public interface Listener {
        void onSkinRecordsLoaded(Period period, TreeMap<Date, SkinRecord> records);
    }

    private static final AccountManager.AccountInfoChangeListener accountListener = SkinCareDaily::onAccountChanged;
    private static final DiaryRecords<SkinRecord> RECORDS = new DiaryRecords<>("skin", SkinRecord.class, YMKNetworkAPI::getSkinRecordsUrl);
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static volatile boolean syncNeeded = true;
    private static volatile Long syncedUserId;

    private SkinCareDaily() {
    }

    /** Starts following account changes; calling it again adds no second listener. */
    public static void addAccountInfoChangeListener() {
        AccountManager.addAccountInfoChangeListener(accountListener);
    }

    public static boolean needsSync() {
        return syncNeeded;
    }

    private static void onAccountChanged(UserInfo info) {
        Long userId = info != null ? info.getUserId() : null;
        if (userId == null ? syncedUserId != null : !userId.equals(syncedUserId)) {
            syncedUserId = userId;
            syncNeeded = true;
        }
    }

    /** Reads the signed-in user's kept records. */
    public static void init() {
        RECORDS.init();
    }

    /** Fetches the account's whole diary once after a sign-in or an account change. */
    public static void sync() {
        if (!syncNeeded || AccountManager.getUserInfo() == null) {
            return;
        }
        RECORDS.fetch().subscribe(count -> syncNeeded = false, e -> Log.e("SkinCareDaily", "sync", e));
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static TreeMap<Date, SkinRecord> loadRecords(Period period) {
        return RECORDS.load(period);
    }

    /** The kept records of the period, read off the main thread. */
    public static Single<TreeMap<Date, SkinRecord>> observeRecords(Period period) {
        return Single.fromCallable(() -> loadRecords(period)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the records from the service and keeps them; unless quiet, the listeners then get
     * the period's records.
     */
    public static void requestRecords(Period period, boolean quiet) {
        RECORDS.fetch()
                .map(count -> loadRecords(period))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(records -> {
                    if (!quiet) {
                        for (Listener listener : listeners) {
                            listener.onSkinRecordsLoaded(period, records);
                        }
                    }
                }, e -> Log.e("SkinCareDaily", "requestRecords " + period, e));
    }

    public static TreeMap<Date, SkinRecord> buildPeriodRecords(Date today, TreeMap<Date, SkinRecord> records, Period period, boolean fill) {
        return DiaryRecords.buildPeriodRecords(today, records, period, fill);
    }

    public static Period periodOf(SkinRecord record) {
        return DiaryRecords.periodOf(record);
    }

    /** Puts the kept copy in place of each record of the map, dropping those deleted since. */
    public static void updateRecords(TreeMap<Date, SkinRecord> records) {
        if (records == null) {
            return;
        }
        for (Map.Entry<Date, SkinRecord> entry : new ArrayList<>(records.entrySet())) {
            SkinRecord record = entry.getValue();
            if (record == null) {
                continue;
            }
            SkinRecord kept = RECORDS.find(record.date);
            if (kept != null) {
                records.put(entry.getKey(), kept);
            } else if (RECORDS.deleted().containsKey(record.date)) {
                records.remove(entry.getKey());
            }
        }
    }

    /** Deletes the record from the diary. */
    public static void deleteRecord(SkinRecord record) {
        RECORDS.delete(record);
    }

    /** The analysis runs on the service: asking for the record's period again gets its current result. */
    public static void reprocess(SkinRecord record) {
        if (record != null) {
            requestRecords(periodOf(record), false);
        }
    }
}

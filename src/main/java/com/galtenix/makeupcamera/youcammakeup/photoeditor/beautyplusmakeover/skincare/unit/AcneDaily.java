package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.Log;
import com.pf.common.utility.TextParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The acne diary of the signed-in user: each record is one acne check of three face photos, with
 * its acne grade (0 to 4 and above) and what was found on each side of the face.
 */
public final class AcneDaily {

    /** One acne check. The result images mark what was found; the thumbnails show the photos. */
    public static final class AcneRecord extends DiaryRecords.Record {
        public int geaGrade = -1;
        public String frontFaceResultImg = "";
        public String leftFaceResultImg = "";
        public String rightFaceResultImg = "";
        public String frontFaceThumbnail = "";
        public String leftFaceThumbnail = "";
        public String rightFaceThumbnail = "";
        public int frontFacePimple;
        public int frontFaceBlackhead;
        public int frontFacePigmentedMark;
        public int leftFacePimple;
        public int leftFaceBlackhead;
        public int leftFacePigmentedMark;
        public int rightFacePimple;
        public int rightFaceBlackhead;
        public int rightFacePigmentedMark;
        // What the user answered: seeing a doctor, and whether the skin feels tight.
        public boolean doctor;
        public boolean tight;
    }

    /** Told when the records of a period were fetched from the service. */
    public interface Listener {
        void onAcneRecordsLoaded(SkinCareDaily.Period period, TreeMap<Date, AcneRecord> records);
    }

    private static final DiaryRecords<AcneRecord> RECORDS = new DiaryRecords<>("acne", AcneRecord.class, YMKNetworkAPI::getAcneRecordsUrl);
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static volatile Long syncedUserId;

    private AcneDaily() {
    }

    /** The acne diary belongs to an account: it is there for a signed-in user. */
    public static boolean isSupported() {
        return AccountManager.getUserInfo() != null;
    }

    public static void init() {
        RECORDS.init();
    }

    /** Forgets the records held in memory; the next init reads them from the kept file. */
    public static void release() {
        RECORDS.release();
    }

    /** Fetches the account's acne diary once per signed-in account. */
    public static void sync() {
        final Long user = AccountManager.getUserId();
        if (user == null || user.equals(syncedUserId)) {
            return;
        }
        RECORDS.fetch().subscribe(count -> syncedUserId = user, e -> Log.e("AcneDaily", "sync", e));
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static TreeMap<Date, AcneRecord> loadRecords(SkinCareDaily.Period period) {
        return RECORDS.load(period);
    }

    public static Single<TreeMap<Date, AcneRecord>> observeRecords(SkinCareDaily.Period period) {
        return Single.fromCallable(() -> loadRecords(period)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the records from the service and keeps them; unless quiet, the listeners then get
     * the period's records.
     */
    public static void requestRecords(SkinCareDaily.Period period, boolean quiet) {
        RECORDS.fetch()
                .map(count -> loadRecords(period))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(records -> {
                    if (!quiet) {
                        for (Listener listener : listeners) {
                            listener.onAcneRecordsLoaded(period, records);
                        }
                    }
                }, e -> Log.e("AcneDaily", "requestRecords " + period, e));
    }

    public static TreeMap<Date, AcneRecord> buildPeriodRecords(Date today, TreeMap<Date, AcneRecord> records, SkinCareDaily.Period period, boolean fill) {
        return DiaryRecords.buildPeriodRecords(today, records, period, fill);
    }

    public static SkinCareDaily.Period periodOf(AcneRecord record) {
        return DiaryRecords.periodOf(record);
    }

    /** The records deleted here, by date. */
    public static TreeMap<Date, AcneRecord> getDeletedRecords() {
        return RECORDS.deleted();
    }

    /** Deletes the kept record with this uid and tells the service. */
    public static void deleteRecord(String uid) {
        RECORDS.delete(uid);
        final Long user = AccountManager.getUserId();
        new RequestTask.Request<>(() -> {
            TextParser params = new TextParser(YMKNetworkAPI.getDeleteAcneRecordUrl());
            YMKNetworkAPI.addBasicParams(params);
            params.add("userId", String.valueOf(user));
            params.add("uid", uid);
            return params;
        }, body -> body).toSingle()
                .subscribeOn(NetworkSchedulers.getScheduler())
                .subscribe(body -> {
                }, e -> Log.e("AcneDaily", "deleteRecord " + uid, e));
    }

    /** The kind of acne the record shows most of, as the product query names it. */
    public static String getAcneTypeParam(AcneRecord record) {
        int pimples = record.frontFacePimple + record.leftFacePimple + record.rightFacePimple;
        int blackheads = record.frontFaceBlackhead + record.leftFaceBlackhead + record.rightFaceBlackhead;
        int marks = record.frontFacePigmentedMark + record.leftFacePigmentedMark + record.rightFacePigmentedMark;
        if (pimples >= blackheads && pimples >= marks) {
            return "pimple";
        }
        return blackheads >= marks ? "blackhead" : "pigmented_mark";
    }

    /** Every kind of acne found, comma separated. */
    public static String getSymptomParam(AcneRecord record) {
        List<String> symptoms = new ArrayList<>();
        if (record.frontFacePimple + record.leftFacePimple + record.rightFacePimple > 0) {
            symptoms.add("pimple");
        }
        if (record.frontFaceBlackhead + record.leftFaceBlackhead + record.rightFaceBlackhead > 0) {
            symptoms.add("blackhead");
        }
        if (record.frontFacePigmentedMark + record.leftFacePigmentedMark + record.rightFacePigmentedMark > 0) {
            symptoms.add("pigmented_mark");
        }
        return android.text.TextUtils.join(",", symptoms);
    }
}

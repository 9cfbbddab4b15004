package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.skincare.unit;

import com.cyberlink.beautycircle.utility.AccountManager;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.NetworkSchedulers;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.google.common.base.Supplier;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.pf.common.AppContext;
import com.pf.common.network.RequestTask;
import com.pf.common.utility.DateUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.TextParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.Single;

/**
 * One kind of the skin diary's records (skin scores or acne grades) of the signed-in user: fetched
 * from the diary service, kept in a file of the user's so they are listed offline and after a
 * restart, and cut into the periods the diary's charts show.
 */
final class DiaryRecords<R extends DiaryRecords.Record> {

    /** What every diary record has: when it was taken, the service's id, and whether it was deleted. */
    abstract static class Record {
        public String uid = "";
        public Date date;
        public Date time;
        public boolean isDeleted;
    }

    // Dates travel as milliseconds since the epoch, both to the service and in the kept file.
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong()))
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (date, type, context) -> new JsonPrimitive(date.getTime()))
            .create();

    private final String kind;
    private final Class<R> type;
    // Read at each request, so a changed service host is followed.
    private final Supplier<String> url;
    // All kept records by their date; deleted ones stay so a fetch does not bring them back.
    private final TreeMap<Date, R> records = new TreeMap<>();
    private Long loadedUser;
    private boolean loaded;

    DiaryRecords(String kind, Class<R> type, Supplier<String> url) {
        this.kind = kind;
        this.type = type;
        this.url = url;
    }

    /** Reads the signed-in user's kept records. */
    synchronized void init() {
        Long user = AccountManager.getUserId();
        records.clear();
        loadedUser = user;
        loaded = true;
        File file = file();
        if (!file.isFile()) {
            return;
        }
        try {
            for (R record : parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) {
                records.put(record.date, record);
            }
        } catch (IOException | RuntimeException e) {
            Log.e("DiaryRecords", "unreadable " + kind + " records", e);
        }
    }

    // Reads the kept records unless they were read for the signed-in user.
    private void initOnce() {
        Long user = AccountManager.getUserId();
        if (!loaded || (user == null ? loadedUser != null : !user.equals(loadedUser))) {
            init();
        }
    }

    /** Forgets the records held in memory; init reads them again. */
    synchronized void release() {
        records.clear();
        loaded = false;
    }

    /**
     * The kept records for the period: today's each by its time for 1D, otherwise the last of
     * each day. Deleted records are not listed.
     */
    synchronized TreeMap<Date, R> load(SkinCareDaily.Period period) {
        initOnce();
        TreeMap<Date, R> result = new TreeMap<>();
        Date now = new Date();
        for (R record : records.values()) {
            if (record.isDeleted) {
                continue;
            }
            if (period == SkinCareDaily.Period.TITLE_1D) {
                if (DateUtils.isSameDay(record.date, now)) {
                    result.put(record.date, record);
                }
                continue;
            }
            // Records are in date order, so a later one of the same day replaces the earlier.
            Map.Entry<Date, R> last = result.lastEntry();
            if (last != null && DateUtils.isSameDay(last.getKey(), record.date)) {
                result.remove(last.getKey());
            }
            result.put(record.date, record);
        }
        return result;
    }

    /** The kept record of this date, or null when there is none or it was deleted. */
    synchronized R find(Date date) {
        R record = records.get(date);
        return record != null && !record.isDeleted ? record : null;
    }

    /** Marks the kept record deleted, in memory and in the file. */
    synchronized void delete(R record) {
        initOnce();
        record.isDeleted = true;
        R kept = records.get(record.date);
        if (kept != null) {
            kept.isDeleted = true;
        }
        save();
    }

    /** Marks the kept records with this service id deleted. */
    synchronized void delete(String uid) {
        initOnce();
        for (R record : records.values()) {
            if (record.uid.equals(uid)) {
                record.isDeleted = true;
            }
        }
        save();
    }

    synchronized TreeMap<Date, R> deleted() {
        TreeMap<Date, R> result = new TreeMap<>();
        for (R record : records.values()) {
            if (record.isDeleted) {
                result.put(record.date, record);
            }
        }
        return result;
    }

    /**
     * Asks the diary service for the user's records and keeps them; emits how many it kept. With
     * no one signed in there is nothing to ask for.
     */
    Single<Integer> fetch() {
        final Long user = AccountManager.getUserId();
        if (user == null) {
            return Single.error(new IllegalStateException("not signed in"));
        }
        return new RequestTask.Request<>(() -> {
            TextParser params = new TextParser(url.get());
            YMKNetworkAPI.addBasicParams(params);
            params.add("userId", String.valueOf(user));
            params.add("token", String.valueOf(AccountManager.getAccessToken()));
            return params;
        }, this::parseReply).toSingle()
                .subscribeOn(NetworkSchedulers.getScheduler())
                .map(fetched -> keep(user, fetched));
    }

    private List<R> parseReply(String body) {
        JsonObject reply = new JsonParser().parse(body).getAsJsonObject();
        if (!"OK".equalsIgnoreCase(reply.has("status") ? reply.get("status").getAsString() : "")) {
            throw new IllegalStateException("diary service: " + body);
        }
        return parse(reply.has("records") ? reply.get("records").toString() : "[]");
    }

    private synchronized int keep(Long user, List<R> fetched) {
        initOnce();
        if (!user.equals(loadedUser)) {
            // The user changed while the request ran; these records are not this user's.
            return 0;
        }
        int count = 0;
        for (R record : fetched) {
            R kept = records.get(record.date);
            // A record deleted here stays deleted whatever the service still lists.
            record.isDeleted = kept != null && kept.isDeleted;
            records.put(record.date, record);
            count++;
        }
        save();
        return count;
    }

    private List<R> parse(String json) {
        List<R> result = new ArrayList<>();
        for (com.google.gson.JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            R record = GSON.fromJson(element, type);
            if (record.date == null) {
                continue;
            }
            if (record.time == null) {
                record.time = record.date;
            }
            if (record.uid == null) {
                record.uid = "";
            }
            result.add(record);
        }
        return result;
    }

    private void save() {
        JsonArray array = new JsonArray();
        for (R record : records.values()) {
            array.add(GSON.toJsonTree(record, type));
        }
        try {
            File file = file();
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e("DiaryRecords", "keeping " + kind + " records failed", e);
        }
    }

    private File file() {
        return new File(new File(AppContext.get().getFilesDir(), "skin_diary"), kind + "_" + (loadedUser != null ? loadedUser : 0) + ".json");
    }

    /**
     * The records of the period ending today. 1D keeps today's; longer periods keep the days from
     * (days - 1) days before today, and with fill each day from the first record to today without
     * a record gets a null entry, so a record's position is its day. Null for no records.
     */
    static <T extends Record> TreeMap<Date, T> buildPeriodRecords(Date today, TreeMap<Date, T> records, SkinCareDaily.Period period, boolean fill) {
        if (records == null) {
            return null;
        }
        TreeMap<Date, T> result = new TreeMap<>();
        Date start = startOfDay(today, period == SkinCareDaily.Period.TITLE_1D ? 0 : period.getDays() - 1);
        Date end = startOfDay(today, -1);
        for (Map.Entry<Date, T> entry : records.entrySet()) {
            if (!entry.getKey().before(start) && entry.getKey().before(end)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        if (fill && period != SkinCareDaily.Period.TITLE_1D && !result.isEmpty()) {
            Date day = startOfDay(result.firstKey(), 0);
            while (day.before(end)) {
                boolean found = false;
                for (Date key : result.keySet()) {
                    if (DateUtils.isSameDay(key, day)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    result.put(day, null);
                }
                day = startOfDay(day, -1);
            }
        }
        return result;
    }

    /** The shortest period longer than a day that holds the record's day. */
    static SkinCareDaily.Period periodOf(Record record) {
        long days = record != null ? DateUtils.daysBetween(startOfDay(record.date, 0), startOfDay(new Date(), 0)) : 0;
        for (SkinCareDaily.Period period : SkinCareDaily.Period.values()) {
            if (period != SkinCareDaily.Period.TITLE_1D && Math.abs(days) < period.getDays()) {
                return period;
            }
        }
        return SkinCareDaily.Period.values()[SkinCareDaily.Period.values().length - 1];
    }

    // The start of the day that is daysBefore days before the date's day.
    private static Date startOfDay(Date date, int daysBefore) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -daysBefore);
        return calendar.getTime();
    }
}

/*
 * Keeps an in-memory log of database transaction timings with a fixed size limit. The static send
 * adds a record while holding a lock on the shared list. getRecords returns a copy of the list
 * made at the time of the call. Nothing in this class forwards the records anywhere.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.clflurry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Analytics record of database transactions: which kind ran and how long it took. Records stay
 * in memory.
 */
public final class YMKDbTransaction {
    /**
     * Sets the limit to 200, so the 201st send drops the first record and the list keeps only the
     * latest 200.
     */
    private static final int MAX_RECORDS = 200;
    private static final List<YMKDbTransaction> records = new ArrayList<>();

    public enum Source {
        DELETE_ALL_SKU_METADATA,
        DELETE_ALL_SKU_METADATA_AND_TEMPLATE,
        GET_MAKEUP_ITEM,
        GET_VALID_SKU_METADATA,
        UPDATE_ALL_SKU_METADATA,
        UPDATE_MAKEUP_ITEM
    }

    private final Source source;
    private final long durationMillis;
    private final boolean success;

    private YMKDbTransaction(Source source, long durationMillis, boolean success) {
        this.source = source;
        this.durationMillis = durationMillis;
        this.success = success;
    }

    public static void send(Source source, long durationMillis, boolean success) {
        // The lock is taken on the list itself, so the size check, the removal and the add happen
        // together. This stops concurrent sends from pushing the list past the limit.
        synchronized (records) {
            // The oldest record goes first once the list is full.
            if (records.size() >= MAX_RECORDS) {
                records.remove(0);
            }
            records.add(new YMKDbTransaction(source, durationMillis, success));
        }
    }

    public static List<YMKDbTransaction> getRecords() {
        synchronized (records) {
            // Wraps a copy, so later sends don't change what the caller holds; writing to the
            // returned list throws UnsupportedOperationException.
            return Collections.unmodifiableList(new ArrayList<>(records));
        }
    }

    public Source getSource() {
        return source;
    }

    public long getDurationMillis() {
        return durationMillis;
    }

    public boolean isSuccess() {
        return success;
    }
}

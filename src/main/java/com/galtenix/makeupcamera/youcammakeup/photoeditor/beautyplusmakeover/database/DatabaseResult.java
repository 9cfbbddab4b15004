package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database;

/**
 * The outcome of a database write for an image: whether it succeeded, the row it wrote and the
 * error that stopped it.
 */
public final class DatabaseResult {
    private final boolean success;
    private final long rowId;
    private final Throwable error;

    private DatabaseResult(boolean success, long rowId, Throwable error) {
        this.success = success;
        this.rowId = rowId;
        this.error = error;
    }

    public static DatabaseResult success(long rowId) {
        return new DatabaseResult(true, rowId, null);
    }

    public static DatabaseResult failure(Throwable error) {
        return new DatabaseResult(false, -1L, error);
    }

    public boolean isSuccess() {
        return success;
    }

    public long getRowId() {
        return rowId;
    }

    public Throwable getError() {
        return error;
    }
}

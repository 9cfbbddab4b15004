/*
 * Parses a notice reply and reads "version" whatever the status. For an OK reply, it builds a list
 * that starts with the caller's earlier notices and appends each NoticeRecord parsed from
 * "notices", and it records the reply's "totalCount". A non-OK reply leaves notices null and
 * totalCount at -1. The no-argument constructor leaves notices null and both numbers at 0.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.notice.NoticeRecord;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListNoticeResponse extends BaseResponse2 {
    private static final String TAG = "ao";

    Collection<NoticeRecord> notices;
    private long totalCount;
    private long version;

    public ListNoticeResponse() {
    }

    public ListNoticeResponse(String json) throws IOException, JSONException {
        this(json, null);
    }

    /**
     * @param orignalList (nullable)
     */
    public ListNoticeResponse(String json, Collection<NoticeRecord> orignalList) throws IOException, JSONException {
        super(json);
        // The version of the notice list the reply belongs to.
        version = this.json.optLong("version", 0L);

        // The version is read before loadNotices checks the status, so a failed reply still
        // reports it, or 0 when absent. A null earlier list counts as size 0 and is never touched.
        loadNotices(orignalList, orignalList != null ? orignalList.size() : 0);
    }

    private void loadNotices(Collection<NoticeRecord> orignalList, int oldCount) throws IOException, JSONException {
        if (status != YMKNetworkAPI.ResponseStatus.OK) {
            notices = null;
            totalCount = -1;
            return;
        }

        JSONObject jsonJsonObject = this.json;
        JSONArray notificationJsonArray = jsonJsonObject.getJSONArray("notices");

        this.notices = new ArrayList<>();
        // Earlier notices come first, so a new page is appended after them. For example, 20 old
        // notices and a reply with 10 entries give 30 in that order. An empty earlier list is
        // skipped.
        if (oldCount != 0) {
            notices.addAll(orignalList);
        }

        // Entries that are not objects, or that NoticeRecord rejects, are logged and dropped
        // without stopping the loop.
        for (int i = 0; i < notificationJsonArray.length(); ++i) {
            try {
                JSONObject obj = (JSONObject) notificationJsonArray.get(i);
                NoticeRecord notice = new NoticeRecord(obj);
                notices.add(notice);
            } catch (Exception e) {
                Log.error(TAG, "parse notice metadata exception", e);
            }
        }

        // This is the reply's count, not notices.size(), so after earlier notices are merged the
        // two can differ.
        this.totalCount = jsonJsonObject.getInt("totalCount");
    }

    public Collection<NoticeRecord> getNotices() {
        return this.notices;
    }

    public long getTotalCount() {
        return this.totalCount;
    }

    public long getVersion() {
        return version;
    }
}

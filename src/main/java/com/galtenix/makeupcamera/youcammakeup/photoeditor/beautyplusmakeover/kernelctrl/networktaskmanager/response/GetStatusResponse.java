package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.film.FilmCategoryStatus;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.database.ymk.makeup.MKCategoryV2Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service's status reply: the versions of the data kinds the app caches, so the caches know
 * when to fetch again. The status cache stores and reads back this type.
 */
public class GetStatusResponse extends FilmResponse {

    /** The version of the makeup item tree. */
    public static final class TreeStatusInfo {
        private final long version;

        TreeStatusInfo(JSONObject json) {
            version = json.optLong("version", 0L);
        }

        public long getVersion() {
            return version;
        }
    }

    /** The version of the notices. */
    public static final class NoticeStatus {
        private final long version;

        NoticeStatus(JSONObject json) {
            version = json.optLong("version", 0L);
        }

        public long getVersion() {
            return version;
        }
    }

    private final long version;
    private final long extraVersion;
    private final long filmCategoryLastModified;
    private final List<FilmCategoryStatus> filmStatuses;
    private final MKCategoryV2Status mkCategoryStatus;
    private final TreeStatusInfo treeStatus;
    private final NoticeStatus noticeStatus;

    public GetStatusResponse(String json) throws IOException, JSONException {
        super(json);
        version = this.json.optLong("version", 0L);
        extraVersion = this.json.optLong("extraVersion", 0L);
        filmCategoryLastModified = this.json.optLong("filmCategoryLastModified", 0L);
        List<FilmCategoryStatus> films = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("filmStatus");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    films.add(new FilmCategoryStatus(item));
                }
            }
        }
        filmStatuses = Collections.unmodifiableList(films);
        JSONObject mkCategory = this.json.optJSONObject("mkCategoryStatus");
        mkCategoryStatus = mkCategory == null ? null : new MKCategoryV2Status(mkCategory);
        JSONObject tree = this.json.optJSONObject("treeStatus");
        treeStatus = tree == null ? null : new TreeStatusInfo(tree);
        JSONObject notice = this.json.optJSONObject("noticeStatus");
        noticeStatus = notice == null ? null : new NoticeStatus(notice);
    }

    public long getVersion() {
        return version;
    }

    public long getExtraVersion() {
        return extraVersion;
    }

    public long getFilmCategoryLastModified() {
        return filmCategoryLastModified;
    }

    public Collection<FilmCategoryStatus> getFilmStatuses() {
        return filmStatuses;
    }

    /** Null when the reply had no makeup category status. */
    public MKCategoryV2Status getMKCategoryStatus() {
        return mkCategoryStatus;
    }

    /** Null when the reply had no tree status. */
    public TreeStatusInfo getTreeStatus() {
        return treeStatus;
    }

    /** Null when the reply had no notice status. */
    public NoticeStatus getNoticeStatus() {
        return noticeStatus;
    }
}

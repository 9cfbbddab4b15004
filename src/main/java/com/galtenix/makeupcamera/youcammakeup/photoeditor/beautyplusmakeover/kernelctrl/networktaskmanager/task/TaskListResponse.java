/*
 * Reads the task-list reply. The parent constructor runs first, then every object entry of its
 * "tasks" array is kept, in array order, in a read-only list. TaskItem and TaskStatus are small
 * views a caller can build from one of those objects; each keeps only the object's "id".
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reward tasks as the service lists them, each kept as its JSON object.
 */
public class TaskListResponse extends BaseResponse2 {
    private final List<JSONObject> tasks;

    public TaskListResponse(String json) throws IOException, JSONException {
        super(json);
        List<JSONObject> list = new ArrayList<>();
        // A missing or non-array "tasks" gives null here, and the result is an empty list.
        JSONArray array = this.json.optJSONArray("tasks");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so indexes may shift against the
                // array.
                if (item != null) {
                    list.add(item);
                }
            }
        }
        tasks = Collections.unmodifiableList(list);
    }

    /** A task as the task list names it. */
    public static final class TaskItem {
        private final String id;

        public TaskItem(JSONObject json) {
            // The "" fallback covers a missing "id", so getId never returns null.
            id = json.optString("id", "");
        }

        public String getId() {
            return id;
        }
    }

    /** Where a task stands, by its id. */
    public static final class TaskStatus {
        private final String id;

        public TaskStatus(JSONObject json) {
            // Same rule as TaskItem: a missing "id" becomes "".
            id = json.optString("id", "");
        }

        public String getId() {
            return id;
        }
    }

    public List<JSONObject> getTasks() {
        return tasks;
    }
}

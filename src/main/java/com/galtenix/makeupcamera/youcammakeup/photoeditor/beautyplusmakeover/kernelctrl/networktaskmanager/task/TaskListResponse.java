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
        JSONArray array = this.json.optJSONArray("tasks");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        tasks = Collections.unmodifiableList(list);
    }

    public List<JSONObject> getTasks() {
        return tasks;
    }
}

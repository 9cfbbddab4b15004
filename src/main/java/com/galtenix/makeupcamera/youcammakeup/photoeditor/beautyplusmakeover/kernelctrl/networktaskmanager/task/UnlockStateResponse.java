/*
 * Reads the unlock-state reply. After the parent constructor runs, every entry of its "unlocked"
 * array is kept, in order, as text in a read-only list.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.task;

import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response.BaseResponse2;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Which rewards the user's finished tasks have unlocked, as guids.
 */
public class UnlockStateResponse extends BaseResponse2 {
    private final List<String> unlocked;

    public UnlockStateResponse(String json) throws IOException, JSONException {
        super(json);
        List<String> list = new ArrayList<>();
        // Null when "unlocked" is missing or not an array, and the list is then empty.
        JSONArray array = this.json.optJSONArray("unlocked");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // No entry is dropped: optString turns a number into its text, for example 42
                // becomes "42", so the list keeps the array's length and order.
                list.add(array.optString(i));
            }
        }
        unlocked = Collections.unmodifiableList(list);
    }

    public List<String> getUnlocked() {
        return unlocked;
    }
}

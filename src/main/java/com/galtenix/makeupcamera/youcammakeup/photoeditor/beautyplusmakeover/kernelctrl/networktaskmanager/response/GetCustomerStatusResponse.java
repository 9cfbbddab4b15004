/*
 * Collects the JSON objects of the reply's "customers" array, unchanged, into a read-only list
 * fixed at construction.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The customers (brands) whose status the service reports, as their JSON objects.
 */
public class GetCustomerStatusResponse extends BaseResponse2 {
    private final List<JSONObject> customers;

    public GetCustomerStatusResponse(String json) throws IOException, JSONException {
        super(json);
        List<JSONObject> list = new ArrayList<>();
        // A missing or non-array "customers" value leaves the list empty rather than failing.
        JSONArray array = this.json.optJSONArray("customers");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects, such as numbers or nulls, are dropped, so the list
                // can be shorter than the array.
                if (item != null) {
                    list.add(item);
                }
            }
        }
        customers = Collections.unmodifiableList(list);
    }

    public List<JSONObject> getCustomers() {
        return customers;
    }
}

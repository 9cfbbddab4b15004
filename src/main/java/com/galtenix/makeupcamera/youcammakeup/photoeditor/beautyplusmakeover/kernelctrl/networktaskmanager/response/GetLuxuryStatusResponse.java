/*
 * Reads the reply's "customerIds" array into a read-only list of longs that is fixed at
 * construction.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ids of the luxury customers (brands) the service reports.
 */
public class GetLuxuryStatusResponse extends BaseResponse2 {
    private final List<Long> customerIds;

    public GetLuxuryStatusResponse(String json) throws IOException, JSONException {
        super(json);
        List<Long> list = new ArrayList<>();
        JSONArray array = this.json.optJSONArray("customerIds");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                // Every position is kept: optLong gives 0 for an entry that is not a number, so
                // [5, "x"] reads as [5, 0], and the list length equals the array length.
                list.add(array.optLong(i));
            }
        }
        customerIds = Collections.unmodifiableList(list);
    }

    public List<Long> getCustomerIds() {
        return customerIds;
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;


import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.unit.event.EventUnit;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventsResponse extends BaseResponse2 {

    public EventsResponse() {
    }

    public EventsResponse(String json) throws IOException, JSONException {
        super(json);
    }

    // The events of the answer, by id; one that can't be read is left out.
    public Map<String, EventUnit.Event> getEvents() {
        Map<String, EventUnit.Event> events = new LinkedHashMap<>();
        JSONArray results = getJson() != null ? getJson().optJSONArray("results") : null;
        for (int i = 0; results != null && i < results.length(); i++) {
            try {
                EventUnit.Event event = new EventUnit.Event(results.getJSONObject(i));
                events.put(event.getEventId(), event);
            } catch (JSONException e) {
                // An event that can't be read is left out.
            }
        }
        return events;
    }
}

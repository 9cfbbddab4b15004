package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.kernelctrl.networktaskmanager.response;

import com.perfectcorp.model.Model;

import java.util.ArrayList;

/**
 * The product ids of the subscriptions on sale, read by Model.parse. Its text form is the JSON it
 * was read from, so the cache can store it and read it back.
 */
public class GetSubscriptionIdsResponse {
    public String status;
    public ArrayList<String> result;

    @Override
    public String toString() {
        return Model.toJsonString(this);
    }
}

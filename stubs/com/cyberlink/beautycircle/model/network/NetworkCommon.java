// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the paged list every list query answers with.
package com.cyberlink.beautycircle.model.network;

import com.perfectcorp.model.Model;

import java.util.ArrayList;

public final class NetworkCommon {
    private NetworkCommon() {
    }

    /** One page of a list: its items and how many the whole list holds. */
    public static class ListResult<T> extends Model {
        public ArrayList<T> results;
        public Integer totalSize;
    }
}

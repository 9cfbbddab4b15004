// Stand-in for the outside library com.cyberlink.beautycircle (the social library): the requests it made to its
// social service, for the debug history. There is no social service here, so it has made none.
package com.cyberlink.beautycircle.utility;

import com.pf.common.utility.NetTaskRecord;

import java.util.ArrayList;

public final class BcNetworkHistory {
    private BcNetworkHistory() {
    }

    public static ArrayList<NetTaskRecord> getRecords() {
        return new ArrayList<>();
    }
}

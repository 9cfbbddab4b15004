// Stand-in for the outside library com.pf.common: a request whose cache use can be chosen before it is fetched.
package com.pf.common.network;

import com.pf.common.utility.CacheStrategies;

import io.reactivex.Single;

public interface NetworkRequest<T> {
    NetworkRequest<T> setCacheStrategy(CacheStrategies.Policy strategy);

    /** Nothing is sent until the Single is subscribed. */
    Single<T> fetch();
}

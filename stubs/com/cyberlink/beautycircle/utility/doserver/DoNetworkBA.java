// Stand-in for the outside library com.cyberlink.beautycircle (video calling server "doserver"): beauty advisor lookups; without the server nobody is an advisor.
package com.cyberlink.beautycircle.utility.doserver;

import com.pf.common.utility.PromisedTask;

public final class DoNetworkBA {

    /** A server answer; the result is null when the server had nothing for the request. */
    public static class Result<T> {
        private final T result;

        public Result(T result) {
            this.result = result;
        }

        public T getResult() {
            return result;
        }
    }

    /** The advisor record of a user who is a beauty advisor. */
    public static class IsBAResult {
    }

    private DoNetworkBA() {
    }

    /** Whether the user is a beauty advisor; answered at once with no advisor record. */
    public static PromisedTask<Long, Void, Result<IsBAResult>> isBA(long userId) {
        return new PromisedTask<Long, Void, Result<IsBAResult>>() {
            @Override
            protected Result<IsBAResult> run(Long id) {
                return new Result<>(null);
            }
        }.execute(userId);
    }
}

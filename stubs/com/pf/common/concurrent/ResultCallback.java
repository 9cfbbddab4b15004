// Stand-in for the outside library com.pf.common: a future callback with optional hooks (see com.pf.common.futures.ResultCallback).
package com.pf.common.concurrent;

public abstract class ResultCallback<T> extends com.pf.common.futures.ResultCallback<T> {
}

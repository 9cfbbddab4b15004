// Stand-in for the outside library com.pf.common: a future callback whose methods are all optional.
package com.pf.common.futures;

public abstract class FutureResultCallback<T> extends ResultCallback<T> {
}

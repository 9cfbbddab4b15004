// Stand-in for the outside library com.pf.common: a list filled off the main thread; onLoaded/onFinished run on the main thread.
package com.pf.common.utility;

import com.pf.common.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AsyncLoader<T> extends ArrayList<T> {

    // Loading starts at once.
    public AsyncLoader(Callable<List<T>> loader) {
        PromisedTask.EXECUTOR.execute(() -> {
            try {
                List<T> items = loader.call();
                AppContext.runOnUiThread(() -> {
                    try {
                        if (items != null) {
                            addAll(items);
                        }
                        onLoaded();
                    } finally {
                        onFinished();
                    }
                });
            } catch (Exception e) {
                Log.e("AsyncLoader", "load failed", e);
                AppContext.runOnUiThread(this::onFinished);
            }
        });
    }

    // The loaded items are in this list.
    protected void onLoaded() {
    }

    // After onLoaded, or after a failed load.
    protected void onFinished() {
    }
}

// Stand-in for the outside library com.pf.common: drops clicks that follow an accepted click too closely.
package com.pf.common.utility;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.TimeUnit;

public class ClickDebouncer {

    // Implemented by screens whose parts share one debouncer.
    public interface Host {
        ClickDebouncer getClickDebouncer();
    }

    public interface Provider {
        ClickDebouncer getLifecycleHelper();
    }

    public interface Listener {
    }

    private static final long DEFAULT_INTERVAL_MS = 500;

    private long blockedUntil;
    private boolean enabled = true;

    // While disabled, every click is dropped.
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Whether a click now is accepted; accepting one blocks clicks for intervalMs.
    private synchronized boolean accept(long intervalMs) {
        long now = SystemClock.uptimeMillis();
        if (!enabled || now < blockedUntil) {
            return false;
        }
        blockedUntil = now + intervalMs;
        return true;
    }

    public synchronized void block(long duration, TimeUnit unit, View view) {
        blockedUntil = Math.max(blockedUntil, SystemClock.uptimeMillis() + unit.toMillis(duration));
    }

    public View.OnClickListener wrap(View.OnClickListener l) {
        return debounce(DEFAULT_INTERVAL_MS, TimeUnit.MILLISECONDS, l);
    }

    public View.OnClickListener debounce(long interval, TimeUnit unit, View.OnClickListener l) {
        final long ms = unit.toMillis(interval);
        return v -> {
            if (accept(ms)) {
                l.onClick(v);
            }
        };
    }

    // Varargs only so that a one-argument lambda still resolves to the click form.
    public View.OnLongClickListener wrap(View.OnLongClickListener... listeners) {
        return wrapLongClick(listeners[0]);
    }

    public View.OnLongClickListener wrapLongClick(View.OnLongClickListener l) {
        return v -> accept(DEFAULT_INTERVAL_MS) && l.onLongClick(v);
    }
}

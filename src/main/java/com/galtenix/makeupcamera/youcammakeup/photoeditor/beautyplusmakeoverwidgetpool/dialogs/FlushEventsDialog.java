/*
 * Shows a progress dialog with a sending message while the analytics flush runs on an I/O thread.
 * When the flush ends, the dialog closes and the callback runs, both on the main thread. The flush
 * starts in show, so each call to show starts another flush.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool.dialogs;

import android.app.Activity;

import com.cyberlink.uma.UMA;
import com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover.R;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the queued analytics events while it shows, then closes and runs the caller's callback,
 * whether the sending worked or not.
 */
public class FlushEventsDialog extends ProgressDialog {
    private final Runnable onFlushCompleted;

    public FlushEventsDialog(Activity activity, Runnable onFlushCompleted) {
        super(activity);
        this.onFlushCompleted = onFlushCompleted;
        setMessage(R.string.flush_events_sending);
    }

    @Override
    public void show() {
        super.show();
        // onErrorComplete turns a failed flush into a normal completion. That way onFlushed runs
        // either way, and the subscribe needs no error handler.
        Completable.fromAction(UMA::flush)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorComplete()
                .subscribe(this::onFlushed);
    }

    private void onFlushed() {
        dismiss();
        if (onFlushCompleted != null) {
            onFlushCompleted.run();
        }
    }
}

// Stand-in for the outside library com.pf.common: builds liveness filters and wraps callbacks so they only run while their owner is alive.
package com.pf.common.utility;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.futures.ResultCallback;
import com.pf.common.utility.ActivityUtils.Condition;
import com.pf.common.utility.ActivityUtils.HangUpFilter;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public final class AccessChecker {

    private AccessChecker() {
    }

    // Owners: an activity, fragment, panel, dialog, view, context or another condition.
    public static HangUpFilter of(Object owner) {
        return () -> ActivityUtils.isOwnerAlive(owner);
    }

    public static HangUpFilter check(Object owner) {
        return of(owner);
    }

    public static HangUpFilter check(Condition first, Condition second) {
        return allOf(first, second);
    }

    public static HangUpFilter a(Activity activity) {
        return of(activity);
    }

    public static HangUpFilter forActivity(Activity activity) {
        return of(activity);
    }

    public static HangUpFilter ofActivity(Activity activity) {
        return of(activity);
    }

    public static HangUpFilter checkActivity(Activity activity) {
        return of(activity);
    }

    public static HangUpFilter forFragment(Object fragment) {
        return of(fragment);
    }

    public static HangUpFilter ofFragment(Object fragment) {
        return of(fragment);
    }

    public static HangUpFilter forPanel(Object panel) {
        return of(panel);
    }

    public static HangUpFilter isAllowed(Object owner) {
        return of(owner);
    }

    public static HangUpFilter hangUpFilter(Object owner) {
        return of(owner);
    }

    public static HangUpFilter create(Object owner) {
        return of(owner);
    }

    public static boolean isAccessible(Activity activity) {
        return ActivityUtils.isActivityValid(activity);
    }

    public static HangUpFilter allOf(Condition... conditions) {
        return ActivityUtils.allOf(conditions);
    }

    public static HangUpFilter all(Condition... conditions) {
        return allOf(conditions);
    }

    public static HangUpFilter and(Condition... conditions) {
        return allOf(conditions);
    }

    public static HangUpFilter combine(Condition... conditions) {
        return allOf(conditions);
    }

    public static Runnable wrap(Condition condition, Runnable r) {
        return () -> {
            if (condition.pass()) {
                r.run();
            }
        };
    }

    // Varargs only so that a plain lambda resolves to the Runnable form.
    public static Action wrap(Condition condition, Action... actions) {
        return () -> {
            if (condition.pass()) {
                for (Action a : actions) {
                    a.run();
                }
            }
        };
    }

    public static View.OnClickListener wrap(Condition condition, View.OnClickListener l) {
        return v -> {
            if (condition.pass()) {
                l.onClick(v);
            }
        };
    }

    public static DialogInterface.OnClickListener wrap(Condition condition, DialogInterface.OnClickListener l) {
        return (dialog, which) -> {
            if (condition.pass()) {
                l.onClick(dialog, which);
            }
        };
    }

    public static <T> FutureCallback<T> wrap(Condition condition, FutureCallback<T> c) {
        // A ResultCallback keeps its completion hooks.
        final FutureCallback<T> callback = ResultCallback.dispatcher(c);
        return new FutureCallback<T>() {
            @Override
            public void onSuccess(T result) {
                if (condition.pass()) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (condition.pass()) {
                    callback.onFailure(t);
                }
            }
        };
    }

    // Varargs only so that method references keep resolving to the View.OnClickListener form.
    @SafeVarargs
    public static <T> Consumer<T> wrap(Condition condition, Consumer<T>... consumers) {
        return value -> {
            if (condition.pass()) {
                for (Consumer<T> c : consumers) {
                    c.accept(value);
                }
            }
        };
    }

    public static Runnable a(Condition condition, Runnable r) {
        return wrap(condition, r);
    }

    public static View.OnClickListener a(Condition condition, View.OnClickListener l) {
        return wrap(condition, l);
    }

    public static Runnable guard(Condition condition, Runnable r) {
        return wrap(condition, r);
    }

    public static View.OnClickListener guard(Condition condition, View.OnClickListener l) {
        return wrap(condition, l);
    }

    public static <T> FutureCallback<T> guard(Condition condition, FutureCallback<T> callback) {
        return wrap(condition, callback);
    }

    public static View.OnClickListener guardClick(Condition condition, View.OnClickListener l) {
        return wrap(condition, l);
    }

    public static Runnable wrapRunnable(Condition condition, Runnable r) {
        return wrap(condition, r);
    }

    public static View.OnClickListener wrapListener(Condition condition, View.OnClickListener l) {
        return wrap(condition, l);
    }

    public static <T> FutureCallback<T> wrapCallback(Condition condition, FutureCallback<T> callback) {
        return wrap(condition, callback);
    }
}

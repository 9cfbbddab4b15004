// Stand-in for the outside library com.pf.common: one observer for Completable, Single, Maybe and Observable that runs callbacks and logs errors.
package com.pf.common.rx;

import com.pf.common.utility.Log;

import io.reactivex.CompletableObserver;
import io.reactivex.MaybeObserver;
import io.reactivex.Observer;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public class LoggingObserver<T> implements CompletableObserver, SingleObserver<T>, MaybeObserver<T>, Observer<T> {

    private final Action onComplete;
    private final Consumer<? super T> onValue;
    private final Consumer<? super Throwable> onError;

    public LoggingObserver(Action onComplete, Consumer<? super T> onValue, Consumer<? super Throwable> onError) {
        this.onComplete = onComplete;
        this.onValue = onValue;
        this.onError = onError;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(T value) {
        onNext(value);
        onComplete();
    }

    @Override
    public void onNext(T value) {
        if (onValue != null) {
            try {
                onValue.accept(value);
            } catch (Exception e) {
                onError(e);
            }
        }
    }

    @Override
    public void onComplete() {
        if (onComplete != null) {
            try {
                onComplete.run();
            } catch (Exception e) {
                onError(e);
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        if (onError != null) {
            try {
                onError.accept(t);
                return;
            } catch (Exception e) {
                t = e;
            }
        }
        Log.e("RxObserver", "", t);
    }
}

package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeoverwidgetpool;

import io.reactivex.disposables.Disposable;

/**
 * A widget that disposes the subscriptions handed to it when it goes away.
 */
public interface DisposableHost {
    void addDisposable(Disposable disposable);
}

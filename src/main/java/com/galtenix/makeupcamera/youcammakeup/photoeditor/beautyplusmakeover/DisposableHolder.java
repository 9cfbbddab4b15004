/*
 * Lets callers register RxJava Disposables with an owner, or remove them again.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

import io.reactivex.disposables.Disposable;

public interface DisposableHolder {
    void addDisposable(Disposable disposable);

    void removeDisposable(Disposable disposable);
}

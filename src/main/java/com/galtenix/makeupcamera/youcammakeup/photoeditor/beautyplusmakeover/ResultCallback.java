/*
 * Deprecated generic callback reporting one result, error or cancel value, each with its own type
 * parameter.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeover;

@Deprecated
public interface ResultCallback<T_Result, T_Error, T_Cancel> {
    @Deprecated
    void onResult(T_Result result);

    @Deprecated
    void onError(T_Error error);

    @Deprecated
    void onCancel(T_Cancel cancel);
}

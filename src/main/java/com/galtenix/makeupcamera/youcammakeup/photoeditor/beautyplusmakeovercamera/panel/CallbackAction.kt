package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel

/**
 * Runs the given callback as an Rx action.
 */
internal class CallbackAction(private val callback: () -> Unit) : io.reactivex.functions.Action {
    override fun run() {
        // Exceptions from the callback propagate to whatever runs this action.
        callback.invoke()
    }
}

/*
 * Adapts a Kotlin lambda to an RxJava Action, discarding whatever it returns.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.consultationmode

import io.reactivex.functions.Action

class FunctionAction(private val block:()->Any):Action {

    override fun run() {
        block()
    }
}

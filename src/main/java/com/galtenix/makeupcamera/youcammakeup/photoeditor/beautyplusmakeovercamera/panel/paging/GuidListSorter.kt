/*
 * Sorts a list of GUID strings into natural order, in place, and returns that same list so it can
 * serve as an RxJava map function.
 */
package com.galtenix.makeupcamera.youcammakeup.photoeditor.beautyplusmakeovercamera.panel.paging

import io.reactivex.functions.Function
import java.util.Collections

object GuidListSorter : Function<List<String>, List<String>> {
    @Throws(Exception::class)
    override fun apply(t: List<String>): List<String> {
        return sortGuids(t)
    }

    fun sortGuids(list: List<String>): List<String> {
        Collections.sort(list)
        return list
    }
}

// Stand-in for the SimpleRecyclerView library (com.jaychang.srv), written from the app's calls.
package com.jaychang.srv

/** A cell that can tell whether a new item changes what it shows, and with which bind payload. */
interface Updatable<T> {
    fun areContentsTheSame(newItem: T): Boolean

    fun getChangePayload(newItem: T): Any?
}

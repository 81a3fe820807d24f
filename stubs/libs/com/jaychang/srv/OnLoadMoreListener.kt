// Stand-in for the SimpleRecyclerView library (com.jaychang.srv), written from the app's calls.
package com.jaychang.srv

/**
 * Asked by [SimpleRecyclerView] when the list is scrolled to its last row: onLoadMore is called
 * if shouldLoadMore allows it and the list is not already loading more.
 */
interface OnLoadMoreListener {
    fun shouldLoadMore(): Boolean

    fun onLoadMore()
}

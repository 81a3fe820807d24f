package com.weltario.weltario.widget

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls onShouldLoadMore when a downward scroll shows the last item of the list.
 */
abstract class SimpleRecyclerViewLoadMoreListener : RecyclerView.OnScrollListener() {

    abstract fun onShouldLoadMore()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
            onShouldLoadMore()
        }
    }
}

package com.weltario.weltario.widget

import com.jaychang.srv.OnLoadMoreListener
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ScopeProvider
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable

/**
 * Feeds a paged EventWithPayload stream into a SimpleRecyclerView: ADD appends one cell per item,
 * CLEAR empties the list, END stops asking for more. The first page is asked for at once, later
 * pages when the list scrolls to its end (unless loadMoreOnScroll is false). While paused, events
 * are ignored and no page is asked for.
 */
abstract class RecyclerViewListHelper<T>(
    private val recyclerView: SimpleRecyclerView,
    observable: Observable<EventWithPayload<T>>,
    onDestroyScopeProvide: ScopeProvider,
    loadMoreOnScroll: Boolean = true
) {
    private var isPaused = false
    private var isEnded = false
    private var firstAddSent = false
    private var count = 0

    abstract fun onGetMore()

    abstract fun getCellFromData(data: T, position: Int): SimpleCell<*, *>?

    open fun cellsAdded() {}

    open fun afterFirstAddSent() {}

    init {
        if (loadMoreOnScroll) {
            recyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun shouldLoadMore(): Boolean = !isPaused && !isEnded

                override fun onLoadMore() {
                    onGetMore()
                }
            })
        }
        observable.uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
            if (!isPaused) onEvent(it)
        }
        onGetMore()
    }

    private fun onEvent(e: EventWithPayload<T>) {
        when (e.event) {
            EventWithPayload.EVENT.ADD -> {
                recyclerView.isLoadingMore = false
                recyclerView.addCells(e.p.mapIndexedNotNull { i, d -> getCellFromData(d, count + i) })
                count += e.p.size
                cellsAdded()
                if (!firstAddSent && e.p.isNotEmpty()) {
                    firstAddSent = true
                    afterFirstAddSent()
                }
            }
            EventWithPayload.EVENT.CLEAR -> {
                recyclerView.removeAllCells()
                count = 0
                isEnded = false
            }
            EventWithPayload.EVENT.LOADING -> recyclerView.isLoadingMore = true
            EventWithPayload.EVENT.END -> {
                recyclerView.showEndStateView()
                isEnded = true
            }
            EventWithPayload.EVENT.ERROR -> {
                recyclerView.isLoadingMore = false
                recyclerView.context.showToast(e.errorMessage ?: "error")
            }
        }
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun resetFirstAddSent() {
        firstAddSent = false
    }
}

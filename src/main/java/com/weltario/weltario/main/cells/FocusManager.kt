/*
 * Tracks which row of a SimpleRecyclerView has focus and tells cells that implement FocusableCell
 * when they gain or lose it. A scroll listener added at construction records the scroll state and
 * sums the vertical distance while the user drags. When scrolling settles, it picks the first
 * visible row after a downward drag and the last visible row otherwise. The chosen index is kept
 * in pos, so callbacks fire only when the picked row changes. The host calls onStop and onResume
 * to unfocus and then refocus the same row around a pause.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.utility.showDebugToast

class FocusManager(val recyclerView: SimpleRecyclerView) {

    /**
     * Sum of dy while dragging, where a positive value means the content moved toward later rows;
     * it is reset to zero at each idle, so it covers one gesture only.
     */
    private var accumulatedDy = 0
    /**
     * Latest state from onScrollStateChanged; onScrolled adds to accumulatedDy only while this is
     * dragging, so fling and settle distance are ignored.
     */
    private var scrollState = 0
    /**
     * Adapter index of the focused cell, or -1 before one is chosen; getOrNull(-1) returns null,
     * so unfocusing while it is -1 does nothing.
     */
    private var pos = -1

    // init focus
    private var isInit = true

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                Log.d(toString(),"newState $newState")
                scrollState = newState
                // Direction comes from the drag sum: drags of +40 and +60 give 100 > 0, which
                // picks the first visible row, while zero or a negative sum, including a settle
                // with no drag, picks the last visible row.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    findAndUpdate(accumulatedDy > 0)
                    accumulatedDy = 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView !is SimpleRecyclerView) return
                // The first onScrolled event sets the initial focus once, and a dy of 0 or less
                // selects the last visible row.
                if (isInit) {
                    isInit = false
                    findAndUpdate(dy > 0)
                }
                if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    accumulatedDy += dy
                }
            }
        })
    }

    /**
     * Works only with a LinearLayoutManager or a subclass of it; otherwise nothing happens. If the
     * list shows no rows, the find call gives -1, getOrNull yields null, and pos becomes -1.
     */
    private fun findAndUpdate(isScrollDown: Boolean = true) {
        val layoutManager = recyclerView.layoutManager
        if(layoutManager is LinearLayoutManager){
            val position = if (isScrollDown) {
                layoutManager.findFirstVisibleItemPosition()
            } else {
                layoutManager.findLastVisibleItemPosition()
            }
            // If the index is unchanged, no callbacks fire, so repeated idle events do not refocus
            // the same cell.
            if(pos!=position){
                val unFocusCell = recyclerView.getAllCells().getOrNull(pos)
                if (unFocusCell is FocusableCell) {
                    unFocusCell.onUnFoucus()
                }
                Log.d(toString(),"UnFocusing ${pos}")
                recyclerView.context?.showDebugToast("UnFocusing ${pos}")
                val focusCell = recyclerView.getAllCells().getOrNull(position)
                if (focusCell is FocusableCell) {
                    focusCell.onFoucus(recyclerView.context)
                }
                recyclerView.context?.showDebugToast("Focusing ${position}")
                Log.d(toString(),"Focusing ${position}")
                pos = position
            }
        }
    }

    /**
     * Sends onFoucus again to the stored row without an unfocus first. If nothing was focused yet,
     * it falls back to findAndUpdate with its default, which is the first visible row.
     */
    fun onResume(){
        if(pos!=-1){
            val focusCell = recyclerView.getAllCells().getOrNull(pos)
            if (focusCell is FocusableCell) {
                focusCell.onFoucus(recyclerView.context)
            }
            recyclerView.context?.showDebugToast("Focusing ${pos}")
            Log.d(toString(),"Focusing ${pos}")
        }else{
            findAndUpdate()
        }
    }

    /**
     * pos is left unchanged so that onResume can refocus the same row.
     */
    fun onStop(){
        val unFocusCell = recyclerView.getAllCells().getOrNull(pos)
        if (unFocusCell is FocusableCell) {
            unFocusCell.onUnFoucus()
        }
        recyclerView.context?.showDebugToast("UnFocusing ${pos}")
        Log.d(toString(),"Focusing ${pos}")
    }

    /**
     * Only cells that implement this receive the callbacks; all other cells fail the is checks and
     * are skipped.
     */
    interface FocusableCell {
        fun onFoucus(context: Context)
        fun onUnFoucus()
    }
}

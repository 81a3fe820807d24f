package com.weltario.weltario.itin.activities

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.DragEvent
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.InfoProvider
import com.weltario.weltario.itin.cells.ItinDayCell
import com.weltario.weltario.itin.cells.ItinTimeCell
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.view.DeleteView
import com.weltario.weltario.itin.view.SaveLocationView
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.itin.viewModels.EditItinViewModel.DayChange.DAY_CHANGE_ACTION
import com.weltario.weltario.itin.viewModels.ItinDayInfoProvider
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapToOther
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.notifyAllItemChage
import io.reactivex.Observable

class EditItinActivity : LanguageSupportActivity(), MapManager.OnMarkerClickListener,
    DeleteView.DeleteViewInterface, View.OnClickListener,
    InfoProvider, SaveLocationView.SavedViewInterface {

    /**
     * Drag receiver for a linear SimpleRecyclerView. Subclasses decide what to accept, and this
     * class maps touch points to insertion positions and auto-scrolls near the edges.
     */
    abstract class ReceiverDragListenrer : View.OnDragListener {
        protected var simpleRecyclerView: SimpleRecyclerView? = null
        private var orientationHelper: OrientationHelper? = null
        private val postionArray = IntArray(2)

        private var scrollingUP: Boolean = false
        private var scrollingDown: Boolean = false

        /**
         * Returning true from ACTION_DRAG_STARTED is what keeps this view getting later events for
         * the drag. Every branch without its own return reaches the final true.
         */
        override fun onDrag(v: View?, event: DragEvent?): Boolean {
            Log.d("drag", event.toString())
            if (v == null || event == null) return false
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> onStart(event.localState)
                DragEvent.ACTION_DRAG_ENTERED -> handleEnter(event.localState)
                DragEvent.ACTION_DRAG_LOCATION -> {
                    when {
                        // When a move is declined this returns false, so neither the position
                        // lookup nor auto-scroll runs for that event.
                        shouldHandleMove(event.localState) -> {
                            handleMove(
                                findIteimPostition(event.x, event.y),
                                event.localState
                            )
                            handleScroll(event.x, event.y)
                            return true
                        }
                        else -> return false
                    }
                }
                DragEvent.ACTION_DRAG_EXITED -> {
                    stopScrolling()
                    handleExit(event.localState)
                }
                // Scrolling is stopped whether or not the drop is accepted, so the list does not
                // keep moving after release.
                DragEvent.ACTION_DROP -> {
                    //if we accept drop
                    return when {
                        shouldHandleDrop(event.localState) -> {
                            stopScrolling()
                            handleDrop(findIteimPostition(event.x, event.y), event.localState)
                            true
                        }
                        else -> {
                            stopScrolling()
                            false
                        }
                    }
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    stopScrolling()
                    handleEnd(event.localState)
                    // ENDED is sent to every listener that accepted STARTED, so cleanup in
                    // handleEnd runs even when no drop happened here.
                    return false
                }
            }
            return true
        }

        /**
         * Attach only once per listener. A second call throws before any state changes.
         */
        fun attachToSimpleRecyclerView(view: SimpleRecyclerView) {
            if (simpleRecyclerView != null) throw IllegalStateException("already attached to a recyclerview")
            simpleRecyclerView = view
            setUpOrientationHelper(view)
            view.setOnDragListener(this)
        }

        private fun setUpOrientationHelper(recyclerView: SimpleRecyclerView) {
            // The orientation helper needs a LinearLayoutManager orientation. Any other layout
            // manager is rejected.
            if (recyclerView.layoutManager !is LinearLayoutManager) throw IllegalArgumentException(
                " Not linear lm"
            )
            orientationHelper = recyclerView.layoutManager?.let {
                OrientationHelper.createOrientationHelper(
                    it,
                    (recyclerView.layoutManager as LinearLayoutManager).orientation
                )
            }
        }

        /**
         * Returns the same shared array on every call, so callers must read it before the next
         * lookup. Index 0 is the item under the touch and index 1 is the one after it. [-1, -1]
         * means no lookup was possible.
         */
        private fun findIteimPostition(touchX: Float, touchY: Float): IntArray {
            if (simpleRecyclerView == null) return setInvaildArray()
            if (orientationHelper == null) return setInvaildArray()
            val lm = simpleRecyclerView!!.layoutManager
            if (lm is LinearLayoutManager) {
                //pick an x or y to test against
                val toDetermain =
                    if (lm.orientation == RecyclerView.HORIZONTAL) {
                        touchX
                    } else {
                        touchY
                    }
                //if nocells?
                if (lm.childCount == 0) {
                    postionArray[0] = 0
                    postionArray[1] = 1
                }
                //otherwise start checking
                (0 until lm.childCount).forEach {
                    val child = lm.getChildAt(it)
                    child ?: return@forEach
                    val start = orientationHelper!!.getDecoratedStart(child)
                    val end = orientationHelper!!.getDecoratedEnd(child)
                    val center = (start + end) / 2
                    Log.d(
                        "EdititinActivity",
                        " toDetermain $toDetermain start $start end $end center $center childCount ${lm.childCount} $it"
                    )
                    // Either half of a child gives the same pair. For example, a child spanning
                    // 100 to 200 (center 150) at adapter position 4 yields [4, 5] for any touch
                    // from 100 to 200.
                    if (start <= toDetermain && toDetermain <= center) {
                        // we are above the middle in the top half of this item
                        val position = lm.getPosition(child)
                        postionArray[0] = position
                        postionArray[1] = position + 1
                        return postionArray
                    } else if (center <= toDetermain && toDetermain <= end) {
                        val position = lm.getPosition(child)
                        postionArray[0] = position
                        postionArray[1] = position + 1
                        return postionArray
                    }
                }
                //otherwise we fell through to the end and are below everything
                postionArray[0] = simpleRecyclerView!!.allCells.size
                postionArray[1] = simpleRecyclerView!!.allCells.size + 1
                return postionArray

            }
            return setInvaildArray()
        }

        /**
         * Marks the result as invalid with -1 in both slots.
         */
        private fun setInvaildArray(): IntArray {
            postionArray[0] = -1
            postionArray[1] = -1
            return postionArray
        }

        private fun scrollDown() {
            // The flag stops a new smooth scroll from starting on every location event while one
            // is already running. stopScrolling clears it.
            if (scrollingDown) return
            simpleRecyclerView?.stopScroll()
            scrollingDown = true
            val smoothScroller = createSmoothScroller()
            // With no recycler view or no cells this targets position 0.
            smoothScroller.targetPosition = simpleRecyclerView?.allCells?.lastIndex ?: 0
            simpleRecyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
        }

        private fun scrollUp() {
            if (scrollingUP) return
            simpleRecyclerView?.stopScroll()
            scrollingUP = true
            val smoothScroller = createSmoothScroller()
            smoothScroller.targetPosition = 0
            simpleRecyclerView?.layoutManager?.startSmoothScroll(smoothScroller)
        }

        private fun createSmoothScroller(): LinearSmoothScroller =
            object : LinearSmoothScroller(simpleRecyclerView!!.context) {

                private val MILLISECONDS_PER_INCH = 500f

                // A fixed 2 ms per pixel, so scroll speed does not depend on screen density.
                override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                    return 2f
                }
            }


        private fun stopScrolling() {
            scrollingDown = false
            scrollingUP = false
            simpleRecyclerView?.stopScroll()
        }

        /**
         * Edge zones are 30dp wide and tested against x only. Inside the near edge the list
         * scrolls toward position 0, inside the far edge toward the last cell, and anywhere else
         * scrolling stops.
         */
        private fun handleScroll(x: Float, y: Float) {
            //boundaries
            val bound =
                Util.convertDPtoPX(30, simpleRecyclerView!!.context)
            when {
                0 < x && x < bound -> scrollUp()
                (simpleRecyclerView!!.width - bound) < x && x < simpleRecyclerView!!.width -> scrollDown()
                else -> {
                    stopScrolling()
                }
            }

        }

        /**
         * handle when the drag starts on the intial view
         */
        abstract fun onStart(localState: Any)

        /**
         * should this event be handled?
         */
        abstract fun shouldHandleDrop(localState: Any): Boolean

        abstract fun handleEnter(localState: Any)

        abstract fun shouldHandleMove(localState: Any): Boolean

        abstract fun handleMove(posArray: IntArray, localState: Any)

        abstract fun handleExit(localState: Any)

        abstract fun handleDrop(posArray: IntArray, localState: Any)

        abstract fun handleEnd(localState: Any)
    }

    data class ItinInternalData(
        val startTime: Int = 0,
        val endTime: Int = 0,
        val number: Int,
        val location: DataLocation?,
        val day: Int
    )

    private class DayRecyclerViewController(
        val recyclerView: SimpleRecyclerView,
        val itinDayInfoPro: ItinDayInfoProvider
    ) {

        fun updateDayChange(dayChange: EditItinViewModel.DayChange) {
            when (dayChange.action) {
                // For TOTAL, index is the day count, so index 3 rebuilds days 0, 1 and 2.
                DAY_CHANGE_ACTION.TOTAL -> {
                    recyclerView.removeAllCells()
                    recyclerView.addCells(
                        (0 until dayChange.index).map {
                            ItinDayCell(
                                it,
                                itinDayInfoPro
                            )
                        })
                }
                DAY_CHANGE_ACTION.ADD -> {
                    recyclerView.addCell(ItinDayCell(dayChange.index, itinDayInfoPro))
                }
                DAY_CHANGE_ACTION.REMOVE -> {
                    recyclerView.removeCell(dayChange.index)
                }
            }
        }

        fun notifyUpdate() {
            recyclerView.notifyAllItemChage()
        }

        /**
         * After adds or removes, each cell's item is reset to its current index so the day numbers
         * stay in sequence.
         */
        fun update() {
            //give each cell its index as item, then refresh all
            recyclerView.allCells.forEachIndexed { i, simpleCell ->
                simpleCell.setItem(i)
            }
            recyclerView.notifyAllItemChage()
        }
    }

    private class TimeRecyclerViewController(val recyclerView: SimpleRecyclerView) {

        fun newData(mutableList: MutableList<ItinMainData>) {
            recyclerView.removeAllCells()
            // The first entry is skipped, so n entries produce n - 1 time cells. An empty or
            // one-entry list leaves the view empty.
            recyclerView.addCells(mutableList.mapIndexedNotNull { i, itinMainData ->
                if (i == 0) {
                    null
                } else {
                    ItinTimeCell(itinMainData)
                }

            })
        }

    }

    class ShowGPSDialog : PickerDialogFragment() {
        override fun getTitleResourceId(): Int? {
            return R.string.enable_gps
        }

        override fun handleConfirmClick() {
            // Opens the system location settings screen so the user can turn GPS on.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            dismiss()
        }

    }

    companion object {

        /**
         * The itinerary id travels in the intent extras under Constants.ITIN_ID_TAG.
         */
        fun startMyItinEdit(context: Context, itinID: Int) {
            val intent = Intent(context, EditItinActivity::class.java)
            intent.putExtra(Constants.ITIN_ID_TAG, itinID)
            context.startActivity(intent)
        }

    }

    class CurrentCityFirstLocationViewModel : ViewModel() {

        /**
         * Asks for only the first page with one item, to get the city's first location.
         */
        fun getCurrentCityFirstLocationObs(city_id: String): Observable<Resource<DataLocation>> {
            return MainRepository.listLocations(
                city_id = city_id,
                page = 0,
                per_page = 1
            ).mapToOther {
                it.first()
            }.onErrorReturn {
                // Errors become a Resource.error with null data, so subscribers get a value
                // instead of the stream terminating with an error.
                Resource.error(it, null)
            }
        }

    }

}

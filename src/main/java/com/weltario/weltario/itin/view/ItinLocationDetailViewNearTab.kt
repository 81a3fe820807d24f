/*
 * Shows a row of category cells above a list of nearby locations, both driven by view models
 * shared at activity scope. Clicking a category sets the near filter in LocationDetailViewModel
 * and raises a one-shot flag; when the list helper next adds cells, the flag triggers a report of
 * the completely visible locations, which otherwise happens only when scrolling comes to rest. The
 * location list stays empty until setObservable wires a RecyclerViewListHelper to an event stream
 * and asks the view model for more items on demand. View model change subscriptions live only
 * between attach and detach.
 */
package com.weltario.weltario.itin.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.ItinSuggestionCateCell
import com.weltario.weltario.itin.cells.ItinSuggestionLocationCell
import com.weltario.weltario.itin.data.SuggestionLocationIndexPack
import com.weltario.weltario.itin.repository.ItinSuggestionLocationDataPool
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.itin.viewModels.LocationDetailViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

/**
 * The context must be a FragmentActivity for init to succeed, and also a LanguageSupportActivity
 * before setObservable is called; otherwise the casts throw ClassCastException.
 */
class ItinLocationDetailViewNearTab(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    var listHelper: RecyclerViewListHelper<DataLocation>? = null
    val cateListRecyclerview: SimpleRecyclerView
    val locationRecyclerView: SimpleRecyclerView

    val vm: LocationDetailViewModel
    val itinEditVm: EditItinViewModel

    /**
     * Set by a category click and consumed by the first cellsAdded after it, so results for a new
     * filter are reported without waiting for a scroll.
     */
    private var categoryJustChanged = false

    // Holds the view model subscriptions while the view is attached to a window
    private val attachedSubscriptions = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.itin_location_detail_view_near_tab, this, true)
        // Both view models come from the activity's provider, so other views in the same activity
        // get the same instances and state.
        vm = ViewModelProviders.of((context as FragmentActivity)).get(LocationDetailViewModel::class.java)
        itinEditVm = ViewModelProviders.of(context as FragmentActivity).get(EditItinViewModel::class.java)

        cateListRecyclerview = findViewById(R.id.itin_location_detail_view_near_tab_cate_list)
        locationRecyclerView = findViewById(R.id.itin_location_detail_view_near_tab_location_list)

        // Category cells are created once here from cateList; afterwards they are only refreshed
        // when nearTabChangeObservable emits.
        cateListRecyclerview.addCells(ItinSuggestionLocationDataPool.cateList.map { cate ->
            val cell = ItinSuggestionCateCell(cate, vm)
            cell.setOnCellClickListener({
                vm.setNearRepositoryFilter(it as ItinSuggestionLocationDataPool.ItinSuggestionLocationCate)
                categoryJustChanged = true
            })
            cell
        })

       locationRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reporting only at SCROLL_STATE_IDLE gives one report per scroll or fling rather
                // than one per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateNearby(recyclerView)
                }
            }
        })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // These subscriptions are added on every attach and cleared on detach, so repeated attach
        // and detach cycles never stack duplicate handlers.
        attachedSubscriptions.add(itinEditVm.onItinContentChangeObservable.uiThread().subscribe { locationRecyclerView.notifyAllItemChage() })

        attachedSubscriptions.add(vm.nearTabChangeObservable.subscribe { cateListRecyclerview.notifyAllItemChage() })
    }

    override fun onDetachedFromWindow() {
        // clear() rather than dispose() keeps the composite usable, because a disposed
        // CompositeDisposable would immediately dispose anything added on the next attach.
        attachedSubscriptions.clear()
        super.onDetachedFromWindow()
    }

    // Reports the completely visible location cells, with their list positions, to the view model
    private fun updateNearby(recyclerView: RecyclerView?) {
        if (recyclerView !is SimpleRecyclerView) return
        val linearLayoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val firstFullyVisible = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
        val lastFullyVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition()
        // LinearLayoutManager returns -1 when no item is completely visible, for example with an
        // empty list or a cell taller than the viewport.
        if (firstFullyVisible == -1 || lastFullyVisible == -1) return
        vm.newVisibleNearLocation(
            recyclerView.allCells.subList(firstFullyVisible, lastFullyVisible + 1).mapIndexedNotNull {
                index, any ->
                (any as? ItinSuggestionLocationCell)?.let {
                    SuggestionLocationIndexPack(
                        it.item,
                        index + firstFullyVisible
                    )
                }

            })
    }

    /**
     * Each call builds a new helper on the same RecyclerView, tied to the activity's
     * onDestroyScopeProvide.
     */
    fun setObservable(observable: Observable<EventWithPayload<DataLocation>>) {
        listHelper =
            object : RecyclerViewListHelper<DataLocation>(
                locationRecyclerView,
                observable, (context as LanguageSupportActivity).onDestroyScopeProvide
            ) {
                override fun onGetMore() {
                    vm.getMoreNearLocation()
                }

                // The position argument is ignored; each cell depends only on its data and the
                // edit view model.
                override fun getCellFromData(data: DataLocation, postition: Int) =
                    ItinSuggestionLocationCell(data, itinEditVm)

                override fun cellsAdded() {
                    super.cellsAdded()
                    // The flag is cleared before reporting, so later batches such as paging from
                    // onGetMore don't trigger reports.
                    if (categoryJustChanged) {
                        categoryJustChanged = false
                        updateNearby(locationRecyclerView)
                    }
                }
            }
    }
}

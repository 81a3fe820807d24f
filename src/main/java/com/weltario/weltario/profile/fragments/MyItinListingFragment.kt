/*
 * Shows a paged list of the user's itineraries on top of ListingFragment, which this class
 * supplies with a layout, a recycler view, an event stream and a cell factory. Each DataUserItin
 * becomes an ItinCell, and getMore asks the view model for the next page. Pull-to-refresh reloads
 * the itinerary repository. After each emitted event, the refresh spinner is switched off.
 */
package com.weltario.weltario.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.ItinCell
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.fragments.ListingFragment
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.viewModels.ProfileFragmentViewModel

import io.reactivex.Observable

class MyItinListingFragment: ListingFragment<DataUserItin>() {
    /**
     * Both lateinit fields are set only in onViewCreated, so touching them earlier throws.
     */
    private lateinit var vm: ProfileFragmentViewModel
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout


    override fun getView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View
            = inflater!!.inflate(R.layout.post_list, container, false)


    /**
     * doAfterNext runs once each event has been passed downstream, so the spinner stops after that
     * event is handled, not before.
     */
    override fun getObserVable(): Observable<EventWithPayload<DataUserItin>> = vm.getItinObs().doAfterNext {
            swipeRefreshLayout.isRefreshing = false
        }

    override fun getRecyclerView(view: View)
            = view.findViewById<SimpleRecyclerView>(R.id.recycler_view)


    override fun getCellFromData(data: DataUserItin, position: Int)= ItinCell(data, true)

    override fun getMore() {
        vm.getMoreItin()
    }

    override fun onCellsAdded() {}

    override fun onAfterFirstAddSent() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fields are assigned before super.onViewCreated, because getObserVable reads both vm
        // and swipeRefreshLayout. Any call to it from the superclass at that point needs them set.
        // The view model is scoped to this fragment.
        vm = ViewModelProviders.of(this).get(ProfileFragmentViewModel::class.java)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener { vm.itinRepository.reload() }

        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        fun newInstance(): MyItinListingFragment = MyItinListingFragment()
    }
}

/*
 * Lists the itineraries of one user, identified by an id passed in the fragment arguments, inside
 * a swipe-to-refresh list. The generic ListingFragment base drives the flow: this class supplies
 * the layout, the recycler view, the event stream, one ItinCell per item and a page loader. All
 * data comes from the view model's itinerary repository, and pull-to-refresh asks that repository
 * to reload.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.ItinCell
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.viewModels.OtherProfileViewModel

import io.reactivex.Observable

class OthersItineratiesListingFragment: ListingFragment<DataUserItin>() {

    companion object {
        /**
         * The id travels in the arguments bundle; onViewCreated reads it with !!, so an instance
         * created without these arguments throws there.
         */
        fun newInstance(userid : Int): OthersItineratiesListingFragment {
            val fragment = OthersItineratiesListingFragment()
            val args = Bundle()
            args.putInt(Constants.USER_ID_TAG, userid)
            fragment.arguments = args
            return fragment
        }
    }

    private lateinit var vm : OtherProfileViewModel
    private lateinit var swipeRefreshLayout : SwipeRefreshLayout

    override fun getView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.post_list, container, false)
    }

    override fun getObserVable(): Observable<EventWithPayload<DataUserItin>> {
        return vm.itinRepository.dataObservalbe
                            .doAfterNext {
                                swipeRefreshLayout.isRefreshing = false
                            }
    }

    override fun getRecyclerView(view: View): SimpleRecyclerView {
        return view.findViewById(R.id.recycler_view)
    }

    override fun getCellFromData(data: DataUserItin, position: Int): SimpleCell<*, *> {
        return ItinCell(data)
    }

    override fun getMore() {
        vm.itinRepository.getMore()
    }

    override fun onAfterFirstAddSent() {

    }

    override fun onCellsAdded() {

    }

    /**
     * vm and swipeRefreshLayout are lateinit and read by getObserVable and getMore, so both are
     * assigned before super.onViewCreated runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vm = ViewModelProviders.of(this).get(OtherProfileViewModel::class.java)
        vm.init(arguments!!.getInt(Constants.USER_ID_TAG))
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        swipeRefreshLayout.setOnRefreshListener { vm.itinRepository.reload() }

        super.onViewCreated(view, savedInstanceState)
    }
}

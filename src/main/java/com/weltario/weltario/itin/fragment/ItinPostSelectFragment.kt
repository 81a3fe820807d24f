/*
 * Shows a paged list of posts from MainRepository.listMyPost and hands the tapped one back to the
 * shared itinerary-editing view model. A companion factory sets the arguments, and onCreate reads
 * them into fields. onCreate also builds a data pool whose requests depend on the select type.
 * onViewCreated binds the pool's data stream to the recycler view and asks the pool for more pages
 * through the helper. A tap writes the chosen post either to a location slot (day and position) or
 * to the itinerary itself, then pops this fragment off the back stack.
 */
package com.weltario.weltario.itin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.cells.PostsCell
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.widget.RecyclerViewListHelper

import io.reactivex.Observable

class ItinPostSelectFragment : AutoDisposeFragment() {

    private lateinit var vm: EditItinViewModel
    private lateinit var pool: GeneralDataPool<Observable<DataPost>>
    private var itinDay = -1
    private var itinPostion = -1
    private var postSelectType = ITIN_POST_SELECT_TYPE_LOCATION
    private var locationId = ""
    private lateinit var recyclerview: SimpleRecyclerView
    private lateinit var helper: RecyclerViewListHelper<Observable<DataPost>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to the activity, so it is shared with other fragments of that
        // activity and keeps the selection after this fragment is popped.
        vm = ViewModelProviders.of(requireActivity())[EditItinViewModel::class.java]
        locationId = arguments?.getString(Constants.LOCATION_ID_TAG) ?: ""
        // Bundle.getInt yields 0 for a missing key, so -1 remains only when there are no arguments
        // at all. A fragment from newItinSelectPostInstance therefore gets day and position 0.
        itinDay = arguments?.getInt(ITIN_DAY_TAG) ?: -1
        itinPostion = arguments?.getInt(ITIN_POSITION_TAG) ?: -1
        postSelectType = arguments?.getInt(ITIN_POST_SELECT_TYPE_TAG)
                ?: ITIN_POST_SELECT_TYPE_ITIN
        pool = object : GeneralDataPool<Observable<DataPost>>() {
            // Filters by the location or by the itinerary's city, depending on the select type
            override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
                // Exactly one filter is non-null. Type 0 sends (cursor, hit, locationId, null),
                // and type 1 sends (cursor, hit, null, vm.cityId). vm.cityId is read on every page
                // request, not once.
                return MainRepository.listMyPost(cursor, hit,
                        if (postSelectType == ITIN_POST_SELECT_TYPE_LOCATION) locationId else null,
                        if (postSelectType == ITIN_POST_SELECT_TYPE_ITIN) vm.cityId else null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.itin_post_select_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerview = view.findViewById(R.id.itin_post_select_framgent_recyclerview)
        // The helper renders pool.dataObservalbe into the list for as long as scopeProvider
        // allows, and calls onGetMore to fetch the next page through the pool.
        helper = object : RecyclerViewListHelper<Observable<DataPost>>(recyclerview, pool.dataObservalbe, scopeProvider) {
            override fun onGetMore() {
                pool.getMore()
            }

            override fun getCellFromData(data: Observable<DataPost>, postition: Int): SimpleCell<*, *> {
                return PostsCell(data, lifecycle).apply {
                    // blockingFirst waits on the calling thread for the post's first emission, so
                    // the click handler stalls until that item's data has arrived.
                    setOnCellClickListener { it ->
                        if (postSelectType == ITIN_POST_SELECT_TYPE_LOCATION) {
                            vm.setLocationPost(itinDay, itinPostion, it.blockingFirst())
                        }
                        if (postSelectType == ITIN_POST_SELECT_TYPE_ITIN) {
                            vm.setItinPost(it.blockingFirst())
                        }
                        // The picked post reaches the caller only through the shared view model,
                        // since popping returns no result.
                        fragmentManager?.popBackStack()
                    }
                }
            }
        }
    }

    companion object {
        val ITIN_POST_SELECT_TYPE_TAG = "ITIN_POST_SELECT_TYPE_TAG"
        val ITIN_POST_SELECT_TYPE_LOCATION = 0
        val ITIN_POST_SELECT_TYPE_ITIN = 1

        val ITIN_DAY_TAG = "ITIN_DAY_TAG"
        val ITIN_POSITION_TAG = "ITIN_POSITION_TAG"

        /**
         * Builds a location-mode instance carrying the location and the itinerary slot (day,
         * position) that the chosen post fills.
         */
        fun newLocationSelectPostInstance(locationId: String, itinDay: Int, position: Int) = ItinPostSelectFragment().apply {
            arguments = Bundle().apply {
                putString(Constants.LOCATION_ID_TAG, locationId)
                putInt(ITIN_DAY_TAG, itinDay)
                putInt(ITIN_POSITION_TAG, position)
                putInt(ITIN_POST_SELECT_TYPE_TAG, ITIN_POST_SELECT_TYPE_LOCATION)
            }
        }

        /**
         * Itinerary mode needs no location or slot, because the city filter comes from the view
         * model.
         */
        fun newItinSelectPostInstance() = ItinPostSelectFragment().apply {
            arguments = Bundle().apply {
                putInt(ITIN_POST_SELECT_TYPE_TAG, ITIN_POST_SELECT_TYPE_ITIN)
            }
        }
    }
}

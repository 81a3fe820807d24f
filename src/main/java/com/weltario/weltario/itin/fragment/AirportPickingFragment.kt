/*
 * Shows a paged list of locations and lets the user mark one as the selected airport. The
 * departure airport held in the activity-scoped ItinCreationViewModel is the starting selection.
 * onViewCreated wires things in order: it finds the recycler, fetches the view model, reads the
 * initial selection, then builds a GeneralDataPool that requests pages from
 * MainRepository.listLocations. A RecyclerViewListHelper then renders the pool's data as
 * AirportCells and asks the pool for further pages. selectedAirport is the shared state, read when
 * cells are built and rewritten by the click handler.
 */
package com.weltario.weltario.itin.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.AirportCell
import com.weltario.weltario.itin.viewModels.ItinCreationViewModel
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.widget.RecyclerViewListHelper
import io.reactivex.Observable

class AirportPickingFragment : AutoDisposeFragment() {

    private lateinit var recyclerview: SimpleRecyclerView
    private lateinit var vm: ItinCreationViewModel
    private lateinit var repository: GeneralDataPool<DataLocation>
    private lateinit var helper: RecyclerViewListHelper<DataLocation>
    /**
     * Matching uses ==, so DataLocation equality decides which cells appear selected. A null value
     * marks none.
     */
    var selectedAirport: DataLocation? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = layoutInflater.inflate(R.layout.airport_picking_fragment, container, false)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerview = view.findViewById(R.id.airport_picking_fragment_recyclerview)

        // Scoping to the activity gives the same ItinCreationViewModel instance that other
        // fragments of that activity use.
        vm = ViewModelProviders.of(requireActivity()).get(ItinCreationViewModel::class.java)

        //selected required data
        selectedAirport = vm.dataObservable.blockingFirst().departureAirport

        repository = object : GeneralDataPool<DataLocation>() {
            // The cursor and hit values are passed through unchanged, which makes each call fetch
            // one page. The sixth filter is fixed to a one-element list and every other filter is
            // null.
            override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataLocation>>> {
                return MainRepository.listLocations(
                    cursor,
                    hit,
                    null,
                    null,
                    null,
                    listOf("54"),
                    null,
                    null,
                    null,
                    null
                );
            }
        }

        // The helper listens to the pool's data observable with the fragment's scopeProvider. It
        // calls onGetMore when it needs the next page.
        helper = object : RecyclerViewListHelper<DataLocation>(
            recyclerview,
            repository.dataObservalbe,
            scopeProvider
        ) {
            override fun onGetMore() {
                repository.getMore()
            }

            // Each cell's selected flag is computed when the cell is created, so cells built after
            // a click already reflect the new selection.
            override fun getCellFromData(data: DataLocation, postition: Int): SimpleCell<*, *> {
                return AirportCell(data, data == selectedAirport).apply {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataLocation> {
                        override fun onCellClicked(cellLocation: DataLocation) {
                            selectedAirport = cellLocation
                            // Every AirportCell is re-marked against the new selection. For
                            // example, if A was selected and B is clicked, A is set false and B
                            // true.
                            for (c in recyclerview.getAllCells()) {
                                (c as? AirportCell)?.apply {
                                    this.setSelected(item == selectedAirport)
                                }
                            }
                        }
                    })
                }
            }
        }
    }
}

/*
 * Shows a paged list of locations for one city and lets the user pick at most one of them, then
 * returns the pick as the activity result. The intent supplies the title, the city id and an
 * optional preselected location id. A data pool loads pages of locations, and a list helper turns
 * each location into a cell. Clicking a cell updates the shared selection fields and redraws the
 * list. The confirm button sends back the chosen location.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.AirportCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.views.HeaderView
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.weltario.weltario.utility.notifyAllItemChage

import io.reactivex.Observable

class AirportPickingActivity: LanguageSupportActivity() {
    private lateinit var confirmButton: Button
    private lateinit var headerView: HeaderView
    private lateinit var recyclerview: SimpleRecyclerView

    /**
     * The click listener keeps this object and the id below in step; the intent fills only the id,
     * so this stays null until a cell is clicked.
     */
    var selectedAirport: DataLocation? = null
    var seledAirportId: String? = null
    private var helper: RecyclerViewListHelper<DataLocation>? = null

    private var cityId: String? = null

    private lateinit var repository: GeneralDataPool<DataLocation>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.airport_picking_fragment)
        headerView = findViewById(R.id.airport_picking_fragment_header_view)
        // If the extra is missing, the header shows an empty title.
        headerView.setTitle(if (intent.hasExtra(TITLE_TEXT_TAG)) intent.getStringExtra(TITLE_TEXT_TAG) else "")
        confirmButton = findViewById(R.id.airport_picking_fragment_confirm)
        recyclerview = findViewById(R.id.airport_picking_fragment_recyclerview)

        // This may be null, and then no cell starts out selected.
        seledAirportId = intent.getStringExtra(SELECTED_LOCATION_ID)
        cityId = intent.getStringExtra(Constants.CITY_ID_TAG)

        repository = object : GeneralDataPool<DataLocation>() {

            // The cursor and page size are passed through unchanged, the results are filtered by
            // the city id from the intent, and a fixed one-item list goes in as the last argument.
            override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<DataLocation>>> {
                return MainRepository.listLocations(
                        cursor,
                        hit,
                        null,
                        cityId,
                        null,
                        listOf("54")
                )
            }
        }

        // The helper renders what the pool's observable emits, stops with the destroy scope and
        // asks the pool for the next page when more items are needed.
        helper = object: RecyclerViewListHelper<DataLocation>(recyclerview, repository.dataObservalbe, onDestroyScopeProvide) {
            override fun onGetMore() {
                repository.getMore()
            }

            override fun getCellFromData(data: DataLocation, postition: Int): SimpleCell<*, *>? {
                // Each cell reads the current id when it is created, so cells built later still
                // show the right selection.
                val result = AirportCell(data, data.location_id == seledAirportId)
                // Clicking the selected airport clears the selection; otherwise it becomes the only selected one
                result.onCellClickListener = SimpleCell.OnCellClickListener {
                    if (seledAirportId == it.location_id) {
                        selectedAirport = null
                        seledAirportId = null
                        result.setSelected(false)
                    } else {
                        selectedAirport = it
                        seledAirportId = it.location_id
                        // Only the cells that already exist are updated here; all others are
                        // deselected.
                        recyclerview.allCells.forEach { cell ->
                            if (cell is AirportCell) {
                                cell.setSelected(cell.item?.location_id == seledAirportId)
                            }
                        }
                    }
                    recyclerview.notifyAllItemChage()
                }
                return result;
            }

        }
        confirmButton.setOnClickListener {
            // The extra is null if the user cleared the pick or never clicked a cell, even when a
            // preselected id came in.
            setResult(Activity.RESULT_OK, Intent().putExtra(Constants.LOCATION_TAG, selectedAirport))
            finish()
        }
    }

    companion object {
        val TITLE_TEXT_TAG : String = "TITLE_TEXT_TAG"
        val SELECTED_LOCATION_ID : String = "SELECTED_LOCATION_ID"
    }
}

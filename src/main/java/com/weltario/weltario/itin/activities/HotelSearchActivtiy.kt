/*
 * Lets the user pick a hotel in a given city and hands the chosen DataLocation back to the caller
 * as the activity result. onCreate reads the city id from the launching intent and sets up a
 * LocationListingDataPool filtered by that city and category "3". A RecyclerViewListHelper then
 * binds the pool's data stream to the list and asks the pool for the next page when more is
 * needed. Search text from the header is only assigned to the pool's keyword. Tapping a row ends
 * the activity with that location.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.HotelCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.repositories.LocationListingDataPool
import com.weltario.weltario.views.HeaderView
import com.weltario.weltario.widget.RecyclerViewListHelper

class HotelSearchActivtiy : LanguageSupportActivity(), HeaderView.OnSearchListener {

    override fun onSearch(text: String) {
        repos.keyword = text
    }

    private lateinit var repos: LocationListingDataPool
    override fun onSearchTextChange(text: String) {
    }

    private var cityId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_search_activtiy)

        // Callers must put the city id under CITY_ID_TAG, because the pool below is scoped to it.
        cityId = intent.getStringExtra(Constants.CITY_ID_TAG)

        recyclerview = findViewById(R.id.hotel_search_activity_recyclerview)
        headerView = findViewById(R.id.hotel_search_activity_header_view)
        headerView.onSearchListener = this

        repos = LocationListingDataPool()
        repos.cateId = "3"
        repos.cityId = cityId
        // The helper is tied to onDestroyScopeProvide, so its subscription to the pool's stream
        // ends when the activity is destroyed.
        helper = object : RecyclerViewListHelper<DataLocation>(
            recyclerview,
            repos.dataObservalbe,
            onDestroyScopeProvide
        ) {
            override fun onGetMore() {
                repos.getMore()
            }

            // Each DataLocation gets its own HotelCell, whose click listener returns that same
            // item as the result.
            override fun getCellFromData(data: DataLocation, postition: Int): SimpleCell<*, *> {
                val cell = HotelCell(data)
                cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataLocation> {
                    override fun onCellClicked(it: DataLocation) {
                        finishWithResult(it)
                    }

                })
                return cell
            }

        }


    }

    /**
     * The location travels as an intent extra under LOCATION_TAG, so DataLocation must be
     * parcelable or serializable for putExtra to accept it.
     */
    fun finishWithResult(data: DataLocation) {
        val resultIntent = Intent()
        resultIntent.putExtra(Constants.LOCATION_TAG, data)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    private lateinit var headerView: HeaderView
    private lateinit var recyclerview: SimpleRecyclerView

    private lateinit var helper: RecyclerViewListHelper<DataLocation>


}

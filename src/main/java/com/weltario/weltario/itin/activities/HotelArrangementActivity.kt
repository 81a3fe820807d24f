/*
 * Lets the user see and change which hotel covers each itinerary day. The day-to-hotel map and day
 * count come in through the intent, and the list shows one cell per hotel with its days plus one
 * cell for days without a hotel. add() starts a hotel search (request 0), and the hotel picked
 * there is passed on to HotelDaySelectActivity (request 1); edit() goes straight to request 1.
 * Each request-1 result rewrites the map and rebuilds the list, and confirm returns the map as the
 * activity result.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.DAY_LIST_TAG
import com.weltario.weltario.itin.HOTEL_DAY_MAP_TAG
import com.weltario.weltario.itin.ITIN_DAYS_TAG
import com.weltario.weltario.itin.cells.AccommodationCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import kotlinx.android.synthetic.main.activity_hotel_arrangement.*
import java.io.Serializable

class HotelArrangementActivity : LanguageSupportActivity() {
    private var hotelDayCount = -1
    private lateinit var recyclerview: SimpleRecyclerView
    private lateinit var hotelDayMap: MutableMap<Int, DataLocation>
    private var cityId = ""
    private lateinit var confirmButoon: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_arrangement)

        // The unchecked cast yields the same map that remove() and onActivityResult change in
        // place and that confirm sends back.
        hotelDayMap = intent.getSerializableExtra(HOTEL_DAY_MAP_TAG) as MutableMap<Int, DataLocation>
        // A missing extra gives -1, so every 0 until hotelDayCount range is empty and no day is
        // shown.
        hotelDayCount = intent.getIntExtra(ITIN_DAYS_TAG, -1)
        cityId = intent.getStringExtra(Constants.CITY_ID_TAG)
        recyclerview = activity_hotel_arrangement_recyclerview
        confirmButoon = activity_hotel_arrangement_confirm
        confirmButoon.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(HOTEL_DAY_MAP_TAG, hotelDayMap as Serializable)
            })
            finish()
        }
        update()
    }

    private fun update() {
        // The list is rebuilt from scratch from hotelDayMap, so every change to the map must be
        // followed by update().
        recyclerview.removeAllCells()
        val displayedHotelDays = mutableSetOf<Int>()// all hotel days that have been set
        // Groups days by hotel, relying on DataLocation equality as a map key; for example {0:A,
        // 1:A, 2:B} with 3 days gives A->[0,1] and B->[2].
        val locationProvidedHotels = mutableMapOf<DataLocation, MutableList<Int>>()
        hotelDayMap.forEach {
            // Entries keyed at or beyond hotelDayCount stay in the map but are neither shown nor
            // counted.
            if (it.key < hotelDayCount) {
                if (locationProvidedHotels.containsKey(it.value)) {
                    locationProvidedHotels[it.value]!!.add(it.key)
                } else {
                    locationProvidedHotels[it.value] = mutableListOf(it.key)
                }
                displayedHotelDays.add(it.key)
            }
        }
        locationProvidedHotels.forEach {
            recyclerview.addCell(AccommodationCell(it.key, it.value.toSet()))
        }
        // Example: 4 days with days 0 to 2 assigned gives a size of 3, which is less than 4, so
        // day 3 gets the unassigned cell.
        if (displayedHotelDays.size < hotelDayCount) { // not all days have hotels set
            //add cell asking for hotels
            val unselectedHotelDays = mutableSetOf<Int>()
            (0 until hotelDayCount).forEach {
                if (!hotelDayMap.containsKey(it)) {
                    unselectedHotelDays.add(it)
                }
            }
            // A null hotel marks this cell as the one listing days that have no hotel yet.
            recyclerview.addCell(AccommodationCell(null, unselectedHotelDays))
        }
    }

    fun add() {
        startActivityForResult(Intent(this, HotelSearchActivtiy::class.java).apply {
            putExtra(Constants.CITY_ID_TAG, cityId)
        }, 0)
    }

    /**
     * Days missing from the map are skipped by remove; the list is then rebuilt.
     */
    fun remove(days: Set<Int>) {
        days.map {
            hotelDayMap.remove(it)
        }
        update()
    }

    fun edit(hotel: DataLocation) {
        // Edit mode makes only this hotel's days start selected on the day screen.
        HotelDaySelectActivity.startActivityForResult(this, 1, hotelDayCount, hotelDayMap, hotel, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val hotel = data.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation
                // Not edit mode, so free days start preselected along with any this hotel already
                // holds.
                HotelDaySelectActivity.startActivityForResult(this, 1, hotelDayCount, hotelDayMap, hotel)
            }

        }
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val hotel = data.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation
                val selectedHotelDays = data.getSerializableExtra(DAY_LIST_TAG) as List<Int>
                //set the new hotel info
                for (day in 0 until hotelDayCount) {
                    if (selectedHotelDays.contains(day)) {
                        continue
                    } else {
                        if (hotelDayMap[day]?.location_id == hotel.location_id) {
                            hotelDayMap.remove(day)
                        }
                    }
                }
                // Runs after the release, so selected days overwrite whatever hotel held them, as
                // day 2 in the example above.
                selectedHotelDays.forEach {
                    hotelDayMap[it] = hotel
                }
                update()
            }
        }
    }

}

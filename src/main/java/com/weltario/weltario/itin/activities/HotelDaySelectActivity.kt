/*
 * Lets the user choose which itinerary days one hotel covers. The companion starter puts the day
 * count, day-to-hotel map, hotel and edit flag into the intent, and onCreate reads them back to
 * build one HotelDaySelectCell per day with a starting selection. Tapping a row flips its
 * selection and redraws it. Confirm returns the hotel and the selected cells' items as the day
 * list.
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
import com.weltario.weltario.itin.cells.HotelDaySelectCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.utility.notifyItemChange
import kotlinx.android.synthetic.main.activity_hotel_day_select.*
import java.io.Serializable

class HotelDaySelectActivity : LanguageSupportActivity() {
    private var itinDays = -1
    private lateinit var itinDaysMap: MutableMap<Int, DataLocation>
    private lateinit var recyclerview: SimpleRecyclerView
    private lateinit var currentHotel: DataLocation
    private var isEdit = false
    private lateinit var confirmButton: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_day_select)

        // The -1 default makes the day range empty, so no rows are built.
        itinDays = intent.getIntExtra(ITIN_DAYS_TAG, -1)
        itinDaysMap = intent.getSerializableExtra(HOTEL_DAY_MAP_TAG) as MutableMap<Int, DataLocation>
        currentHotel = intent.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation
        isEdit = intent.getBooleanExtra(Constants.IS_EDIT_TAG, false)
        recyclerview = hotel_day_select_recyclerview
        confirmButton = activity_hotel_day_confirm
        (0 until itinDays).forEach {
            // when editing only this hotel's days start selected; otherwise free days are preselected too
            val isSelected = if (itinDaysMap.size != 0 && isEdit) {
                itinDaysMap[it]?.location_id == currentHotel.location_id
            } else {
                itinDaysMap[it] == null || itinDaysMap[it]?.location_id == currentHotel.location_id
            }
            recyclerview.addCell(HotelDaySelectCell(itinDaysMap[it], it, isSelected).apply {
                setOnWholeCellClickListener {
                    (it as? HotelDaySelectCell)?.apply {
                        selected = !selected
                    }
                    // Without this the row would keep showing its old selection state.
                    recyclerview.notifyItemChange(it)
                }
            })
        }
        confirmButton.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(Constants.LOCATION_TAG, currentHotel)
                // HotelArrangementActivity reads this list back as the List<Int> of days for this
                // hotel.
                putExtra(DAY_LIST_TAG, recyclerview.allCells.filter { it is HotelDaySelectCell && it.selected }.map { (it as HotelDaySelectCell).item } as Serializable)
            })
            finish()
        }
    }

    companion object {
        /**
         * isEdit defaults to false. The map is cast to Serializable, so a map type that is not
         * Serializable fails here with a ClassCastException.
         */
        fun startActivityForResult(activity: Activity, requestCode: Int, itinDays: Int, hotelDayMap: Map<Int, DataLocation>, currentHotel: DataLocation, isEdit: Boolean = false) {
            activity.startActivityForResult(Intent(activity, HotelDaySelectActivity::class.java).apply {
                putExtra(ITIN_DAYS_TAG, itinDays)
                putExtra(HOTEL_DAY_MAP_TAG, hotelDayMap as Serializable)
                putExtra(Constants.LOCATION_TAG, currentHotel)
                putExtra(Constants.IS_EDIT_TAG, isEdit)
            }, requestCode)
        }
    }
}

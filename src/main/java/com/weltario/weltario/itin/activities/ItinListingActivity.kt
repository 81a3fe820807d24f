/*
 * Hosts the itinerary list fragment and passes city and tag choices on to it. onCreate reads an
 * optional starting city and a tag id from the launch intent, then adds the list fragment under
 * the tag "list" on first creation only. The itineraryVm getter looks that fragment up by the same
 * tag on every access and casts it, so the fragment must be attached before any picker or result
 * callback runs. A city chosen in the picker dialog, or returned from another screen, sets the
 * view model's cityId and the all_city label.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.IItinListTag
import com.weltario.weltario.itin.fragment.ItinListingFragment
import com.weltario.weltario.itin.viewModels.ItineraryListingViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.viewModels.UserViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper

class ItinListingActivity : LanguageSupportActivity(), IItinListTag,
    PickerDialogFragment.PickerDialogFragmentInterface {
    // The list is the fragment's, so the city and tag choices go to its view model.
    private val itineraryVm: ItineraryListingViewModel
        get() = (supportFragmentManager.findFragmentByTag("list") as ItinListingFragment).itineraryVm
    private var city: DataCity? = null
    private var userVm: UserViewModel? = null
    private var itineraryRecyclerView: SimpleRecyclerView? = null
    private var itineraryHelper: RecyclerViewListHelper<DataUserItin>? = null
    private var itinListingTagRecyclerView: SimpleRecyclerView? = null
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

    }

    override fun onConfrimClick() {

    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is CityLevelCell) {
            // The ALL_CITY entry clears the city filter. cityId becomes null rather than
            // ALL_CITY's own id, and the label shows the ALL_CITY name.
            if (cell.item.city_id == CityRepository.ALL_CITY.city_id) {
                itineraryVm.cityId = null
                findViewById<TextView>(R.id.all_city).text = CityRepository.ALL_CITY.name.parse()
            } else {
                // Any other cell filters by its city_id. If the nested city or its name is null,
                // the label text is set to null.
                itineraryVm.cityId = cell.item.city_id
                findViewById<TextView>(R.id.all_city).text = cell.item.city?.name?.parse()
            }
        }
    }

    /**
     * This is asked once for each tag cell. A tag shows as selected when its id equals the view
     * model's current tagForItineraryId.
     */
    override fun isTagSelected(tag_for_itinerary_id: Int): Boolean {
        return itineraryVm.tagForItineraryId == tag_for_itinerary_id
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itin_listing)
        var city: DataCity? = null
        // The city extra is optional; without it the fragment receives a null city.
        if (intent.getSerializableExtra(Constants.CITY_TAG) != null)
            city = intent.getSerializableExtra(Constants.CITY_TAG) as DataCity
        // A missing tag id extra defaults to 0.
        val itineraryTagId = intent.getIntExtra(Constants.ITIN_TAG_ID_TAG, 0)
        setContentView(R.layout.fragment_holder)
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the "list" fragment itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(
                R.id.fragment_holder,
                ItinListingFragment.newInstance(
                    city,
                    itineraryTagId
                )
            ,"list"
            ).commit()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A city was picked on the screen started with request code 6
        if (resultCode == Activity.RESULT_OK && requestCode == 6) {
            val city = data!!.getSerializableExtra(Constants.CITY_TAG) as DataCity
            // Unlike the picker path, a returned city always becomes a concrete filter. It is also
            // kept in the city field.
            itineraryVm.cityId = city.city_id
            findViewById<TextView>(R.id.all_city).text = city.name.parse()
            this.city = city
        }
    }
}

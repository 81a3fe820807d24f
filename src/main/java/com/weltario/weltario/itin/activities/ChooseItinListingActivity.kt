/*
 * Lets the user pick one itinerary and returns it to the caller as an OK result, with the chosen
 * item stored under Constants.ITIN_TAG. onCreate reads the intent extras: a starting city, whether
 * the city and tag pickers are shown, whether to list only the user's own itineraries, and an
 * initial tag id. It then builds tag cells from a raw JSON resource and hands paged loading to
 * RecyclerViewListHelper, which is bound to the view model's itineraryObs. The city filter can
 * change in two ways: through the picker dialog callback, or through a city returned from
 * ItinMainActivity under request code 6. Both paths write cityId on the view model and update the
 * all_city label.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.IItinListTag
import com.weltario.weltario.itin.cells.ItinListTagCell
import com.weltario.weltario.itin.viewModels.ItineraryListingViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.ItinCell
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.TagForItinerary
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.viewModels.UserViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper
import kotlinx.android.synthetic.main.activity_choose_itin_listing.*
import java.lang.reflect.Type

class ChooseItinListingActivity : LanguageSupportActivity(), IItinListTag,
    PickerDialogFragment.PickerDialogFragmentInterface {


    override fun onCellClick(
        pickerDialogFragment: PickerDialogFragment,
        cell: SimpleCell<*, *>
    ) {

    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        // Confirmations from any cell type other than CityLevelCell are ignored.
        val cityLevelCell = (cell as? CityLevelCell) ?: return

        // The ALL_CITY entry is turned into a null cityId, which clears the city filter instead of
        // passing its id on.
        if (cityLevelCell.item.city_id == CityRepository.ALL_CITY.city_id) {
            itineraryVm.cityId = null
            all_city.text = CityRepository.ALL_CITY.name.parse()
        } else {
            itineraryVm.cityId = cityLevelCell.item.city_id
            all_city.text = cityLevelCell.item.city?.name?.parse()
        }


    }

    override fun onConfrimClick() {

    }

    /**
     * Tag cells call this to draw their selected state. The view model holds a single tag id, so
     * at most one tag shows as selected.
     */
    override fun isTagSelected(tag_for_itinerary_id: Int): Boolean {
        return itineraryVm.tagForItineraryId == tag_for_itinerary_id
    }


    private var itineraryHelper: RecyclerViewListHelper<DataUserItin>? =
        null

    private lateinit var itineraryRecyclerView: SimpleRecyclerView
    private lateinit var itinListingTagRecyclerView: SimpleRecyclerView


    private var userVm: UserViewModel? = null
    lateinit var itineraryVm: ItineraryListingViewModel

    /**
     * onCreate declares a local city of the same name, so this field is written only by
     * onActivityResult.
     */
    private var city: DataCity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_itin_listing)

        var city: DataCity? = null
        if (intent.getSerializableExtra(Constants.CITY_TAG) != null) {
            city = intent.getSerializableExtra(Constants.CITY_TAG) as DataCity
        }

        // When an extra is absent the defaults apply: city picker shown, tag picker hidden, all
        // itineraries listed, tag id 0.
        val canChooseCity = intent.getBooleanExtra(Constants.SHOW_CITY_PICKER_TAG, true)
        val showItinTagPicker = getIntent().getBooleanExtra(
            Constants.SHOW_ITINERARY_TAG_PICKER, false
        )
        val showMyItineraryOnly = getIntent().getBooleanExtra(Constants.IS_MINE, false)
        val tagIdFilter = getIntent().getIntExtra(Constants.ITIN_TAG_ID_TAG, 0)
        var currentSelectedPos = 0
        itinListingTagRecyclerView =
            findViewById<SimpleRecyclerView>(R.id.activity_choose_itin_listing_tag_recycler_view)


        if (city != null) {
            all_city.text = city.name.parse()
        }

        if (!canChooseCity) {
            all_city.visibility = GONE
            city_dropdown.visibility = GONE
        }
        if (!showItinTagPicker) {
            itinListingTagRecyclerView.visibility = GONE
            divider1.visibility = GONE
            divider2.visibility = GONE
        }


        val json = resources.openRawResource(R.raw.tag_for_itinerary).bufferedReader().use {
            it.readText()
        }
        val gson: Gson = Gson()
        val listType: Type =
            object : TypeToken<List<TagForItinerary?>?>() {}.getType()
        val list = gson.fromJson<MutableList<TagForItinerary>>(json, listType)
        // Clicking a cell stores its tag id in the view model and refreshes every tag cell, so
        // isTagSelected moves the highlight to the new tag. The loop also records the index of the
        // tag whose id equals tagIdFilter.
        list.forEachIndexed { index, tagForItinerary ->
            val cell =
                ItinListTagCell(tagForItinerary, this)
            cell.setOnCellClickListener {
                itineraryVm.tagForItineraryId = it.id

                itinListingTagRecyclerView.notifyAllItemChage()
            }
            itinListingTagRecyclerView.addCell(cell)

            if (tagIdFilter == tagForItinerary.id) {
                currentSelectedPos = index
            }
        }
        // The list scrolls only when the match is past index 0. For example, a filter that matches
        // the fourth tag gives index 3 and scrolls there, while no match leaves the list at its
        // start.
        if (currentSelectedPos > 0)
            itinListingTagRecyclerView.smoothScrollToPosition(currentSelectedPos)


        itineraryRecyclerView =
            findViewById<SimpleRecyclerView>(R.id.activity_choose_itin_listing_recycler_view)


        all_city.setOnClickListener {
            val intent = Intent(it.context, ItinMainActivity::class.java)
            intent.putExtra(Constants.IS_PICK_CITY_TAG, true)
            // Request code 6 is the code that onActivityResult checks for a picked city.
            startActivityForResult(intent, 6)
        }

        itineraryVm = ViewModelProviders.of(this)[ItineraryListingViewModel::class.java]
        // init has to run before the helper is built, because the helper is given itineraryObs.
        // The intent's city id and tag id seed the initial filters.
        itineraryVm.init(
            city?.city_id, tagIdFilter,
            showMyItineraryOnly
        )
        itineraryHelper = object :
            RecyclerViewListHelper<DataUserItin>(
                itineraryRecyclerView,
                itineraryVm.itineraryObs,
                onDestroyScopeProvide
            ) {
            // Loading more pages is handed to the view model, which is expected to emit the new
            // rows through itineraryObs.
            override fun onGetMore() {
                itineraryVm.getMore()
            }

            override fun getCellFromData(
                data: DataUserItin,
                postition: Int
            ): SimpleCell<*, *> {
                val cell =
                    ItinCell(data, isShowingMyList = showMyItineraryOnly, isPicker = true)

                // Tapping an itinerary returns it to the caller as RESULT_OK and closes this
                // screen.
                cell.setOnCellClickListener {
                    val intent =
                        Intent()
                    intent.putExtra(Constants.ITIN_TAG, data)
                    this@ChooseItinListingActivity.setResult(Activity.RESULT_OK, intent)
                    this@ChooseItinListingActivity.finish()
                }
                return cell
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results with request code 6 are handled. In that case data is assumed to be
        // non-null and to carry a DataCity under CITY_TAG.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 6) {
                val city =
                    (data!!.getSerializableExtra(Constants.CITY_TAG) as DataCity)
                itineraryVm.cityId = city.city_id
                all_city.text = city.name.parse()

                this.city = city
            }
        }
    }
}

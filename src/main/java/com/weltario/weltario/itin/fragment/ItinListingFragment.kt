/*
 * Shows a row of itinerary tag chips and a paged list of itineraries, filtered by a tag and a city
 * held in ItineraryListingViewModel. onCreate reads the optional start city from the arguments and
 * gets the view model. onCreateView then loads the tags from a bundled JSON raw resource, seeds
 * the view model with the start city and tag, and hands its itinerary stream to a
 * RecyclerViewListHelper that builds cells and asks for more pages. City changes arrive through
 * onActivityResult or onItemConfirm, and both update itineraryVm.cityId and the city label.
 */
package com.weltario.weltario.itin.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.activities.ItinMainActivity
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.itin.cells.IItinListTag
import com.weltario.weltario.itin.cells.ItinListTagCell
import com.weltario.weltario.itin.viewModels.ItineraryListingViewModel
import com.weltario.weltario.main.cells.ItinCell
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.SelfUser
import com.weltario.weltario.main.data.TagForItinerary
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.BottomNavBarFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.viewModels.UserViewModel
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.widget.RecyclerViewListHelper
import kotlin.io.readText
import kotlin.io.use

class ItinListingFragment : BottomNavBarFragment(), IItinListTag, PickerDialogFragment.PickerDialogFragmentInterface {

    companion object {
        /**
         * Request code used both to launch the city pick and to recognise its result in
         * onActivityResult; other code reads it through the getter below.
         */
        private var itinCitypickRequestcode = 6
        fun getITINERARY_CITY_PICK_REQUEST(): Int{
            return itinCitypickRequestcode
        }

        /**
         * Both values go into the arguments bundle: the city is read back in onCreate and the tag
         * id in onCreateView, so the fragment should be built here.
         */
        fun newInstance(city: DataCity? = null, initItineraryTagId: Int = 0): ItinListingFragment {
            val fragment = ItinListingFragment()
            val args = Bundle()
            args.putSerializable(Constants.CITY_TAG, city)
            args.putInt(Constants.ITIN_TAG_ID_TAG, initItineraryTagId)
            fragment.arguments = args
            return fragment
        }
    }


    lateinit var itineraryVm: ItineraryListingViewModel

    private lateinit var itinListingTagRecyclerView: SimpleRecyclerView
    private lateinit var itineraryRecyclerView: SimpleRecyclerView
    private lateinit var all_city: TextView

    /**
     * Set only after a city pick returns through onActivityResult, and then passed to
     * EditItinActivity when creating an itinerary; initCity instead comes from the arguments.
     */
    private var city: DataCity? = null
    var initCity: DataCity? = null
    private var userVm: UserViewModel? = null

    private var itineraryHelper: RecyclerViewListHelper<DataUserItin>? = null

    /**
     * Each ItinListTagCell gets this fragment as its IItinListTag and asks here whether its tag id
     * equals the view model's current tag id.
     */
    override fun isTagSelected(tag_for_itinerary_id: Int): Boolean {
        return itineraryVm.tagForItineraryId == tag_for_itinerary_id
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments are dereferenced with !!, so a fragment created without a bundle throws
        // here.
        if (arguments!!.getSerializable(Constants.CITY_TAG) != null) {
            initCity = arguments!!.getSerializable(Constants.CITY_TAG) as DataCity
        }

        // Scoped to this fragment, so the same view model instance returns while the fragment
        // lives.
        itineraryVm = ViewModelProviders.of(this).get(ItineraryListingViewModel::class.java)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.activity_itin_listing, container, false)
        itinListingTagRecyclerView = view.findViewById(R.id.activity_itin_listing_tag_recycler_view)
        itineraryRecyclerView = view.findViewById(R.id.activity_itin_listing_recycler_view)
        all_city = view.findViewById(R.id.all_city)

        val bnve = view.findViewById<BottomNavigationViewEx>(R.id.navigation_bar)
        navBar = bnve

        if (initCity != null) {
            all_city.text = initCity?.name?.parse()
        }

        val headerSearchView = view.findViewById<HeaderSearchView>(R.id.activity_itin_listing_header)
        headerSearchView.loadUserProfile(requireActivity())


        view.findViewById<TextView>(R.id.create_itinerary).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                run {

                    //if visitor, only allow 2 itin
                    if (SelfUserRepository.getUserType() == SelfUser.USER_TYPE.VISITOR){
                        // Visitors are capped: blockingFirst waits on the click thread for the
                        // first user emission, and with 2 or more itineraries a login suggestion
                        // dialog is shown instead of the editor; any exception is only printed and
                        // creation goes ahead.
                        try{
                            val user = SelfUserRepository.getSelfUser().blockingFirst()
                            if (user.user!!.stats.itineraries >= 2){
                                context?.let {
                                    it.SuggestLoginDialog(getString(R.string.itin_visitor_max_number_reach))
                                }
                                // run is inline, so this return leaves onClick and skips starting
                                // EditItinActivity.
                                return
                            }
                        }catch (e: Exception){
                            e.printStackTrace()
                        }
                    }

                    val intent = Intent(requireActivity(), EditItinActivity::class.java)
                    // City extras are added only when a city has been picked in this fragment;
                    // otherwise the editor starts without them.
                    city?.apply {
                        intent.putExtra(Constants.CITY_TAG, this)
                        intent.putExtra(Constants.CITY_ID_TAG, this.id)
                    }
                    startActivity(intent)
                }
            }
        })


        all_city.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The picked city comes back to onActivityResult under the same request code.
                startActivityForResult(Intent(view.context, ItinMainActivity::class.java).apply { putExtra(Constants.IS_PICK_CITY_TAG, true) }, itinCitypickRequestcode)
            }
        })


        // Holds the tag id passed to newInstance, 0 by default, and is compared against tag ids
        // below.
        val initTagPos = arguments!!.getInt(Constants.ITIN_TAG_ID_TAG, 0)
        val rawResource = resources.openRawResource(R.raw.tag_for_itinerary)
        // The whole JSON file is read into a string, with the reader closed by use, then parsed as
        // a list of TagForItinerary.
        val tagForItineraryList: List<TagForItinerary> = Gson().fromJson(rawResource.bufferedReader().use { it.readText() }, object : TypeToken<List<TagForItinerary>>(){}.type)
        var count = 0
        var targetScrollPos = 0
        tagForItineraryList.forEach {
            ItinListTagCell(it, this).apply {
                setOnCellClickListener(object : SimpleCell.OnCellClickListener<TagForItinerary> {
                    override fun onCellClicked(it: TagForItinerary) {
                        // Every cell is notified, not just this one, so the old selection redraws
                        // as unselected and the new one as selected.
                        itineraryVm.tagForItineraryId = it.id

                        itinListingTagRecyclerView.notifyAllItemChage()
                    }
                })

                itinListingTagRecyclerView.addCell(this)

            }

            // count is the cell's position in the tag list. With tag ids [3, 5, 9] and an initial
            // id of 9, targetScrollPos becomes 2 and the list scrolls there. A match at position
            // 0, or no match, leaves it at 0 and no scroll happens.
            if (initTagPos == it.id) targetScrollPos = count
            count++
        }
        if (targetScrollPos > 0) itinListingTagRecyclerView.smoothScrollToPosition(targetScrollPos)



        // The view model gets the start city id (null when no city was given) and the initial tag
        // id before its itineraryObs is handed to the helper.
        itineraryVm.init(initCity?.city_id, initTagPos)
        itineraryHelper = object: RecyclerViewListHelper<DataUserItin>(itineraryRecyclerView, itineraryVm.itineraryObs, scopeProvider){
            // Called by the helper for each itinerary; tapping a cell opens that itinerary by id.
            override fun getCellFromData(data: DataUserItin, postition: Int): SimpleCell<*, *> {
               return ItinCell(data).apply {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataUserItin> {
                        override fun onCellClicked(it: DataUserItin) {
                            ViewItinActivity.startItinView(this@ItinListingFragment.requireActivity(), it.id)
                        }
                    })
                }
            }

            // Paging is delegated to the view model, which feeds new items through itineraryObs.
            override fun onGetMore() {
                itineraryVm.getMore()
            }
        }

        val bnv = view.findViewById<BottomNavigationViewEx>(R.id.navigation_bar)
        navBar = bnv
        (context as?MainActivity)?.let {
            it.initFragmentNavBar(navBar, 2)
        }?: run{
            navBar.visibility = View.GONE
        }

        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results for the city pick request are handled; data is then assumed to
        // carry a DataCity extra.
        if (resultCode == Activity.RESULT_OK && requestCode == itinCitypickRequestcode){
            (data!!.getSerializableExtra(Constants.CITY_TAG) as DataCity).apply {
                // The filter, the label and the city remembered for itinerary creation are all
                // updated together.
                itineraryVm.cityId = this.city_id
                all_city.text = this.name?.parse()
                this@ItinListingFragment.city = this

            }
        }
    }

    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is CityLevelCell) {
            // Choosing the ALL_CITY entry clears cityId to null and shows its name; any other city
            // sets its id and shows the name of its nested city.
            if (cell.item.city_id == CityRepository.ALL_CITY.city_id){
                itineraryVm.cityId = null
                all_city.text = CityRepository.ALL_CITY.name?.parse()
            } else {
                itineraryVm.cityId = cell.item.city_id
                all_city.text = cell.item.city?.name?.parse()
            }
        }
    }

    override fun onConfrimClick() {

    }
}

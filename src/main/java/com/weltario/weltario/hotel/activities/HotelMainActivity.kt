/*
 * Runs a hotel search screen where the user picks a destination (a city, a hotel or a point of
 * interest), a date range, guest and room counts and filters, and then opens either a hotel
 * listing or one hotel's details. All search state is kept in HotelMainViewModel, and the activity
 * passes each user choice to it through its setters or by writing its properties directly. The
 * views are redrawn whenever the view model's listing-params stream emits, rather than where the
 * choice is made. Each picker is opened with the view model's current values, and its result comes
 * back through a listener callback or onActivityResult. The three streams are subscribed in
 * onCreate and disposed when the activity is destroyed.
 */
package com.weltario.weltario.hotel.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelAPIParams
import com.weltario.weltario.hotel.dataclasses.HotelListingParams
import com.weltario.weltario.hotel.dataclasses.Poi
import com.weltario.weltario.hotel.viewModels.HotelMainViewModel
import com.weltario.weltario.main.activities.DatePickingActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.shop.Cells.CityCell
import com.weltario.weltario.shop.HotelBannerAdapter
import com.weltario.weltario.shop.HotelGuestPickingFragment
import com.weltario.weltario.shop.SearchActivity
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.Util
import com.rd.PageIndicatorView
import com.uber.autodispose.AutoDispose

import java.util.Calendar
import java.util.Date

/**
 * The activity implements the click, filter-confirm and guest-update interfaces itself, so one
 * instance can be the listener for every tappable view and for both the filter and guest dialogs.
 */
class HotelMainActivity : LanguageSupportActivity(), View.OnClickListener, HotelFilterFragment.OnFilterConfirmListener,
    HotelGuestPickingFragment.HotelGuestUpdateListener {

    /**
     * Each date and guest field has a value view and a label view, and onClick treats the two
     * alike, so tapping either one opens the same picker.
     */
    private lateinit var checkIn: TextView
    private lateinit var checkInText: TextView
    private lateinit var checkOutText: TextView
    private lateinit var checkOut: TextView
    private lateinit var adultCount: TextView
    private lateinit var childCount: TextView
    private lateinit var roomCount: TextView
    private lateinit var filterText: TextView
    private lateinit var filterCountText: TextView

    private lateinit var searchButton: Button
    private lateinit var searchText: TextView
    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var vm: HotelMainViewModel
    private lateinit var roomText: TextView
    private lateinit var adultText: TextView
    private lateinit var childText: TextView
    private lateinit var displayText:TextView

    /**
     * Only forwards the counts to the view model; the count views change when its params stream
     * emits and updateCountLayout runs.
     */
    override fun onHotelGuestUpdate(meta: HotelGuestPickingFragment.HotelPartialMeta) {
        vm.setCounter(meta.roomCount, meta.childCount, meta.adultCount)
    }

    override fun onFilterConfirm(filter: HotelAPIParams) {
        vm.setFilter(filter)
    }

    override fun onClick(v: View?) {
        // The when compares v by equality with each bound view, so a null view or one that isn't
        // listed falls through and does nothing.
        when (v) {
            checkIn -> {
                startDatePickingActivity()
            }
            checkInText->{
                startDatePickingActivity()

            }
            checkOut -> {
                startDatePickingActivity()

            }
            checkOutText->{
                startDatePickingActivity()

            }
            adultCount -> {
                popGuestPickingDialog()

            }
            childCount -> {
                popGuestPickingDialog()

            }
            roomCount -> {
                popGuestPickingDialog()

            }
            filterText -> {
                startFilterActivity()

            }
            searchButton -> {
                handleSearch()
            }
            adultText -> {
                popGuestPickingDialog()
            }
            roomText -> {
                popGuestPickingDialog()
            }
            childText -> {
                popGuestPickingDialog()
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_main)
        val btnBack = findViewById<ImageView>(R.id.btn_back)
        setMarginTopForStatusBar(btnBack)


        // With GO_TO_HISTORY set, the booking list is started on top at once, but this screen
        // still finishes its setup, so going back lands here.
        val fromHistory = intent.getBooleanExtra(GO_TO_HISTORY, false)
        if (fromHistory) {
            goToHistory()
        }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()

        }

        searchText = findViewById(R.id.textView271)
        checkInText = findViewById(R.id.check_in_date_text)
        checkIn = findViewById(R.id.check_in_date)
        checkOut = findViewById(R.id.check_out_date)
        checkOutText = findViewById(R.id.check_out_date_text)
        adultCount = findViewById(R.id.adult_count)
        childCount = findViewById(R.id.child_count)
        roomCount = findViewById(R.id.room_count)
        recyclerView = findViewById(R.id.recycler_view)
        filterText = findViewById(R.id.filter)
        filterCountText = findViewById(R.id.filter_count)
        searchButton = findViewById(R.id.search_btton)

        adultText = findViewById(R.id.adult_text)
        roomText = findViewById(R.id.room_text)
        childText = findViewById(R.id.child_text)


        // ViewModelProviders.of(this) returns the same view model across configuration changes, so
        // the chosen search survives a rotation.
        vm = ViewModelProviders.of(this).get(HotelMainViewModel::class.java)
        // Each emission carries the full params object, and all three areas (dates, counts, filter
        // badge) are redrawn from it on the UI thread.
        vm.getObs().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
            //hotel listing params changed here
            updateDateLayout(it)
            updateCountLayout(it)
            updateFilter(it)
        }


        vm.getHotelBannerObservable().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {

            // A response without data is skipped; otherwise every emission installs a fresh banner
            // adapter and rebinds the page indicator to the pager.
            if (it.data == null) {
                return@subscribe
            }
            val viewPager = findViewById<ViewPager>(R.id.view_pager)
            viewPager.adapter = HotelBannerAdapter(it.data)

            val pageIndicatorView = findViewById<PageIndicatorView>(R.id.pager_indicator)
            pageIndicatorView.setViewPager(findViewById<ViewPager>(R.id.view_pager))
        }

        vm.getHotelFeatureCity().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
            if (it.data == null) {
                return@subscribe
            }
            // addCells appends, so a second emission adds more cells instead of replacing the ones
            // already shown.
            recyclerView.addCells(it.data.map { city ->
                val cell = CityCell(city)
                // Tapping a featured city has the same effect as a DataCity search result in
                // handleIntent: it updates the search text and the view model's city.
                cell.setOnCellClickListener { clicked ->
                    searchText.setText(clicked.name.parse())
                    vm.setCity(clicked.name.parse(), clicked.city_id)

                }
                cell
            })


        }


        findViewById<ConstraintLayout>(R.id.searchView).setOnClickListener {

            startActivityForResult(
                Intent(this, SearchActivity::class.java).putExtra("hotelSearch", true),
                REQUEST_SEARCH

            )

        }

        checkIn.setOnClickListener(this)
        checkInText.setOnClickListener(this)
        checkOutText.setOnClickListener(this)
        checkOut.setOnClickListener(this)
        adultCount.setOnClickListener(this)
        childCount.setOnClickListener(this)
        roomCount.setOnClickListener(this)
        filterText.setOnClickListener(this)
        searchButton.setOnClickListener(this)
        adultText.setOnClickListener(this)
        childText.setOnClickListener(this)
        roomText.setOnClickListener(this)
        // Handles the launch intent, so a caller can preselect a destination or a whole set of
        // listing params.
        handleIntent(intent)
    }


    private fun goToHistory() {
        val i = Intent(this, HotelBookingListingActivity::class.java)
        // The transaction id is passed on, and it is -1 when the launching intent had none.
        i.putExtra(
            Constants.TRANSACTION_ID_TAG, intent.getIntExtra(
                Constants.TRANSACTION_ID_TAG
                , -1
            )
        )
        startActivity(i)
    }


    private fun startFilterActivity() {
        val fragment = HotelFilterFragment()
        // The dialog starts from the current filter, and a confirmed choice comes back through
        // onFilterConfirm.
        fragment.apiParams = vm.hotelListingParams.filter
        fragment.listener = this
        fragment.show(supportFragmentManager)
    }


    private fun startDatePickingActivity() {
        val min = Calendar.getInstance()
        val max = Calendar.getInstance()
        // Dates can be picked from today up to six months ahead; for example, if today is 10
        // March, the latest selectable date is 10 September.
        max.add(Calendar.MONTH, 6)
        // Stored dates are day-month-year strings, so they are turned into Calendars to preselect
        // the current range; the picked range returns to onActivityResult under RC_SELECT_DATE.
        val from = Util.ddmmyyyyToCalender(vm.hotelListingParams.meta.startDate)
        val to = Util.ddmmyyyyToCalender(vm.hotelListingParams.meta.endDate)
        DatePickingActivity.startSelectDateRange(this, min, max, from, to, RC_SELECT_DATE)
    }

    private fun popGuestPickingDialog() {
        val fragment = HotelGuestPickingFragment()
        // The dialog starts from the current meta counts, and the new counts come back through
        // onHotelGuestUpdate.
        fragment.setInitHotelMeta(vm.hotelListingParams.meta)
        fragment.listener = this
        fragment.show(supportFragmentManager)
    }


    private fun handleIntent(i: Intent) {
        val searchResult = i.getSerializableExtra(Constants.SEARCH_RETURN_OBJ_TAG)
        // Only a city, a hotel, a POI or full listing params are acted on. Any other extra, or none,
        // leaves the current state unchanged.
        when (searchResult) {
            is DataCity -> {
                searchText.setText(searchResult.name.parse())
                vm.setCity(searchResult.name.parse(), searchResult.city_id)


            }
            is Hotel -> {
                // For a hotel result, the text shows the hotel's location name, and the id is
                // stored for handleSearch to send to the detail screen.
                searchText.setText(searchResult.location.name.parse())
                vm.hotel_id = searchResult.id

            }
            is Poi -> {
                searchText.setText(searchResult.name.parse())
                vm.setPoi(searchResult.id)
            }
            is HotelListingParams -> {
                // Replaces the whole params object, so the dates, counts, filter and destination
                // all change together.
                vm.hotelListingParams = searchResult
                searchText.setText(searchResult.hintsText)

            }
            else -> {
            }
        }


    }

    /**
     * Lets an instance that is already running receive a new search result; a null intent is
     * ignored.
     */
    override fun onNewIntent(i: Intent?) {
        super.onNewIntent(i)
        if (i != null) {
            handleIntent(i)
        }
    }

    private fun handleSearch() {
        // When the view model rejects the current state, the search does nothing and shows no
        // message here.
        if (!vm.legit()) {
            return
        }
        when (vm.getCurrentType()) {
            HotelMainViewModel.Companion.TYPE.TYPE_LISTING -> {
                val i = Intent(this, HotelListingActivity::class.java)
                i.putExtra(HotelListingActivity.LISTING_PARAMS_TAG, vm.hotelListingParams)
                // Only listing searches are added to the search history; opening a single hotel's
                // details does not add one.
                vm.addToHotelSearchHistory(vm.hotelListingParams)
                startActivity(i)
            }
            else -> {
                val i = Intent(this, HotelDetailActivity::class.java)
                i.putExtra(HotelDetailActivity.HOTEL_TAG, vm.hotel_id)
                i.putExtra(HotelDetailActivity.META_TAG, vm.hotelListingParams.meta)
                startActivity(i)
            }

        }

    }


    companion object {
        const val GO_TO_HISTORY = "history"
        const val REQUEST_SEARCH = 0
        const val REQUEST_FILTER = 1
        private const val RC_SELECT_DATE = 0

        /**
         * Maps 0 to 6 onto three-letter day names in the order shown, starting with "Sat" for 0;
         * any other value returns an empty string.
         */
        private fun getWeekdayText(weekday: Int): String {
            var text = ""
            when (weekday) {
                0 -> {
                    text = "Sat"
                }
                1 -> {
                    text = "Sun"
                }
                2 -> {
                    text = "Mon"
                }
                3 -> {
                    text = "Tue"
                }
                4 -> {
                    text = "Wed"
                }
                5 -> {
                    text = "Thu"
                }
                6 -> {
                    text = "Fri"
                }
            }
            return text
        }

        /**
         * Maps 0 to 11 onto month abbreviations, in line with the zero-based numbering of
         * Calendar.MONTH (0 is January); any other value returns an empty string.
         */
        fun getMonthText(month: Int): String {
            var text = ""
            when (month) {
                0 -> {
                    text = "JAN"
                }
                1 -> {
                    text = "FEB"
                }
                2 -> {
                    text = "MAR"
                }
                3 -> {
                    text = "APR"
                }
                4 -> {
                    text = "MAY"
                }
                5 -> {
                    text = "JUN"
                }
                6 -> {
                    text = "JUL"
                }
                7 -> {
                    text = "AUG"
                }
                8 -> {
                    text = "SEP"
                }
                9 -> {
                    text = "OCT"
                }
                10 -> {
                    text = "NOV"
                }
                11 -> {
                    text = "DEC"
                }
            }
            return text
        }
    }


    /**
     * The stored date strings are shown as they are, without reformatting; the view ids are the
     * same ones bound to checkIn and checkOut.
     */
    private fun updateDateLayout(q: HotelListingParams) {
        val startDate = q.meta.startDate
        val endDate = q.meta.endDate

        findViewById<TextView>(R.id.check_in_date).text =startDate

        findViewById<TextView>(R.id.check_out_date).text = endDate

    }

    /**
     * The badge is hidden when no filter is active; with three active filters it is shown with the
     * text "3".
     */
    private fun updateFilter(it: HotelListingParams) {
        if (it.filter.getActiveFilterCount() == 0) {
            filterCountText.visibility = View.GONE

        } else {
            filterCountText.visibility = View.VISIBLE
            filterCountText.text = "${it.filter.getActiveFilterCount()}"
        }
    }

    /**
     * The counts are written as plain numbers into the same views that open the guest dialog when
     * tapped.
     */
    private fun updateCountLayout(it: HotelListingParams) {
        findViewById<TextView>(R.id.room_count).text = "${it.meta.rooms}"
        findViewById<TextView>(R.id.adult_count).text = "${it.meta.adult}"
        findViewById<TextView>(R.id.child_count).text = "${it.meta.child}"
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only the date-range request is handled here; when the picker is cancelled, the result
        // code isn't RESULT_OK and the stored dates stay unchanged.
        when (requestCode) {
            RC_SELECT_DATE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK, the result intent must be present and hold both extras as
                    // Date; they are turned into day-month-year strings before being stored in the
                    // view model.
                    val from = data!!.getSerializableExtra(DatePickingActivity.RESULT_SELECT_START_DATE_TAG) as Date
                    val to = data.getSerializableExtra(DatePickingActivity.RESULT_SELECT_END_DATE_TAG) as Date
                    vm.setfilterDate(from.toddmmyyyyy(), to.toddmmyyyyy())


                }
            }
        }


    }
}

/*
 * Shows a paged list of hotels for a search passed in through the intent, with header texts for
 * city, date range and guest counts. The view model holds the search params: its params stream
 * fills the header texts, its hotel stream feeds the list, and the list helper asks it for more
 * pages. Tapping the date text opens a date range picker that returns through onActivityResult
 * with request code 0. Tapping the guest text opens a dialog that calls back onHotelGuestUpdate.
 * Both paths hand the new values to vm, which onCreate must have set up first.
 */
package com.weltario.weltario.hotel.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.hotel.cells.HotelListingCell
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelListingParams
import com.weltario.weltario.hotel.viewModels.HotelListIngViewModel
import com.weltario.weltario.itin.viewModels.ddmmyyyyToCalendar
import com.weltario.weltario.main.activities.DatePickingActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.shop.HotelGuestPickingFragment
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.toddmm
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose
import java.util.Calendar
import java.util.Date

class HotelListingActivity: LanguageSupportActivity(), HotelGuestPickingFragment.HotelGuestUpdateListener {
    /**
     * Callback from the guest dialog opened in popGuestPickingDialog. It passes the adult, child
     * and room counts straight to the view model.
     */
    override fun onHotelGuestUpdate(meta: HotelGuestPickingFragment.HotelPartialMeta) {
        vm.setGuestCounter(meta.adultCount, meta.childCount, meta.roomCount)
    }

    companion object {
        const val LISTING_PARAMS_TAG = "listing tag"
        const val FILTER_REQ = 1
    }
    private lateinit var recyclerView:SimpleRecyclerView
    private lateinit var cityText:TextView
    private lateinit var dateText:TextView
    private lateinit var metaText:TextView
    private lateinit var vm:HotelListIngViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_listing)
        recyclerView = findViewById(R.id.recycler_view)
        cityText = findViewById(R.id.city)
        dateText = findViewById(R.id.date)
        metaText = findViewById(R.id.meta)

        // The cast throws if the extra is missing or of another type, so callers must always
        // supply HotelListingParams under this tag.
        val params = intent.getSerializableExtra(LISTING_PARAMS_TAG) as HotelListingParams

        vm = ViewModelProviders.of(this).get(HotelListIngViewModel::class.java)
        vm.init(params)


        // Bound to onDestroyScopeProvide through AutoDispose, so the subscription ends with that
        // scope. Each new params value rewrites all three header texts.
        vm.getHotelPramsObs().uiThread().`as`(AutoDispose.autoDisposable(this.onDestroyScopeProvide)).subscribe {
            cityText.text = it.hintsText
            metaText.text = getString(R.string.adultandChildandRoom, it.meta.adult, it.meta.child, it.meta.rooms)

            // The dates are kept as ddmmyyyy strings. Each one is parsed to a Calendar and
            // reformatted with toddmm, and a null or unparsable date passes null into the format
            // string.
            dateText.text =  getString(R.string.day_range_text,
                it.meta.startDate?.let{
                    it.ddmmyyyyToCalendar()?.let {it.toddmm()}
                },
                it.meta.endDate?.let{
                    it.ddmmyyyyToCalendar()?.let {it.toddmm()}
                }
            )
        }

        // The helper object is not kept in a field. It binds recyclerView to the hotel stream and
        // calls onGetMore when more items are needed.
        object:RecyclerViewListHelper<Hotel>(recyclerView, vm.getHotelObs(), onDestroyScopeProvide){
            override fun onGetMore() {
                vm.getMore()
            }

            override fun getCellFromData(data: Hotel, postition: Int): SimpleCell<*, *> {
                return HotelListingCell(data).apply {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<Hotel> {
                        override fun onCellClicked(it: Hotel) {

                            // The detail screen receives the meta from the launch intent's params
                            // captured in onCreate, together with the tapped hotel's id.
                            Intent(this@HotelListingActivity, HotelDetailActivity::class.java).let { intent ->
                                intent.putExtra(HotelDetailActivity.META_TAG, params.meta)
                                intent.putExtra(HotelDetailActivity.HOTEL_TAG, it.id)
                                startActivity(intent)
                            }
                        }
                    })
                }
            }
        }


        dateText.setOnClickListener {
            popDateRangePickingDialog()
        }

        metaText.setOnClickListener {
            popGuestPickingDialog()
        }
    }

    private fun popGuestPickingDialog() {
       HotelGuestPickingFragment().apply {
           this.setInitHotelMeta(vm.getHotelListingParms().meta)
           this.listener = this@HotelListingActivity
           show(supportFragmentManager)
       }

    }

    private fun popDateRangePickingDialog() {
        // The selectable range runs from today to six months ahead. The pre-selected start and end
        // are read from the view model's current dates.
        val currentCal = Calendar.getInstance()
        val maxCal = Calendar.getInstance()
        maxCal.add(Calendar.MONTH, 6)
        val startCal = Util.ddmmyyyyToCalender(vm.getStartDate())
        val endCal = Util.ddmmyyyyToCalender(vm.getEndDate())

        // The request code 0 passed here is the value that onActivityResult matches on.
        DatePickingActivity.startSelectDateRange(
            this,
            currentCal, maxCal,
            startCal, endCal, 0
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            0 -> {
                if(resultCode ==Activity.RESULT_OK) {



                    // On RESULT_OK both Date extras are expected to be present. They are converted
                    // back to ddmmyyyy strings before being handed to the view model.
                    val startDate = data!!.getSerializableExtra(DatePickingActivity.RESULT_SELECT_START_DATE_TAG) as Date
                    val endDate = data!!.getSerializableExtra(DatePickingActivity.RESULT_SELECT_END_DATE_TAG) as Date
                    vm.setDate(startDate.toddmmyyyyy(), endDate.toddmmyyyyy())
                }
            }
        }
    }
}

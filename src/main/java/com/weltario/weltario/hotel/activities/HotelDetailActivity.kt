/*
 * Shows one hotel's details and rooms, using a hotel id and a HotelMeta (dates, guests, rooms)
 * passed in the launching intent. onCreate hands both to HotelDetailViewModel and subscribes to
 * two streams: hotel emissions and meta emissions. Each hotel emission carries a status. INIT
 * fills in the fixed information, CACHE lays out room rows with booking turned off, and UPDATED
 * rebuilds the rows with after-tax prices and turns booking on. The date picker (via
 * onActivityResult) and the guest picker (via onHotelGuestUpdate) pass their choices back to the
 * view model. roomViewsMap is the state shared between the CACHE and UPDATED passes, linking each
 * room id to the row view showing it.
 */
package com.weltario.weltario.hotel.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.HOTEL_DEFAULT_CURRENCY
import com.weltario.weltario.hotel.cells.HotelFeatureCell
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelFeatures
import com.weltario.weltario.hotel.dataclasses.HotelMeta
import com.weltario.weltario.hotel.dataclasses.HotelRoom
import com.weltario.weltario.hotel.viewModels.HotelDetailViewModel
import com.weltario.weltario.main.activities.DatePickingActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.shop.HotelGuestPickingFragment
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.convertToUserCurrencyString
import com.weltario.weltario.utility.convertToUserCurrencyStringNoHint
import com.weltario.weltario.utility.isNullorEmpty
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HotelStarView
import com.weltario.weltario.views.ImageAdapter
import com.weltario.weltario.views.StrikeTextView
import com.uber.autodispose.AutoDispose
import java.util.Calendar
import java.util.Date

class HotelDetailActivity : LanguageSupportActivity(), HotelGuestPickingFragment.HotelGuestUpdateListener {
    /**
     * Shows the price before discount; its strike colour and thickness are set once in onCreate,
     * and the strike itself is switched on only when the hotel has a discount_percent.
     */
    private lateinit var originPriceTextView: StrikeTextView
    lateinit var featureContainer: SimpleRecyclerView
    lateinit var container: LinearLayout
    lateinit var vm: HotelDetailViewModel
    /**
     * Maps room id to its row in container. An UPDATED pass clears and rebuilds it; a CACHE pass
     * reuses entries that already exist and adds any that are missing.
     */
    private val roomViewsMap = HashMap<String, HotelRoomView>()

    companion object {
        // Intent extra keys the caller must set. onCreate reads HOTEL_TAG with !! and casts
        // META_TAG to HotelMeta, so a missing extra makes startup throw.
        const val HOTEL_TAG = "hotel_tag"
        const val META_TAG = "meta_tag"
    }

    /**
     * Called by HotelGuestPickingFragment once popGuestPickingDialog has registered this activity
     * as its listener; only the adult, child and room counts are forwarded.
     */
    override fun onHotelGuestUpdate(meta: HotelGuestPickingFragment.HotelPartialMeta) {
        vm.updatePerson(meta.adultCount, meta.childCount, meta.roomCount)
    }

    private lateinit var addressTextView: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_detail)
        // Assigned before any subscription, because renderView reads reviewCountView in the INIT
        // branch.
        reviewCountView = findViewById(R.id.hotel_detail_review_count)
        val btnBack2 = findViewById<ImageView>(R.id.btn_back2)
        setMarginTopForStatusBar(btnBack2)
        findViewById<ImageView>(R.id.btn_back2).setOnClickListener {
            onBackPressed()
        }

        val hotelId = intent.getStringExtra(HOTEL_TAG)!!
        val meta = intent.getSerializableExtra(META_TAG) as HotelMeta
        addressTextView = findViewById(R.id.textView65_address)
        container = findViewById(R.id.hotel_detail_activity_room_container)
        featureContainer = findViewById(R.id.feature_container)
        originPriceTextView = findViewById(R.id.original_price)
        originPriceTextView.setStrikeColorRes(R.color.color_light_dark)
        originPriceTextView.setStikeThickness(2)
        // ViewModelProviders scopes the view model to this activity, so a recreated activity gets
        // the same instance back, and init is called again with the intent values.
        vm = ViewModelProviders.of(this).get(HotelDetailViewModel::class.java)
        vm.init(hotelId, meta)
        // The stream is observed on the UI thread and bound through AutoDispose to the scope given
        // by onDestroyScopeProvide, so view updates stop when that scope ends.
        val hotelObs = vm.getHotelObs().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))

        hotelObs.subscribe {
            // Emissions whose resource has no data are skipped; the status picks the branch inside
            // renderView.
            it.resource.data?.let { hotel -> renderView(hotel, it.status, this) }
        }
        // Each meta emission rewrites the guest summary and the date range text; the lambda's meta
        // shadows the one read from the intent.
        vm.getMetaObs().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe { meta ->
            findViewById<TextView>(R.id.textView73)
                .text = getString(R.string.adultandChildandRoom, meta.adult, meta.child, meta.rooms)
            findViewById<TextView>(R.id.textView70)
                .text = "${meta.startDate} - ${meta.endDate}"

        }
    }

    /**
     * The selectable range runs from now to six months ahead, and the initial selection is parsed
     * from the meta's date strings. Request code 0 is the code onActivityResult checks for.
     */
    private fun popDateRangePickingDialog(meta: HotelMeta) {
        val minDate = Calendar.getInstance()
        val maxdate = Calendar.getInstance().apply { this.add(Calendar.MONTH, 6) }
        val initStartDate = Util.ddmmyyyyToCalender(meta.startDate)
        val initEnddate = Util.ddmmyyyyToCalender(meta.endDate)
        DatePickingActivity.startSelectDateRange(this, minDate, maxdate, initStartDate, initEnddate, 0)
    }

    /**
     * A null list leaves the current cells as they are; a non-null list replaces all cells, so an
     * empty list clears them.
     */
    private fun renderFeature(list: List<HotelFeatures>?) {
        list?.let {
            featureContainer.removeAllCells()
            featureContainer.addCells(list.map {
                HotelFeatureCell(it)
            })
        }
    }


    /**
     * Only request code 0 with RESULT_OK is handled. data!! expects the picker to return an
     * intent, and both dates are turned back into the string form that updateStartdate takes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                val startDate = data!!.getSerializableExtra(DatePickingActivity.RESULT_SELECT_START_DATE_TAG) as Date
                val endDate = data.getSerializableExtra(DatePickingActivity.RESULT_SELECT_END_DATE_TAG) as Date
                vm.updateStartdate(startDate.toddmmyyyyy(), endDate.toddmmyyyyy())

            }
        }
    }

    private lateinit var reviewCountView: TextView

    /**
     * Receives every hotel emission. INIT sets the static views and the click handlers. CACHE and
     * UPDATED both set the lowest nightly price and the room rows, but they differ in which price
     * fields they read and in step order.
     */
    private fun renderView(hotel: Hotel, status: HotelDetailViewModel.Status, context: Context) {
        when (status) {
            HotelDetailViewModel.Status.INIT -> {
                updateStars(hotel.stars)
                findViewById<TextView>(R.id.name).text = WeltarioPreferenceManager.parseLanguage(hotel.location.name)
                renderFeature(hotel.features)
                findViewById<TextView>(R.id.textView41).text = hotel.getDescriptionText(this)
                addressTextView.text = WeltarioPreferenceManager.parseLanguage(hotel.location.location_address)
                // When the localized address comes back empty, the text falls back to "city,
                // country" taken from the location's city.
                if (addressTextView.text == "") {
                    addressTextView.text =
                        "${hotel.location.city?.name?.parse()}, ${hotel.location.city?.country?.name?.parse()}"
                }

                addressTextView.setOnClickListener(AddressClickListener(hotel))

                val viewpager = findViewById<ViewPager>(R.id.activity_hotel_detail_viewpager)
                // The adapter and page listener are attached only while the pager has no adapter,
                // so a repeated INIT emission does not reset the photo pager or add a second
                // listener.
                if (viewpager.adapter == null) {
                    viewpager.adapter = ImageAdapter(hotel.album ?: emptyList())
                    viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                        ) {
                        }

                        override fun onPageSelected(position: Int) {
                            updatePosText(hotel, position)
                        }

                    })
                }
                findViewById<TextView>(R.id.currency_text2).text =
                    WeltarioPreferenceManager.activeCurrencyCode

                showMap(hotel.location)
                // A rating shows the number followed by its description text; without one, a
                // placeholder is shown in grey.
                hotel.review_rating?.let {
                    findViewById<TextView>(R.id.review_rating).text = "$it ${Constants.getReviewDescriptionText(context, it)}"
                } ?: run {
                    findViewById<TextView>(R.id.review_rating).text = context.getString(R.string.ifNoRating)
                    findViewById<TextView>(R.id.review_rating).setTextColor(context.resources.getColor(R.color.color_text_grey))
                }
                val reviewCount = hotel.review_count.userLangCount
                // userLangCount of zero shows the placeholder string instead of a count of zero.
                if (reviewCount == 0) {
                    reviewCountView.text = context.getString(R.string.ifNoRating2)
                } else {
                    reviewCountView.text = context.getString(R.string.hotel_review_count, reviewCount)
                }
                findViewById<ConstraintLayout>(R.id.hotel_detail_activity_date_layout)
                    .setOnClickListener {
                        // vm.hotelMeta is read when the click happens, so the picker opens on the
                        // current selection rather than the meta from the intent.
                        popDateRangePickingDialog(vm.hotelMeta)
                    }
                findViewById<ConstraintLayout>(R.id.hotel_activity_room_person_layout)
                    .setOnClickListener {
                        popGuestPickingDialog(vm.hotelMeta)
                    }
            }
            HotelDetailViewModel.Status.CACHE -> {
                // Rows are updated before the price is worked out, so a price failure below does
                // not stop the rows from appearing.
                updateRoomView(hotel, status)
                try {
                    // Takes the cheapest available room under RoomPointPriceComparator. first()
                    // throws when no room is available and !! throws on a null price; either
                    // exception lands in the catch, leaving the price views unchanged.
                    val minPrice = hotel.rooms.filter { it.available }.sortedWith(RoomPointPriceComparator()).first()
                        .price_per_room_per_night_with_point!!
                    findViewById<TextView>(R.id.textView26)
                        .text =
                        minPrice.convertToUserCurrencyStringNoHint(HOTEL_DEFAULT_CURRENCY)

                    originPriceTextView.setHasStrike(hotel.discount_percent != null)
                    // The original price is recovered from the discount. For example, minPrice 80
                    // with discount_percent 20 gives 80 / (1 - 0.2) = 100. With no discount,
                    // originRate is null and the no-discount string is shown instead.
                    val originRate = hotel.discount_percent?.let { percent ->
                        minPrice.div(1 - (percent.toFloat() / 100))
                    }
                    originPriceTextView.text = originRate?.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY) ?: run {
                        context.getString(R.string.hotel_detail_ifNoDiscount)
                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            HotelDetailViewModel.Status.UPDATED -> {
                try {
                    // Only rooms whose after-tax price without points is above zero (null counts
                    // as zero) are considered. The cheapest under RoomAfterTaxPointComparator
                    // supplies the after-tax price with points.
                    val minPrice = hotel.rooms.filter { (it.price_per_room_per_night_after_tax_without_point ?: 0f) > 0 }
                        .sortedWith(RoomAfterTaxPointComparator()).first().price_per_room_per_night_after_tax_with_point!!
                    findViewById<TextView>(R.id.textView26)
                        .text =
                        minPrice.convertToUserCurrencyStringNoHint(HOTEL_DEFAULT_CURRENCY)

                    originPriceTextView.setHasStrike(hotel.discount_percent != null)
                    val originRate = hotel.discount_percent?.let { percent ->
                        minPrice.div(1 - (percent.toFloat() / 100))
                    }
                    originPriceTextView.text = originRate?.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY) ?: run {
                        context.getString(R.string.hotel_detail_ifNoDiscount)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // This runs after the try block, so the rows are rebuilt even when the price step
                // throws.
                updateRoomView(hotel, status)
            }
            else -> {

            }
        }

    }

    /**
     * Each call builds a new MapManager on the frameLayout container. The ready listener is
     * attached before createDefaultMap, and the hotel marker is added right after it.
     */
    private fun showMap(dataLocation: DataLocation) {
        val mapManager =
            MapManager(this, R.id.frameLayout, null)
        val marker = LocationMarker(dataLocation)
        mapManager.onMapReadyListener = MapReadyCallback(mapManager, marker)
        mapManager.createDefaultMap()
        mapManager.addlocation(marker)
    }


    private fun updateRoomView(hotel: Hotel, status: HotelDetailViewModel.Status) {
        Log.d("HotelDetailActivtiy", status.toString())
        // UPDATED throws away every existing row and rebuilds them all in RoomSortComparator
        // order, so the map and the container hold exactly the rooms of this hotel.
        if (status == HotelDetailViewModel.Status.UPDATED) {
            roomViewsMap.clear()
            container.removeAllViews()
            hotel.rooms.sortedWith(RoomSortComparator()).forEach {
                val roomView = HotelRoomView(this)
                roomView.updateview(it, hotel.point_to_exchange, status, hotel)
                container.addView(roomView)
                roomViewsMap[it.id] = roomView
            }
        } else {
            // Any other status skips rooms whose price without points is null or zero. Rooms that
            // already have a row update it in place; new rooms get a row appended to the end, so
            // rows keep the order in which they were first added.
            hotel.rooms.filter { (it.price_per_room_per_night_without_point ?: 0f) != 0f }
                .sortedWith(RoomPriceSortComparator())
                .forEach { room ->
                    roomViewsMap[room.id]?.updateview(room, hotel.point_to_exchange, status, hotel) ?: run {
                        val view = HotelRoomView(this)
                        view.updateview(room, hotel.point_to_exchange, status, hotel)
                        roomViewsMap[room.id] = view
                        container.addView(view)
                    }

                }
        }


    }

    /**
     * One room row inflated from hotel_room_layout. It holds two option blocks, "first" for paying
     * with points and "second" for paying without, each with its own image and name views.
     */
    private class HotelRoomView(context: Context) : LinearLayout(context) {
        val imageView: ImageView
        val name: TextView
        val imageView2: ImageView
        val name2: TextView


        init {
            layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            // Inflated without attaching and then added by hand, so the row takes its layout
            // params from this LinearLayout.
            val row = LayoutInflater.from(context).inflate(R.layout.hotel_room_layout, this, false)
            addView(row)
            imageView = row.findViewById(R.id.hotel_room_layout_image)
            imageView2 = row.findViewById(R.id.hotel_room_layout_image2)
            name = row.findViewById(R.id.hotel_room_layout_name)
            name2 = row.findViewById(R.id.hotel_room_layout_name2)


        }

        fun updateview(
            room: HotelRoom,
            pointToExchange: Int,
            status: HotelDetailViewModel.Status,
            hotel: Hotel
        ) {
            // findViewById searches this row only, so these ids resolve to the views of this room
            // and not to any other row.
            val pointOptionLayout = findViewById<ConstraintLayout>(R.id.hotel_room_layout_first)
            val noPointOptionLayout = findViewById<ConstraintLayout>(R.id.hotel_room_layout_second)

            when (status) {
                // The cached state shows room info with both book buttons disabled, and fills each
                // price slot with a loading message and a spinner until an UPDATED pass arrives.
                HotelDetailViewModel.Status.CACHE -> {
                    updateBookButton(false)
                    imageView.loadWithGlideDrawable(room.album?.firstOrNull()?.url, R.drawable.empty_hotel_room_type)
                    imageView2.loadWithGlideDrawable(room.album?.firstOrNull()?.url, R.drawable.empty_hotel_room_type)
                    name.text = WeltarioPreferenceManager.parseLanguage(room.name)
                    name2.text = WeltarioPreferenceManager.parseLanguage(room.name)

                    // A non-zero pointToExchange shows both blocks, with the points amount in the
                    // first. At zero only the first block stays, relabelled as the no-points
                    // option with its points line hidden.
                    if (pointToExchange != 0) {
                        pointOptionLayout.visibility = View.VISIBLE
                        pointOptionLayout.findViewById<TextView>(R.id.hotel_room_layout_first_point).text =
                            context.getString(
                                R.string.hotel_room_use_point_des,
                                pointToExchange
                            )
                        pointOptionLayout.findViewById<TextView>(R.id.hotel_room_layout_first_point).visibility = View.VISIBLE
                        noPointOptionLayout.visibility = View.VISIBLE
                    } else {
                        pointOptionLayout.visibility = View.VISIBLE
                        noPointOptionLayout.visibility = View.GONE
                        pointOptionLayout.findViewById<TextView>(R.id.hotel_room_layout_first_point).visibility =
                            View.GONE
                        pointOptionLayout.findViewById<TextView>(R.id.hotel_room_layout_first_des).text =
                            context.getString(R.string.hotel_room_no_point_des)
                    }
                    findViewById<ProgressBar>(R.id.progressBar2).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textView83).text =
                        context.getString(R.string.getting_most_updated_price)
                    findViewById<TextView>(R.id.textView84).text =
                        context.getString(R.string.getting_most_updated_price)
                    findViewById<ProgressBar>(R.id.progressBar3).visibility = View.VISIBLE

                }
                // The image, name and points layout are set up the same way as in CACHE; the
                // availability check below then decides whether prices and booking appear.
                HotelDetailViewModel.Status.UPDATED -> {
                    imageView.loadWithGlideDrawable(room.album?.firstOrNull()?.url, R.drawable.empty_hotel_room_type)
                    imageView2.loadWithGlideDrawable(room.album?.firstOrNull()?.url, R.drawable.empty_hotel_room_type)
                    name.text = WeltarioPreferenceManager.parseLanguage(room.name)
                    name2.text = WeltarioPreferenceManager.parseLanguage(room.name)

                    if (pointToExchange != 0) {
                        pointOptionLayout.visibility = View.VISIBLE
                        pointOptionLayout.findViewById<TextView>(R.id.hotel_room_layout_first_point).text =
                            context.getString(
                                R.string.hotel_room_use_point_des,
                                pointToExchange
                            )
                        pointOptionLayout.findViewById<TextView>(R.id.hotel_room_layout_first_point).visibility = View.VISIBLE
                        noPointOptionLayout.visibility = View.VISIBLE
                    } else {
                        pointOptionLayout.visibility = View.VISIBLE
                        noPointOptionLayout.visibility = View.GONE
                        pointOptionLayout.findViewById<TextView>(R.id.hotel_room_layout_first_point).visibility =
                            View.GONE
                        pointOptionLayout.findViewById<TextView>(R.id.hotel_room_layout_first_des).text =
                            context.getString(R.string.hotel_room_no_point_des)
                    }

                    // For an available room, both book buttons are enabled and both after-tax
                    // prices are shown, which needs both price fields to be non-null. Each button
                    // opens HotelPaymentActivity with the hotel, the room id and USE_POINT_TAG set
                    // to true for the first block and false for the second.
                    if (room.available) {
                        updateBookButton(true)
                        findViewById<TextView>(R.id.textView83).text =
                            context.getString(R.string.hotel_detail_includeTax,
                                room.price_per_room_per_night_after_tax_with_point!!.convertToUserCurrencyString(
                                    HOTEL_DEFAULT_CURRENCY
                                )
                            )
                        findViewById<TextView>(R.id.textView84).text =
                            context.getString(R.string.hotel_detail_includeTax,
                                room.price_per_room_per_night_after_tax_without_point!!.convertToUserCurrencyString(
                                    HOTEL_DEFAULT_CURRENCY
                                )
                            )
                        findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                        findViewById<ProgressBar>(R.id.progressBar3).visibility = View.GONE
                        findViewById<TextView>(R.id.hotel_room_layout_first_book).setOnClickListener {
                            val intent = Intent(context, HotelPaymentActivity::class.java)
                            intent.putExtra(HotelPaymentActivity.HOTEL_TAG, hotel)
                            intent.putExtra(HotelPaymentActivity.ROOM_ID_TAG, room.id)
                            intent.putExtra(HotelPaymentActivity.USE_POINT_TAG, true)
                            context.startActivity(intent)
                        }
                        findViewById<TextView>(R.id.hotel_room_layout_second_book).setOnClickListener {
                            val intent = Intent(context, HotelPaymentActivity::class.java)
                            intent.putExtra(HotelPaymentActivity.HOTEL_TAG, hotel)
                            intent.putExtra(HotelPaymentActivity.ROOM_ID_TAG, room.id)
                            intent.putExtra(HotelPaymentActivity.USE_POINT_TAG, false)
                            context.startActivity(intent)
                        }
                    } else {

                        // An unavailable room hides both option blocks, so the book buttons and
                        // spinners are never shown for it.
                        pointOptionLayout.visibility = View.GONE
                        noPointOptionLayout.visibility = View.GONE
                    }
                }
                else -> {

                }
            }


        }


        /**
         * Switches both book buttons together, so the with-points and without-points options are
         * always either both active or both inactive.
         */
        private fun updateBookButton(active: Boolean) {
            findViewById<TextView>(R.id.hotel_room_layout_first_book).isEnabled = active
            findViewById<TextView>(R.id.hotel_room_layout_second_book).isEnabled = active
        }
    }


    /**
     * Opens the guest picker on the current meta; its result comes back through
     * onHotelGuestUpdate.
     */
    private fun popGuestPickingDialog(meta: HotelMeta) {
        val fragment = HotelGuestPickingFragment()
        fragment.setInitHotelMeta(meta)
        fragment.listener = this
        fragment.show(supportFragmentManager)
    }


    /**
     * Shows a one-based page counter: position 0 in a 5-photo album reads "1/5". A null or empty
     * album hides the info layout instead.
     */
    private fun updatePosText(hotel: Hotel, pos: Int) {
        if (hotel.album.isNullorEmpty()) {
            findViewById<ConstraintLayout>(R.id.activity_hotel_detail_info_layout).visibility =
                View.GONE
        } else {
            findViewById<ConstraintLayout>(R.id.activity_hotel_detail_info_layout).visibility =
                View.VISIBLE
            val text = "${pos + 1}/${hotel.album!!.size}"
            findViewById<TextView>(R.id.textView33).text = text
        }

    }

    private fun updateStars(hotelStars: Int?) {
        // A missing star rating is shown as zero stars.
        findViewById<HotelStarView>(R.id.hotel_star_view).setStar(hotelStars ?: 0)
    }
}

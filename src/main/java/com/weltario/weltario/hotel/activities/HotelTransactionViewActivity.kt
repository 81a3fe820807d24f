/*
 * Shows the details of one hotel booking. The booking comes from the intent as a DataTransaction,
 * or is loaded by id through TransactionViewModel when that extra is absent. Both paths end in
 * renderTransaction, which fills the layout and inflates the per-night breakdown rows through
 * renderBreakDownView. Those rows go into a container that starts hidden; tapping the booking
 * header toggles it and swaps the header background and arrow icons. startHotelTransactionView
 * builds the intent that takes the direct path.
 */
package com.weltario.weltario.hotel.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleRecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.HOTEL_DEFAULT_CURRENCY
import com.weltario.weltario.hotel.cells.HotelFeatureCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.utility.convertToUserCurrencyString
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.utility.startNav
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.viewModels.TransactionViewModel
import com.weltario.weltario.views.HotelStarView

class HotelTransactionViewActivity : LanguageSupportActivity() {

    private fun showMap(dataLocation: DataLocation) {
        // The listener is assigned before createDefaultMap, so the zoom to the marker happens
        // through the ready callback rather than immediately.
        val map = MapManager(this,R.id.frameLayout,null)
        val location = LocationMarker(dataLocation)
        map.onMapReadyListener = object : MapManager.OnMapReadyListener {
            override fun onMapReady() {
                map.zoomTo(location)
            }
        }
        map.createDefaultMap()
        map.addlocation(location)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_transaction_view)
        // If the extra is missing or is not a DataTransaction, the transaction is loaded by id
        // instead.
        intent.getSerializableExtra(HOTEL_TRANSACTION_TAG).let {
            (it as? DataTransaction)?.let {e->
                renderTransaction(e)
            } ?: kotlin.run {
                val vm = ViewModelProviders.of(this).get(TransactionViewModel::class.java)
                // The id extra must hold a decimal integer string, otherwise toInt throws before
                // the view model is initialised.
                val id = intent.getStringExtra(Constants.TRANSACTION_ID_TAG).toInt()
                vm.init(id)
                // Error and loading states are ignored, so the screen stays empty until a success
                // arrives whose data is non-null.
                vm.obs().subscribeOnSituation(onError = {}, onLoading = {}, onSuccess = {
                    it.data?.let {
                        renderTransaction(it)
                    }
                })
            }
        }
    }

    private fun renderTransaction(transaction: DataTransaction) {
        // Only transactions with a hotel part can be shown; a null hotel throws here before any
        // view is filled.
        val hotelPart = transaction.hotel!!

        findViewById<TextView>(R.id.activity_hotel_transaction_view_hotel_name).text = hotelPart.hotel?.location?.name?.parse()

        findViewById<HotelStarView>(R.id.activity_hotel_transaction_view_hotel_star_view).setStar(hotelPart.hotel?.stars?:0)
        findViewById<RoundedImageView>(R.id.activity_hotel_transcation_view_viewPager).loadWithGlideColor(hotelPart.hotel?.album?.firstOrNull()?.url,R.color.color_grey)
        // The night count comes from the stored days field, not from the two dates, and is
        // inserted into the nights string resource.
        findViewById<TextView>(R.id.activity_hotel_transcation_view_dates).text = hotelPart.hotel_transaction_meta.startDate.toddmmyyyyy()+"-"+ hotelPart.hotel_transaction_meta.endDate.toddmmyyyyy()+" ("+getString(R.string.nights, hotelPart.hotel_transaction_meta.days)+")"
        // Only the adult count is shown as the person count.
        findViewById<TextView>(R.id.activity_hotel_transcation_view_person).text = hotelPart.hotel_transaction_meta.adult.toString()
        findViewById<TextView>(R.id.activity_hotel_transcation_view_room).text = hotelPart.quantity.toString()


        findViewById<TextView>(R.id.activity_hotel_transcation_view_description).text = hotelPart.hotel?.getDescriptionText(this)

        findViewById<TextView>(R.id.activity_hotel_transaction_view_room_type).text = WeltarioPreferenceManager.parseLanguage(hotelPart.room.name)

        // A null hotel or feature list yields no cells rather than skipping the call.
        findViewById<SimpleRecyclerView>(R.id.activity_hotel_transaction_view_feature_container)?. let {
            it.addCells((hotelPart.hotel?.features?.map { HotelFeatureCell(it) } ?: emptyList()))
        }
        // The total is converted to the user's currency from the hotel default currency, while the
        // detail line below shows the raw pre-tax and tax values unconverted.
        findViewById<TextView>(R.id.activity_hotel_transcation_view_price).text = transaction.price.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
        findViewById<TextView>(R.id.activity_hotel_transcation_view_price_with_details).text = "("+hotelPart.pre_tax_price+" + "+hotelPart.tax+")"
        hotelPart.break_down.let {
            if(it.isNotEmpty()){
                findViewById<LinearLayout>(R.id.activity_transaction_hotel_breakdown_container).let {container->
                    val views = it.sortedWith(compareBy({it.room_number},{it.date})).map { renderBreakDownView(it,hotelPart.quantity, container) }
                    // Inserting at index+1 keeps the container's first child in front and the
                    // sorted rows in order after it.
                    views.forEachIndexed { index, view ->
                        container.addView(view,index+1)
                    }
                }
            }
        }
        findViewById<TextView>(R.id.activity_hotel_transcation_view_booking_head).text = getString(R.string.activity_hotel_transaction_view_booking_head) +" ("+hotelPart.status.parse() +")"

        findViewById<Button>(R.id.activity_hotel_transcation_create_review).setOnClickListener {
            HotelReviewCreateActivity.startHotelCreateReview(this,hotelPart.hotel?.id?:"")
        }

        findViewById<ImageView>(R.id.activity_hotel_transcation_view_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<TextView>(R.id.activity_hotel_transcation_view_address).text = StringBuilder().append(hotelPart.hotel?.location?.city?.name?.parse()).append(", ").append(hotelPart.hotel?.location?.city?.country?.name?.parse()).toString()
        findViewById<TextView>(R.id.activity_hotel_transcation_view_address).setOnClickListener {
            // The hotel is re-read with !! at tap time, so its location is only resolved when the
            // address is clicked.
            it.context.startNav(hotelPart.hotel!!.location)
        }

        // The container is hidden only after the rows are added, so every booking opens collapsed
        // with the all-rounded header.
        findViewById<LinearLayout>(R.id.activity_transaction_hotel_breakdown_container).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.activity_hotel_transcation_view_booking_layout).setBackgroundResource(R.drawable.hotel_map_header_all_rounded)
        findViewById<ConstraintLayout>(R.id.activity_hotel_transcation_view_booking_layout).setOnClickListener {

            // The visibility of the breakdown container is the only toggle state. Collapsing
            // restores the rounded header and the first arrow, and expanding shows the other arrow
            // and the plain header background.
            if(findViewById<LinearLayout>(R.id.activity_transaction_hotel_breakdown_container).visibility==View.VISIBLE){
                findViewById<ConstraintLayout>(R.id.activity_hotel_transcation_view_booking_layout).setBackgroundResource(R.drawable.hotel_map_header_all_rounded)
                findViewById<ImageView>(R.id.activity_hotel_transcation_view_more).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.activity_hotel_transcation_view_more2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.activity_transaction_hotel_breakdown_container).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.activity_transaction_hotel_breakdown_container).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.activity_hotel_transcation_view_more).visibility = View.GONE
                findViewById<ImageView>(R.id.activity_hotel_transcation_view_more2).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.activity_hotel_transcation_view_booking_layout).setBackgroundResource(R.drawable.hotel_map_header)
            }
        }

    }

    private fun renderBreakDownView(breakDown: DataTransaction.Transaction_Hotel.BreakDown,quantity: Int,container: ViewGroup): View {
        val root = LayoutInflater.from(this).inflate(R.layout.hotel_beakdown_layout,container,false)
        // Each row shows the breakdown price split evenly across the booked rooms. For example,
        // 300 with a quantity of 3 shows 100.
        val price = breakDown.pre_tax_price/quantity
        // A missing room number is displayed as room 1.
        root.findViewById<TextView>(R.id.hotel_breakdown_layout_room_number).text = getString(R.string.room_number, breakDown.room_number?:1)
        // Every breakdown entry must carry a date; a null date throws while rendering the rows.
        root.findViewById<TextView>(R.id.hotel_breakdown_layout_date).text = breakDown.date!!.toddmmyyyyy()
        root.findViewById<TextView>(R.id.hotel_breakdown_layout_pre_tax_price).text = price.convertToUserCurrencyString(HOTEL_DEFAULT_CURRENCY)
        return root
    }

    companion object {
        /**
         * Intent extra key shared by startHotelTransactionView and onCreate.
         */
        const val HOTEL_TRANSACTION_TAG = "s"
        fun startHotelTransactionView(context: Context,hotelTransaction: DataTransaction) {
            Intent(context,HotelTransactionViewActivity::class.java).apply {
                // The transaction is passed as a Serializable extra, which onCreate reads back and
                // casts, skipping the network load.
                this.putExtra(HOTEL_TRANSACTION_TAG,hotelTransaction)
            }.let {
                context.startActivity(it)
            }
        }
    }
}

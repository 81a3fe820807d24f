/*
 * Shows and edits hotel search filters: star classes, price range, rating range and sort order. It
 * starts from a HotelAPIParams extra and returns the edited params as the activity result.
 * onCreate binds views into maps keyed by star number or order constant, starts the view model
 * with the incoming params, and subscribes to its filter stream so each emitted params object
 * redraws the stars, range labels and order icons. init then places the range pins and wires
 * listeners that only call view model setters; the views never hold filter state themselves. The
 * finish view returns vm.getParams() with RESULT_OK, while textView31 finishes without calling
 * setResult.
 */
package com.weltario.weltario.hotel.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.appyvet.materialrangebar.RangeBar
import com.weltario.weltario.R
import com.weltario.weltario.hotel.dataclasses.HotelAPIParams
import com.weltario.weltario.hotel.viewModels.HotelFilterViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

import java.util.HashMap

class HotelFilterActivity : LanguageSupportActivity()  {

    lateinit var starMap : HashMap<Int, ConstraintLayout>
    lateinit var orderMap : HashMap<String?, ImageView>
    lateinit var orderLayoutMAp : HashMap<ViewGroup, String?>
    lateinit var priceLeft : TextView
    lateinit var priceRight : TextView
    lateinit var ratingLeft: TextView
    lateinit var ratingRigt : TextView

    lateinit var  priceBar : RangeBar
    lateinit var ratingBar : RangeBar
    lateinit var vm : HotelFilterViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_filter)
        // A missing or wrongly typed extra falls back to a default HotelAPIParams, so the view
        // model always gets params.
        val params = (intent.getSerializableExtra(HOTEL_API_PARAMS_TAG) as? HotelAPIParams)
            ?: HotelAPIParams()
        starMap = hashMapOf(
            1 to findViewById(R.id.star1),
            2 to findViewById(R.id.star2),
            3 to findViewById(R.id.star3),
            4 to findViewById(R.id.star4),
            5 to findViewById(R.id.star5)
        )
        // orderMap and orderLayoutMAp use the same four order constants: one drives the selection
        // icons, the other the click targets. A new order needs entries in both.
        orderMap = hashMapOf(
            HotelAPIParams.ORDER_DEFAULT to findViewById(R.id.imageView63),
            HotelAPIParams.ORDER_PRICE_ASC to findViewById(R.id.imageView66),
            HotelAPIParams.ORDER_DISTANCE to findViewById(R.id.imageView64),
            HotelAPIParams.ORDER_REVIEW_RATING_ASC to findViewById(R.id.imageView65)
        )
        orderLayoutMAp = hashMapOf(
            findViewById<ConstraintLayout>(R.id.constraintLayout18) to HotelAPIParams.ORDER_DEFAULT,
            findViewById<ConstraintLayout>(R.id.constraintLayout19) to HotelAPIParams.ORDER_PRICE_ASC,
            findViewById<ConstraintLayout>(R.id.constraintLayout20) to HotelAPIParams.ORDER_DISTANCE,
            findViewById<ConstraintLayout>(R.id.constraintLayout21) to HotelAPIParams.ORDER_REVIEW_RATING_ASC
        )
        priceBar = findViewById(R.id.hotel_filter_picking_dialog_price_range_bar2)
        ratingBar = findViewById(R.id.hotel_filter_picking_dialog_review_range_bar2)
        priceLeft = findViewById(R.id.textView59)
        priceRight = findViewById(R.id.textView58)
        ratingLeft = findViewById(R.id.textView61)
        ratingRigt = findViewById(R.id.textView62)

        vm = ViewModelProviders.of(this).get(HotelFilterViewModel::class.java)
        vm.init(params)

        // The subscription is disposed through onDestroyScopeProvide. Each emission also rewrites
        // the intent extra, so the activity's intent always holds the latest filter.
        vm.getFilterObs().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
            updateStar(it)
            updatePriceFilter(it)
            updateRatingFilter(it)
            updateOrder(it)
            intent.putExtra(HOTEL_API_PARAMS_TAG, it)
        }

        init(params)
    }

    private fun init(hotelAPIParams: HotelAPIParams){
        // Null bounds show the full range: price 0 to PRICE_RANGE_MAX, rating 0 to 10. The pins
        // are placed before the listeners are registered, so this first placement does not call
        // back into the view model.
        priceBar.setRangePinsByValue(
            hotelAPIParams.priceMin?.toFloat() ?: 0f,
            hotelAPIParams.priceMax?.toFloat() ?: HotelAPIParams.PRICE_RANGE_MAX.toFloat()
        )
        ratingBar.setRangePinsByValue(
            hotelAPIParams.ratingMin?.toFloat() ?: 0f,
            hotelAPIParams.ratingMax?.toFloat() ?: 10f
        )

        // Pin values are truncated by toInt, so 149.7 becomes 149.
        priceBar.setOnRangeBarChangeListener { _, _, _, leftPinValue, rightPinValue ->
            vm.setPriceFilter(leftPinValue.toInt(), rightPinValue.toInt())
        }
        ratingBar.setOnRangeBarChangeListener { _, _, _, leftPinValue, rightPinValue ->
            vm.setRatingFilter(leftPinValue.toInt(), rightPinValue.toInt())
        }

        // Each layout click passes its own order constant to the view model. The new order then
        // returns through the stream to updateOrder.
        orderLayoutMAp.forEach{ viewGroup, s ->
            viewGroup.setOnClickListener {
                vm.setOrder(s)
            }
        }

        starMap.forEach { i, constraintLayout ->
            constraintLayout.setOnClickListener {
                vm.toggleStar(i)
            }
        }

        // The result goes in a new Intent holding vm.getParams(), not in the activity's own
        // intent.
        findViewById<TextView>(R.id.activity_hotel_filter_finish).setOnClickListener {
            val intent =Intent()
            intent.putExtra(HOTEL_API_PARAMS_TAG,vm.getParams())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        findViewById<TextView>(R.id.textView31).setOnClickListener {
            finish()
        }
    }

    /**
     * A star is highlighted when its number is in filterStar. With filterStar {3, 5}, only star3
     * and star5 become active.
     */
    private fun  updateStar(hotelAPIParams: HotelAPIParams){
        starMap.forEach{ i, constraintLayout ->
            setStarActive(constraintLayout, hotelAPIParams.filterStar.contains(i))
        }
    }

    private fun updatePriceFilter(hotelAPIParams: HotelAPIParams) {
        priceLeft.text = hotelAPIParams.priceMin?.toString() ?: "0"
        hotelAPIParams.priceMax?.let {
            // A max at or above PRICE_RANGE_MAX shows with a trailing "+". A null max shows
            // PRICE_RANGE_MAX without one.
            if (it >= HotelAPIParams.PRICE_RANGE_MAX ) priceRight.text = "$it+"
             else priceRight.text = it.toString()
        } ?: run { priceRight.text = HotelAPIParams.PRICE_RANGE_MAX.toString() }
    }

    private fun updateRatingFilter(hotelAPIParams: HotelAPIParams) {
        ratingLeft.text = hotelAPIParams.ratingMin?.toString() ?: "0"
        ratingRigt.text = hotelAPIParams.ratingMax?.toString() ?: "10"
    }

    /**
     * Only the icon whose key equals params.order is selected. If order matches no key, every icon
     * is shown unselected.
     */
    private fun updateOrder(hotelAPIParams: HotelAPIParams){
        orderMap.forEach { s, imageView ->
            if (s == hotelAPIParams.order) imageView.setImageResource(R.drawable.hotel_selected_true)
            else imageView.setImageResource(R.drawable.hotel_selected_false)
        }
    }

    /**
     * The safe cast recolors only ImageView children and skips any other child views.
     */
    private fun setStarActive(constraintLayout: ConstraintLayout, active : Boolean){
        if (active){
            constraintLayout.setBackgroundResource(R.drawable.hotel_star_active_background)
            repeat(constraintLayout.childCount){
                (constraintLayout.getChildAt(it) as? ImageView)?.setImageResource(R.drawable.hotel_star_white)
            }
        }
        else{
            constraintLayout.setBackgroundResource(R.drawable.hotel_star_filter_bacground)
            repeat(constraintLayout.childCount){
                (constraintLayout.getChildAt(it) as? ImageView)?.setImageResource(R.drawable.hotel_star_purple)
            }
        }
    }

    companion object{
        /**
         * The same key is read for the incoming params and written for both the intent update and
         * the result.
         */
        const val HOTEL_API_PARAMS_TAG = "filter_tag"
    }
}

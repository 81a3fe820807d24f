/*
 * Shows and collects hotel search filters. Each HotelAPIParams emission redraws the price and
 * rating range bars, their text labels, the five star toggles and the selected sort order. Touches
 * on those controls go only to the onFilterInput callbacks, so the view changes once new params
 * come back through the observable. The inited flag lets the range-bar pins be positioned only by
 * the first emission, and onMainDisposableDispose clears it so the next subscription places them
 * again.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.appyvet.materialrangebar.RangeBar
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.hotel.dataclasses.HotelAPIParams
import com.weltario.weltario.main.cells.ObservableCell
import io.reactivex.Observable
import kotlinx.android.synthetic.main.hotel_filter_cell.view.*

class HotelFilterCell(observable: Observable<HotelAPIParams>, lifecycle: Lifecycle, val filterInput: HotelFilterCell.onFilterInput):
    ObservableCell<HotelAPIParams, Observable<HotelAPIParams>, HotelFilterCell.HotelFilterCellViewHolder>(observable, lifecycle) {

    // Guards pin placement so that later emissions do not move the range-bar pins.
    private var inited: Boolean = false

    override fun rederLayout(
        t: HotelAPIParams,
        v: HotelFilterCellViewHolder
    ) {
        if(!inited){
            // Null bounds fall back to the full range: price 0 to PRICE_RANGE_MAX, rating 0 to 10.
            v.priceBar.setRangePinsByValue(t.priceMin?.toFloat() ?: 0f, t.priceMax?.toFloat() ?: HotelAPIParams.PRICE_RANGE_MAX.toFloat())
            v.ratingBar.setRangePinsByValue(t.ratingMin?.toFloat() ?: 0f, t.ratingMax?.toFloat() ?: 10f)
            inited = true
        }


        // A star is activated when its number is in filterStar; for example, {3, 4} activates
        // star3 and star4 and deactivates the other three.
        for(i in v.starMap){
            setStarActive(i.value, t.filterStar.contains(i.key))
        }
        v.priceLeft.text = t.priceMin?.toString() ?: "0"
        // A max at or above PRICE_RANGE_MAX gets a trailing "+", and a null max shows the cap
        // itself with "+". With a cap of 500, a max of 600 shows "600+" and a max of 300 shows
        // "300".
        v.priceRight.text = t.priceMax?.let{
            if(it >= HotelAPIParams.PRICE_RANGE_MAX) {
                "${it}+"
            }else{
                t.priceMax?.toString()
            }
        } ?: "${HotelAPIParams.PRICE_RANGE_MAX}+"
        v.ratingLeft.text = t.ratingMin?.toString() ?: "0"
        v.ratingRigt.text = t.ratingMax?.toString() ?: "10"
        // Only the button whose key equals order is selected, and an order matching no key
        // deselects all four.
        for(i in v.orderMap){
            i.value.isSelected = i.key == t.order

        }
    }

    private fun setStarActive(s: ConstraintLayout, active: Boolean){
        s.isActivated = active
    }

    override fun onBindViewHolder(
        holder: HotelFilterCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        super.onBindViewHolder(holder, position, context, payload)
        // Listeners are attached again on every bind. They only report pin values, so the labels
        // change only when a new emission reaches rederLayout.
        holder.priceBar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {

            override fun onRangeChangeListener(
                bar: RangeBar,
                a: Int,
                b: Int,
                leftPinValue: String,
                rightPinValue: String
            ) {
                // Pin values arrive as strings, and toInt needs the bar's pin labels to be whole
                // numbers.
                filterInput.onPriceBarUpdate(leftPinValue.toInt(), rightPinValue.toInt())
            }
        })
        holder.ratingBar.setOnRangeBarChangeListener(object : RangeBar.OnRangeBarChangeListener {
            override fun onRangeChangeListener(
                rangeBar: RangeBar,
                leftPinIndex: Int,
                rightPinIndex: Int,
                leftPinValue: String,
                rightPinValue: String
            ) {
                filterInput.onRatingBarUpdate(leftPinValue.toInt(), rightPinValue.toInt())
            }
        })
        // The rows use the same order keys as orderMap, so tapping a row reports the order that
        // rederLayout later highlights.
        for(i in holder.orderLayoutMAp){
            i.key.setOnClickListener {
                filterInput.onOrderClick(i.value)
            }
        }
        for(i in holder.starMap){
            i.value.setOnClickListener {
                // Reports the star number, from 1 to 5, as keyed in starMap.
                filterInput.onStarClick(i.key)
            }
        }


    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        cellView: View
    ): HotelFilterCellViewHolder {
        return HotelFilterCellViewHolder(cellView)
    }

    override fun onMainDisposableDispose() {
        super.onMainDisposableDispose()
        // Resetting lets the next subscription position the range pins from fresh params.
        inited = false
    }


    override fun getLayoutRes() = R.layout.hotel_filter_cell


    // starMap keys are star counts from 1 to 5. orderMap (keyed by order) and orderLayoutMAp
    // (keyed by row) cover the same four order values.
    class HotelFilterCellViewHolder(view: View): SimpleViewHolder(view){
        val starMap = hashMapOf(
            1 to view.star1,
            2 to view.star2,
            3 to view.star3,
            4 to view.star4,
            5 to view.star5
        )
        val orderMap = hashMapOf(
            HotelAPIParams.ORDER_DEFAULT to view.radio_button1,
            "price+" to view.radio_button2,
            "distance-" to view.radio_button3,
            "rating+" to view.radio_button4
        )
        val orderLayoutMAp: HashMap<ViewGroup, String?> = hashMapOf(
            view.constraintLayout18 to HotelAPIParams.ORDER_DEFAULT,
            view.constraintLayout19 to "price+",
            view.constraintLayout20 to "distance-",
            view.constraintLayout21 to "rating+"
        )
        val priceBar = view.hotel_filter_picking_dialog_price_range_bar2
        val ratingBar = view.hotel_filter_picking_dialog_review_range_bar2
        val priceLeft = view.textView59
        val priceRight = view.textView58
        val ratingLeft = view.textView61
        val ratingRigt = view.textView62
    }

    // This is the only path user input takes out of the cell; the cell never edits HotelAPIParams
    // itself.
    interface onFilterInput{
        fun onPriceBarUpdate(left: Int, right: Int)
        fun onRatingBarUpdate(left: Int, right: Int)
        fun onOrderClick(order: String?)
        fun onStarClick(star: Int)

    }
}

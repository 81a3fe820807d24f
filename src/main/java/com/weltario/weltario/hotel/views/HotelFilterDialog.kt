/*
 * A full-screen panel that edits a HotelAPIParams object in place, with price and rating range
 * bars and an order row that opens a bottom sheet. The constructor inflates the layout, looks up
 * its views, then sets the pins and labels from input before it attaches any listener. Each later
 * change writes into the same input object, passes that object to the optional callback and
 * refreshes the matching label. A null bound in input is shown as 0 for a minimum and as the range
 * maximum for a maximum.
 */
package com.weltario.weltario.hotel.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.appyvet.materialrangebar.RangeBar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.weltario.weltario.R
import com.weltario.weltario.hotel.dataclasses.HotelAPIParams
import com.weltario.weltario.main.cells.DialogEntryCell
import com.weltario.weltario.main.dialog.DialogView

class HotelFilterDialog(context:Context, val input: HotelAPIParams) : LinearLayout(context)
{
    val orderText : TextView
    val priceRange : RangeBar
    val reviewRange : RangeBar

    private val pMinText : TextView
    private val pMaxText : TextView

    private val rMinText : TextView
    private val rMaxText : TextView

    /**
     * Optional listener; while it is null, changes are only stored in input.
     */
    var callbak : HotelFilterDialogCallback? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
        invalidate()
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below search this view.
        LayoutInflater.from(context).inflate(R.layout.hotel_filter_picking_dialog,this,true)

        orderText = findViewById(R.id.hotel_filter_picking_dialog_filter_text)
        priceRange = findViewById(R.id.hotel_filter_picking_dialog_price_range_bar)
        reviewRange = findViewById(R.id.hotel_filter_picking_dialog_review_range_bar)

        pMinText = findViewById(R.id.hotel_filter_picking_dialog_price_min_text)
        pMaxText = findViewById(R.id.hotel_filter_picking_dialog_price_max_text)

        rMaxText = findViewById(R.id.hotel_filter_picking_dialog_review_max_text)
        rMinText = findViewById(R.id.hotel_filter_picking_dialog_rating_min_text)

        // Pins and labels are set from input here, before the range listeners exist, so this first
        // placement does not write back into input or reach the callback.
        updateOderText()
        updatePriceRange()
        updateReviewRange()

        updatePriceText()
        updateRatingText()

        priceRange.setOnRangeBarChangeListener { rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue ->
            input.priceMin = leftPinValue.toInt()
            input.priceMax = rightPinValue.toInt()
            // The callback gets a reference to the same input object, not a snapshot, so it sees
            // any later edits.
            callbak?.onFilterChange(input)
            updatePriceText()
        }

        reviewRange.setOnRangeBarChangeListener { rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue ->
            input.ratingMin = leftPinValue.toInt()
            input.ratingMax = rightPinValue.toInt()
            callbak?.onFilterChange(input)
            updateRatingText()
        }

        findViewById<ConstraintLayout>(R.id.hotel_picking_dialog_order_layout).setOnClickListener {
            popChooseOrderDialog()
        }
    }

    private fun popChooseOrderDialog() {
        val dialog = BottomSheetDialog(context)
        val view = DialogView(context,resources.getString(R.string.hotel_ordering), dialog, object :
            DialogView.DialogCallBackInterface {
            override fun onItemClick(cellDataObject: Any, cellPos: Int) {
                // cellPos can index ORDERS directly because the cells are added below in ORDERS
                // order.
                input.order = HotelAPIParams.ORDERS[cellPos]
                callbak?.onFilterChange(input)
                updateOderText()
            }
        })

        HotelAPIParams.ORDERS.forEach {
            // The flag marks the cell whose order equals the one currently in input.
            view.addCell(DialogEntryCell(resources.getString(HotelAPIParams.getHotelOrderStringResId(it)), it == input.order))
        }

        dialog.setContentView(view)
        dialog.show()
    }

    private fun updateOderText() {
        orderText.text = resources.getString(input.getCurrentOrderStringResID())
    }

    private fun updatePriceText() {
        pMinText.text = input.priceMin?.toString() ?: 0.toString()
        // With no maximum set, the label shows PRICE_RANGE_MAX with a "+" appended.
        pMaxText.text = input.priceMax?.toString() ?: (HotelAPIParams.PRICE_RANGE_MAX.toString() + "+")
    }

    private fun updateRatingText() {
        rMinText.text = input.ratingMin?.toString() ?: 0.toString()
        // The elvis result is either a String or RATING_RANGE_MAX, so toString turns both into
        // text, and no "+" is added here.
        rMaxText.text = (input.ratingMax?.toString() ?: HotelAPIParams.RATING_RANGE_MAX).toString()
    }

    private fun updatePriceRange() {
        // A null bound puts its pin at the end of the range, 0 on the left or PRICE_RANGE_MAX on
        // the right.
        priceRange.setRangePinsByValue(input.priceMin?.toFloat() ?: 0f,input.priceMax?.toFloat() ?: HotelAPIParams.PRICE_RANGE_MAX.toFloat())
    }

    private fun updateReviewRange() {
        reviewRange.setRangePinsByValue(input.ratingMin?.toFloat() ?: 0f,input.ratingMax?.toFloat() ?: HotelAPIParams.RATING_RANGE_MAX.toFloat())
    }

    interface HotelFilterDialogCallback
    {
        fun onFilterChange(params: HotelAPIParams)
    }
}

/*
 * Fills one hotel service item detail cell from a HotelServiceItemSelectionZip, which pairs the
 * item with the user's current selection, supplied through an Observable to the ObservableCell
 * base. rederLayout takes that data and the view holder, sets texts, and shows or hides the
 * option, stock, rating, date, tag, weight, size and terms views. Taps on options, the date, and
 * the quantity buttons are not handled here; they are passed to the hosting context, but only if
 * it implements HotelServiceSelectionChangeInterface. getLayoutRes and onCreateViewHolder connect
 * the cell to its layout and to a holder that looks up its views once.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.HotelService.HotelServiceItemReviewActivity
import com.weltario.weltario.shop.HotelService.HotelServiceSelectionChangeInterface
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemSelectionZip
import com.weltario.weltario.shop.Views.ItemOptionView
import com.weltario.weltario.utility.bindWithData
import io.reactivex.Observable
import java.util.Date

class HotelServiceItemCell(obs: Observable<HotelServiceItemSelectionZip>, lifecycle: Lifecycle) : ObservableCell<HotelServiceItemSelectionZip, Observable<HotelServiceItemSelectionZip>, HotelServiceItemCell.HotelServiceItemCellViewHolder>(obs, lifecycle) {
    override fun rederLayout(t: HotelServiceItemSelectionZip, v: HotelServiceItemCellViewHolder) {
        val c = v.itemView.context

        v.name.text = t.item.title.parse()

        // Every option view is hidden first because a holder can be bound again with fewer
        // entries. Only views that have a matching entry are shown again below.
        v.itemOptionViews.forEach { it.visibility = View.GONE }

        // Entries are matched to the three option views by position. getOrNull skips any entry
        // past the third, so with four entries the fourth is not shown.
        t.selection.selectionMap.entries.forEachIndexed { index, map ->
            val itemView = v.itemOptionViews.getOrNull(index)
            itemView?.visibility = View.VISIBLE
            // The tapped entry's key and value are sent as a Pair. If the context does not
            // implement the interface, the tap does nothing.
            itemView?.setOnClickListener {
                (v.itemView.context as? HotelServiceSelectionChangeInterface)?.skuChange(Pair(map.key, map.value))
            }
            itemView?.setupWithHotelServiceOption(map)
        }


        // The stock line appears only when the selected SKU has a non-null quota of 20 or less. A
        // null SKU or a null quota makes the check below non-false, so the line is hidden. For
        // example, quota 5 shows "5" in the stock-left text, and quota 25 hides it.
        val stock = t.selection.selectedSku?.quota.toString()
        // if stock > 20, we don't show them.
        if(t.selection.selectedSku?.quota?.let { it > 20 } != false) {
            v.stock.visibility = View.GONE
        }else{
            v.stock.visibility = View.VISIBLE
            v.stock.text = c.getString(R.string.shop_stock_left, stock)
        }

        // Divider visibility follows the entry count. With 0 entries both dividers are hidden,
        // with 1 or 2 only the first is shown, and with 3 or more both are shown. The second check
        // always sets the second divider, so it overrides the first block.
        if(t.selection.selectionMap.entries.size < 1){
            v.itemOptionViewsHori.visibility = View.GONE
            v.itemOptionViewsHori2.visibility = View.GONE
        }else{
            v.itemOptionViewsHori.visibility = View.VISIBLE
        }
        if(t.selection.selectionMap.entries.size <= 2){
            v.itemOptionViewsHori2.visibility = View.GONE
        }else{
            v.itemOptionViewsHori2.visibility = View.VISIBLE
        }

        v.reviewRating.bindWithData(t.item.review_score, true)
        // Tapping the rating opens the review screen for this item's id. The fixed review label
        // below forwards its tap through callOnClick, so both views open the same screen.
        v.reviewRating.setOnClickListener {
            HotelServiceItemReviewActivity.startHotelServiceItemReviewActivity(it.context, t.item.hotel_service_item_id)
        }
        v.reviewFixedText.setOnClickListener {
            v.reviewRating.callOnClick()
        }

        // if rating <=1 we don't display it.
        if(t.item.review_score <= 1){
            v.reviewRating.visibility = View.GONE
        }else{
            v.reviewRating.visibility = View.VISIBLE
        }

        v.reviewCount.bindWithData(t.item.number_of_review, true)
        v.quantity.bindWithData(t.selection.quantity)
        v.priceReduced.bindWithData(t.selection.getCashString(c), false)
        v.price.bindWithData(t.selection.getCashPreReduceString())
        v.sold.bindWithData(c.getString(R.string.sale_volume, t.item.sales_volume), false)
        v.description.bindWithData(t.item.description.parse())

        // The date row is shown only for items that have a calendar.
        if(t.item.has_calendar) {
            v.dateOptionView.visibility = View.VISIBLE
            v.dateOptionView.setupWithDate(t.selection.date)

            // The current selection date is passed on. When no date has been chosen yet, the
            // current time is passed instead.
            v.dateOptionView.setOnClickListener {
                (c as? HotelServiceSelectionChangeInterface)?.dateChange(t.selection.date?: Date())
            }
        }else{
            v.dateOptionView.visibility = View.GONE
        }

        // The check passes only when the tag is non-null and its parsed text is not empty. Each
        // shown tag also makes promiseBg visible, and no branch in this method hides it.
        if(t.item.tag1?.parse()?.isNotEmpty() != null && t.item.tag1?.parse()?.isNotEmpty()!!){
            v.promiseFirstLayout.visibility = View.VISIBLE
            v.promiseBg.visibility = View.VISIBLE
            v.promiseFirstText.text = t.item.tag1!!.parse()
        }else {
            v.promiseFirstLayout.visibility = View.GONE
        }

        if(t.item.tag2?.parse()?.isNotEmpty() != null && t.item.tag2?.parse()?.isNotEmpty()!!){
            v.promiseSecondLayout.visibility = View.VISIBLE
            v.promiseBg.visibility = View.VISIBLE
            v.promiseSecondText.text = t.item.tag2!!.parse()
        }else {
            v.promiseSecondLayout.visibility = View.GONE
        }

        if(t.item.tag3?.parse()?.isNotEmpty() != null && t.item.tag3?.parse()?.isNotEmpty()!!){
            v.promiseThirdLayout.visibility = View.VISIBLE
            v.promiseBg.visibility = View.VISIBLE
            v.promiseThirdText.text = t.item.tag3!!.parse()
        }else {
            v.promiseThirdLayout.visibility = View.GONE
        }

        v.addQuantity.setOnClickListener {
            (c as? HotelServiceSelectionChangeInterface)?.addQuantity()
        }

        v.minusQuantity.setOnClickListener {
            (c as? HotelServiceSelectionChangeInterface)?.minusQuantity()
        }

            // A weight of 0 or null shows the not-applicable text. Any other value gets a gram
            // suffix, for example 250 becomes "250g".
            v.weight.text = when(t.selection.selectedSku?.weight){
                0, null -> c.resources.getString(R.string.not_applicable)
                else -> "${t.selection.selectedSku?.weight}g"
            }

            // Dimensions are listed in the order width, height, length, and null ones are dropped.
            // For example, width 10, height null and length 5 gives "(cm) 10 x 5". If there is no
            // SKU, or all three dimensions are null, the not-applicable text is shown.
            v.size.text = t.selection.selectedSku?.let {
                if (it.width == null && it.height == null && it.length == null) {
                    c.resources.getString(R.string.not_applicable)
                } else {
                    listOf(it.width, it.height, it.length).mapNotNull { dimension -> dimension?.toString() }.joinToString(separator = " x ", prefix = "(cm) ")
                }
            }?: c.resources.getString(R.string.not_applicable)

        v.termsContent.text = t.item.tnc.parse()
        // The terms text is collapsed on every bind. termsOpen then switches it between visible
        // and gone.
        v.termsContent.visibility = View.GONE
        v.termsOpen.setOnClickListener {
            if(v.termsContent.visibility == View.VISIBLE){
                v.termsContent.visibility = View.GONE
            }else{
                v.termsContent.visibility = View.VISIBLE
            }
        }

    }
    /**
     * Each view is looked up once when the holder is built. The holder is then reused for every
     * bind.
     */
    class HotelServiceItemCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.name)
        val quantity = view.findViewById<TextView>(R.id.quantity)
        val priceReduced = view.findViewById<TextView>(R.id.price_reduced)
        val price = view.findViewById<TextView>(R.id.price)
        val reviewRating = view.findViewById<TextView>(R.id.review_rating)
        /**
         * The order of this list decides which selectionMap entry goes into which option view.
         */
        val itemOptionViews = listOf(view.findViewById<ItemOptionView>(R.id.first_option), view.findViewById<ItemOptionView>(R.id.second_option), view.findViewById<ItemOptionView>(R.id.third_option))
        val itemOptionViewsHori = view.findViewById<View>(R.id.view_horizontal)
        val itemOptionViewsHori2 = view.findViewById<View>(R.id.view8)
        val dateOptionView = view.findViewById<ItemOptionView>(R.id.fourth_option)
        val sold = view.findViewById<TextView>(R.id.sold)
        val stock = view.findViewById<TextView>(R.id.hotel_service_item_detail_stock)
        val description = view.findViewById<TextView>(R.id.description)
        val addQuantity = view.findViewById<ImageView>(R.id.textView257)
        val minusQuantity = view.findViewById<ImageView>(R.id.textView256)
        val weight = view.findViewById<TextView>(R.id.weight_text)
        val size = view.findViewById<TextView>(R.id.size_text)
        val reviewCount = view.findViewById<TextView>(R.id.review)
        val promiseFirstLayout = view.findViewById<ConstraintLayout>(R.id.promise_first_layout)
        val promiseSecondLayout = view.findViewById<ConstraintLayout>(R.id.promise_second_layout)
        val promiseThirdLayout = view.findViewById<ConstraintLayout>(R.id.promise_third_layout)
        val promiseFirstText = view.findViewById<TextView>(R.id.promise_first_text)
        val promiseSecondText = view.findViewById<TextView>(R.id.promise_second_text)
        val promiseThirdText = view.findViewById<TextView>(R.id.promise_third_text)
        val promiseBg = view.findViewById<View>(R.id.include4)
        val termsOpen = view.findViewById<TextView>(R.id.hotel_termsandconditions_open)
        val termsContent = view.findViewById<TextView>(R.id.hotel_termsandconditions_content)
        val reviewFixedText = view.findViewById<TextView>(R.id.review_word)
    }

    override fun getLayoutRes(): Int = R.layout.hotel_service_item_detail_cell

    /**
     * The holder is built around the view inflated from getLayoutRes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HotelServiceItemCellViewHolder {
        return HotelServiceItemCellViewHolder(cellView)
    }


}

/*
 * Renders one hotel-service line item of a transaction as a read-only list cell, feeding the item
 * to ObservableCell as a single-value Observable together with the lifecycle. The view holder
 * looks up its widgets once and hides the selector, quantity steppers and pick-up button at
 * creation. rederLayout then fills title, image, options, quantity, price and status from the
 * basket and toggles the shop header, end divider, special-request note and review button from the
 * data flags.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.main.data.TransactionHotelServiceItemStaus
import com.weltario.weltario.shop.Dataclasses.TransactionHotelServiceCellData
import com.weltario.weltario.shop.WriteReviewActivity
import com.weltario.weltario.utility.bindWithData
import com.weltario.weltario.utility.roundUp
import com.weltario.weltario.views.RadioButtonSmall

import io.reactivex.Observable

/**
 * Observable.just emits this one item and completes, so the cell's content is fixed at
 * construction.
 */
class TransactionViewHotelServiceCell(item: TransactionHotelServiceCellData, lifeCycle: Lifecycle): ObservableCell<TransactionHotelServiceCellData, Observable<TransactionHotelServiceCellData>, TransactionViewHotelServiceCell.TransactionViewHotelServiceCellViewHolder>(Observable.just(item),lifeCycle) {


    protected override fun getLayoutRes(): Int {
        return R.layout.transaction_item_cell
    }

    protected override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TransactionViewHotelServiceCellViewHolder {
        return TransactionViewHotelServiceCellViewHolder(cellView)
    }

    /**
     * Each conditional view gets its visibility set in both branches, so nothing from an earlier
     * bind of the same holder lingers into the next one.
     */
    override fun rederLayout(t: TransactionHotelServiceCellData, v: TransactionViewHotelServiceCellViewHolder) {
        val context = v.itemView.context
        v.name.bindWithData(t.basket.hotel_service_item.title.parse())
        v.shopName.text = t.basket.hotel_service_item.hotel_service.name.parse()

        Glide.with(v.itemView.context).load(t.basket.hotel_service_item.images.firstOrNull()?.url).into(v.image)

        // Option titles are joined with a slash, e.g. titles Large and Blue give Large/Blue; an
        // empty option list leaves the text empty.
        v.option.text = t.basket.hotel_service_item_sku.resolveToItemOptionValue().joinToString("/") { it.title.parse() }

        v.quantityText.text = "${t.basket.quantity}"

        // Line total is unit price in the user's currency times quantity, e.g. 12.5 × 3 = 37.5,
        // which is rounded by roundUp and shown after the active currency code and a space.
        val total = t.basket.unit_price_currency.userCurriencePrice * t.basket.quantity
        v.price.text = WeltarioPreferenceManager.activeCurrencyCode + " "+ total.roundUp().toString()
        // Hotel services earn no points here, so the coin text is cleared and its image hidden.
        v.pointText.text = null
        v.pointImage.visibility = View.GONE

        if (t.shouldShowShop) {
            v.shopSection.visibility = View.VISIBLE
        } else {
            v.shopSection.visibility = View.GONE
        }

        if (t.shouldShowEnd) {
            v.endDivider.visibility = View.VISIBLE
        } else {
            v.endDivider.visibility = View.GONE
        }

        v.delivery.text = context.getString(R.string.arrange_by_hotel)

        // A null or empty note hides both the input and its container; otherwise the note is shown
        // with grey label text, without the request icon, and made non-focusable so it can only be
        // read.
        if (t.basket.user_note.isNullOrEmpty()){
            v.specialRequest.visibility = View.GONE
            v.specialRequestLayout.visibility = View.GONE
        }else{
            v.specialRequest.visibility = View.VISIBLE
            v.sepcialRequestFixedText.setTextColor(context.resources.getColor(R.color.color_text_grey))
            v.specialRequestIcon.visibility = View.GONE
            v.specialRequestLayout.visibility = View.VISIBLE
            v.specialRequest.setText(t.basket.user_note)
            v.specialRequest.isFocusable = false
        }

        // The click listener is attached only while the item has no review, passing the service
        // item id as a string plus the transaction item id to open the review screen.
        if(t.basket.already_review){
            v.writeReview.visibility = View.GONE
        }else{
            v.writeReview.visibility = View.VISIBLE
            v.writeReview.setOnClickListener {
                WriteReviewActivity.startHotelServiceReview(it.context,t.basket.hotel_service_item.hotel_service_item_id.toString(),t.basket.transaction_hotel_service_item_id)
            }
        }

        // The when covers null and all five statuses as an expression; a null status shows an
        // empty label.
        v.status.text = when(t.basket.getStatusEnum()){
            null -> ""
            TransactionHotelServiceItemStaus.ACCEPTED -> context.getString(R.string.hotel_service_item_status_accepted)
            TransactionHotelServiceItemStaus.CANCEL -> context.getString(R.string.hotel_service_item_status_cancel)
            TransactionHotelServiceItemStaus.COMPLETED -> context.getString(R.string.hotel_service_item_status_completed)
            TransactionHotelServiceItemStaus.REJECTED -> context.getString(R.string.hotel_service_item_status_rejected)
            TransactionHotelServiceItemStaus.RECEIVED -> context.getString(R.string.hotel_service_item_status_received)
        }

    }

    /**
     * Looks up all cell widgets once per holder; ids come from the shared transaction_item_cell
     * layout.
     */
    class TransactionViewHotelServiceCellViewHolder(view: View):SimpleViewHolder(view){
        val shopName: TextView = view.findViewById(R.id.shop_name)
        val image: RoundedImageView = view.findViewById(R.id.roundedImageView7)
        val name: TextView = view.findViewById(R.id.textView260)
        /**
         * The selector, both quantity buttons and the pick-up button are hidden here and
         * rederLayout never shows them, so every bind keeps them hidden.
         */
        val seletor: RadioButtonSmall = view.findViewById<RadioButtonSmall>(R.id.imageView192).apply {
            this.visibility = View.GONE
        }
        val option: TextView = view.findViewById(R.id.option_text)
        val price: TextView = view.findViewById(R.id.textView262)
        val quantityMinus: TextView = view.findViewById<TextView>(R.id.quantity_minus).apply {
            this.visibility = View.INVISIBLE
        }
        val quantityText:TextView = view.findViewById(R.id.quantity_text)
        val quantityAdd:TextView = view.findViewById<TextView>(R.id.quantity_add).apply {
            this.visibility = View.INVISIBLE
        }
        val pointText:TextView = view.findViewById(R.id.coin_text)
        val pickUpSpotButton:TextView = view.findViewById<TextView>(R.id.transaction_cell_pick_up_button).apply {
            this.visibility = View.GONE
        }
        val pointImage: ImageView = view.findViewById(R.id.coin_lottie)
        val date: TextView = view.findViewById(R.id.date)
        val delivery: TextView = view.findViewById(R.id.textView268)
        val shopSection: ConstraintLayout = view.findViewById(R.id.constraintLayout55)
        val endDivider: View = view.findViewById(R.id.end_divider2)

        val specialRequest: EditText = view.findViewById(R.id.transaction_item_cell_hotel_special_request_layout_input)
        val specialRequestIcon: TextView = view.findViewById(R.id.transaction_more_request_icon)
        val specialRequestLayout: ConstraintLayout = view.findViewById(R.id.transaction_item_cell_hotel_special_request_layout)
        /**
         * The fixed label text is set once at creation; rederLayout only changes its colour when a
         * note exists.
         */
        val sepcialRequestFixedText: TextView = view.findViewById<TextView>(R.id.transaction_item_cell_hotel_special_request_layout_fixed_text).apply {
            this.setText(R.string.hotel_service_special_request_confirm)
        }
        val writeReview: TextView = view.findViewById(R.id.cart_item_cell_create_review)
        val status: TextView = view.findViewById(R.id.cart_item_cell_status)
    }



}

/*
 * Renders one hotel service basket entry inside the shared transaction item layout. The view
 * holder hides the selector, quantity buttons and pick-up button, and shows the special request
 * area. rederLayout fills in name, shop, image, option titles joined with slashes, quantity and
 * total price, and shows or hides the shop section and end divider from the data flags. Tapping
 * the request label expands or collapses the editor, with the state kept in expended. A watcher
 * that firstLayout attaches and onUnbindViewHolder removes sends each text edit to the receiver,
 * keyed by basket id.
 */
package com.weltario.weltario.shop.HotelService.Cells

import android.text.Editable
import android.text.TextWatcher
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
import com.weltario.weltario.shop.Dataclasses.TransactionHotelServiceCellData
import com.weltario.weltario.utility.bindWithData
import com.weltario.weltario.utility.roundUp
import com.weltario.weltario.views.RadioButtonSmall

import io.reactivex.Observable

class TransactionHotelServiceCell(
        obs: Observable<TransactionHotelServiceCellData>,
        lifecycle: Lifecycle,
        val receiver: TransactionHotelServiceCellSpecialRequestReceiver
): ObservableCell<TransactionHotelServiceCellData, Observable<TransactionHotelServiceCellData>, TransactionHotelServiceCell.TransactionHotelServiceCellViewHolder>(
        obs,
        lifecycle
) {

    /**
     * Expanded state of the special request editor. It lives on the cell rather than the view
     * holder, and firstLayout reads it to restore the matching visibility and icon.
     */
    private var expended = false
    /**
     * Kept as a field so that onUnbindViewHolder removes the same watcher instance firstLayout
     * added. firstLayout must run first, since reading an uninitialized lateinit throws.
     */
    private lateinit var textWatcher: TextWatcher

    override fun rederLayout(t: TransactionHotelServiceCellData, v: TransactionHotelServiceCellViewHolder) {
        val context = v.itemView.context

        v.name.bindWithData(t.basket.hotel_service_item.title.parse())
        v.shopName.text = t.basket.hotel_service_item.hotel_service.name.parse()
        Glide.with(v.itemView.context).load(t.basket.hotel_service_item.images.firstOrNull()?.url).into(v.image)
        val specif = t.basket.hotel_service_item_sku.resolveToItemOptionValue().joinToString("/"){
            it.title.parse()
        }
        v.option.text = specif
        v.quantityText.text = t.basket.quantity.toString()
        // Total is the unit price in the user's currency times quantity. For example, 12.5 and
        // quantity 3 give 37.5, which then goes through roundUp and follows the active currency
        // code.
        val price = t.basket.unit_price_currency.userCurriencePrice * t.basket.quantity
        v.price.text = WeltarioPreferenceManager.activeCurrencyCode + " " + price.roundUp().toString()
        // Hotel service entries show no points, so the point text is cleared and its image hidden
        // on every render.
        v.pointText.text = null
        v.pointImage.visibility = View.GONE

        if(t.shouldShowShop){
            v.shopSection.visibility = View.VISIBLE
        }else{
            v.shopSection.visibility = View.GONE
        }

        if(t.shouldShowEnd){
            v.endDivider.visibility= View.VISIBLE
        }else{
            v.endDivider.visibility= View.GONE
        }
        v.delivery.text = context.getString(R.string.arrange_by_hotel)
        v.delivery.setTextColor(context.resources.getColor(R.color.textBlack))

        // If the watcher from firstLayout is already attached, this setText triggers
        // afterTextChanged and reports the stored request back to the receiver.
        v.moreRequestText.setText(t.specialRequest)

        // Each tap flips expended and sets the editor visibility and the +/- icon to match. Every
        // rederLayout call replaces this listener.
        v.moreRequest.setOnClickListener {
            expended = !expended
            if(expended){
                v.moreRequestText.visibility = View.VISIBLE
                v.moreRequestIcon.text = "-"
            } else {
                v.moreRequestText.visibility = View.GONE
                v.moreRequestIcon.text = "+"
            }
        }
    }

    override fun firstLayout(t: TransactionHotelServiceCellData, v: TransactionHotelServiceCellViewHolder) {
        super.firstLayout(t, v)
        if(expended){
            v.moreRequestText.visibility = View.VISIBLE
            v.moreRequestIcon.text = "-"
        } else {
            v.moreRequestText.visibility = View.GONE
            v.moreRequestIcon.text = "+"
        }

        // Forwards every edit of the special request to the receiver
        textWatcher = object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                receiver.updateHotelServiceSpecialRequest(t.basket.id, s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

        }
        v.moreRequestText.addTextChangedListener(textWatcher)
    }

    /**
     * Without this removal, a recycled view would keep reporting edits under this cell's basket
     * id.
     */
    override fun onUnbindViewHolder(holder: TransactionHotelServiceCellViewHolder) {
        holder.moreRequestText.removeTextChangedListener(textWatcher)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TransactionHotelServiceCellViewHolder = TransactionHotelServiceCellViewHolder(
            cellView
    )

    override fun getLayoutRes(): Int = R.layout.transaction_item_cell

    /**
     * Field initializers hide the controls that hotel services don't use and make the special
     * request area visible, once per view holder.
     */
    class TransactionHotelServiceCellViewHolder(view: View): SimpleViewHolder(view){

        val shopName: TextView = view.findViewById(R.id.shop_name)
        val image: RoundedImageView = view.findViewById(R.id.roundedImageView7)
        val name: TextView = view.findViewById(R.id.textView260)
        val seletor: RadioButtonSmall = view.findViewById<RadioButtonSmall>(R.id.imageView192).apply {
            visibility = View.INVISIBLE
        }
        val option: TextView = view.findViewById(R.id.option_text)
        val price: TextView = view.findViewById(R.id.textView262)
        val quantityMinus: TextView = view.findViewById<TextView>(R.id.quantity_minus).apply {
            visibility = View.INVISIBLE
        }
        val quantityText : TextView = view.findViewById(R.id.quantity_text)
        val quantityAdd: TextView= view.findViewById<TextView>(R.id.quantity_add).apply {
            visibility = View.INVISIBLE
        }

        val pointText: TextView = view.findViewById(R.id.coin_text)
        val pointImage: ImageView = view.findViewById(R.id.coin_lottie)
        val pickUpSpotButton: TextView = view.findViewById<TextView>(R.id.transaction_cell_pick_up_button).apply {
            visibility = View.GONE
        }
        val date: TextView = view.findViewById(R.id.date)
        val specialRequestLayout: ConstraintLayout =
                view.findViewById<ConstraintLayout>(R.id.transaction_item_cell_hotel_special_request_layout).apply {
                    visibility = View.VISIBLE
                }
        val delivery: TextView = view.findViewById(R.id.textView268)
        val shopSection: ConstraintLayout = view.findViewById(R.id.constraintLayout55)
        val endDivider: View = view.findViewById(R.id.end_divider2)
        val moreRequest: TextView = view.findViewById(R.id.transaction_item_cell_hotel_special_request_layout_fixed_text)
        val moreRequestText: EditText = view.findViewById(R.id.transaction_item_cell_hotel_special_request_layout_input)

        val moreRequestIcon: TextView = view.findViewById(R.id.transaction_more_request_icon)
    }

    /**
     * Called on every text edit with the basket id and the full current text, not a diff, so
     * implementations should expect frequent calls.
     */
    interface TransactionHotelServiceCellSpecialRequestReceiver{
        fun updateHotelServiceSpecialRequest(hotelServiceBasketId: String, request: String)
    }
}

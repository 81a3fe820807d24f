/*
 * Renders one hotel-service cart entry from a HotelServiceCartSelect: an optional shop header, the
 * item title and first image, the selection state, option and calendar text, the price string and
 * the quantity. Taps on the row and on the plus and minus controls do not change the cell. They
 * call the hosting Context through HotelServiceCartChangeInterface with the basket id. The view
 * holder hides the point text and icon once, at creation.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.HotelServiceCartSelect
import com.weltario.weltario.shop.HotelService.HotelServiceCartChangeInterface
import com.weltario.weltario.views.RadioButtonSmall

import io.reactivex.Observable

class CartHotelServiceCell (observable: Observable<HotelServiceCartSelect>, lifecycle: Lifecycle):
    ObservableCell<HotelServiceCartSelect, Observable<HotelServiceCartSelect>, CartHotelServiceCell.CartHotelServiceCellViewHolder>(observable, lifecycle) {

    override fun rederLayout(t: HotelServiceCartSelect, v: CartHotelServiceCellViewHolder) {
        val context = v.itemView.context

        // Visibility is set on both branches because holders are reused; setting only one would
        // keep a previous entry's header state.
        if (t.shouldShowName) v.shopLayout.visibility = View.VISIBLE
        else v.shopLayout.visibility = View.GONE

        v.shopName.text = t.basket.hotel_service.name.parse()
        v.name.text = t.basket.hotel_service_item.title.parse()

        // If the Context does not implement HotelServiceCartChangeInterface, the cast yields null
        // and the tap does nothing.
        v.itemView.setOnClickListener {
            (context as? HotelServiceCartChangeInterface)?.toggleSelect(t.basket.id)
        }

        Glide.with(v.itemView.context).load(t.basket.hotel_service_item.images.firstOrNull()?.url).into(v.image)

        v.seletor.isSelected = t.selected
        // Options and calendar joined by " / ", falling back to whichever part is present
        v.option.text = (t.optionList.joinToString(" / ") {it.title.parse()}) + " / " + t.basket.calendar
        // Later assignments override the joined text. With options A and B and calendar C, the
        // text stays "A / B / C"; with no options, it becomes just the calendar.
        if (t.optionList.isEmpty()) {
            v.option.text = t.basket.calendar.toString()
        }
        // A null or empty calendar is checked last. Options A and B give "A / B". With no options
        // as well, the text ends as an empty string rather than "null".
        if (t.basket.calendar.isNullOrEmpty()) {
            v.option.text = (t.optionList.joinToString(" / ") {it.title.parse()})
        }

        val price = t.cashString
        v.price.text = price
        v.quantityText.text = t.basket.quantity.toString()

        // true asks for an increase of this basket entry, and false, below, asks for a decrease.
        v.quantityAdd.setOnClickListener {
            (context as? HotelServiceCartChangeInterface)?.quantityChange(t.basket.id, true)
        }

        v.quantityMinus.setOnClickListener {
            (context as? HotelServiceCartChangeInterface)?.quantityChange(t.basket.id, false)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): CartHotelServiceCellViewHolder = CartHotelServiceCellViewHolder(cellView)

    class CartHotelServiceCellViewHolder(view: View) : SimpleViewHolder(view) {
        val shopLayout: ConstraintLayout = view.findViewById(R.id.constraintLayout55)
        val shopName: TextView = view.findViewById(R.id.shop_name)
        val image: RoundedImageView = view.findViewById(R.id.roundedImageView7)
        val name: TextView = view.findViewById(R.id.textView260)
        val seletor: RadioButtonSmall = view.findViewById(R.id.imageView192)
        val option: TextView = view.findViewById(R.id.option_text)
        val price: TextView = view.findViewById(R.id.textView262)
        val quantityMinus:TextView = view.findViewById(R.id.quantity_minus)
        val quantityText:TextView = view.findViewById(R.id.quantity_text)
        val quantityAdd:TextView = view.findViewById(R.id.quantity_add)
        val pointText: TextView = view.findViewById(R.id.coin_text)
        val pointImage: ImageView = view.findViewById(R.id.coin_lottie)
        init {
            pointText.visibility = View.INVISIBLE
            pointText.text = ""
            pointImage.visibility = View.GONE
        }
    }

    override fun getLayoutRes(): Int = R.layout.cart_item_cell
}

/*
 * Renders one cart entry from a CartSelect: an optional shop header, the item title and first
 * image, the selection mark, an option and calendar summary, cash and point prices, and the
 * quantity. The cell hands its Observable<CartSelect> and Lifecycle to ObservableCell, and
 * rederLayout fills the holder from a given value. Clicks never change data here. They are passed
 * to the hosting context only if it implements CartChangeInterface, and are otherwise ignored.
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
import com.weltario.weltario.shop.CartChangeInterface
import com.weltario.weltario.shop.Dataclasses.CartSelect
import com.weltario.weltario.views.RadioButtonSmall

import io.reactivex.Observable

class CartItemCell(observable: Observable<CartSelect>, lifecycle: Lifecycle)
    : ObservableCell<CartSelect, Observable<CartSelect>, CartItemCell.CartItemCellViewHolder>(observable, lifecycle) {
    override fun rederLayout(t: CartSelect, v: CartItemCellViewHolder) {
        val context = v.itemView.context
        // Both branches set visibility because a reused holder would otherwise keep the previous
        // entry's header state.
        if (t.shouldShowShop)
            v.shopLayout.visibility = View.VISIBLE
        else
            v.shopLayout.visibility = View.GONE
        v.shopName.text = t.basket.shop.name.parse()
        v.name.text = t.basket.item.title.parse()
        // A tap on the whole row toggles selection by basket id. If the context is not a
        // CartChangeInterface, the safe cast yields null and the tap does nothing.
        v.itemView.setOnClickListener {
            ((context as? CartChangeInterface))?.selectUnSelectItem(t.basket.id)
        }
        Glide.with(v.itemView.context).load(t.basket.item.images.firstOrNull()?.url).into(v.image)
        v.seletor.isSelected = t.selected
        // Options and calendar joined; falls back to whichever one is present
        v.option.text = t.optionList.joinToString(" / ") { it.title.parse() } + " / " + t.basket.calendar
        // Later assignments override earlier ones. With no options and calendar "X", the text
        // becomes "X".
        if (t.optionList.isEmpty())
            v.option.text = t.basket.calendar.toString()
        // This check runs last, so it wins. With options Red and L and a null calendar, "Red / L /
        // null" becomes "Red / L". With no options and no calendar, the text ends as "".
        if (t.basket.calendar.isNullOrEmpty())
            v.option.text = t.optionList.joinToString(" / ") { it.title.parse() }

        val cashString = t.basket.getCashStringInUserCurrency()
        val pointString = t.basket.getPointString()
        // With cash "$5" and points "10", price shows "$5 + " and pointText shows "10". With only
        // points, price is null and only the point text and icon show.
        v.price.text = if (cashString != null && pointString != null) "$cashString + " else cashString
        v.pointText.text = pointString
        // The coin icon appears only when a point string exists, so it never sits next to an empty
        // point text.
        if (pointString != null)
            v.pointImage.visibility = View.VISIBLE
        else
            v.pointImage.visibility = View.GONE

        v.quantityText.text = t.basket.quantity.toString()
        // true asks for an increment and false for a decrement. The shown count is not changed
        // here; it changes only when a new CartSelect is rendered.
        v.quantityAdd.setOnClickListener {
            (context as? CartChangeInterface)?.quantityChange(t.basket.id, true)
        }
        v.quantityMinus.setOnClickListener {
            (context as? CartChangeInterface)?.quantityChange(t.basket.id, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): CartItemCellViewHolder {
        return CartItemCellViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.cart_item_cell
    }

    /**
     * All view lookups happen once, when the holder is created, and are reused on every render.
     */
    class CartItemCellViewHolder(view: View): SimpleViewHolder(view) {
        val shopLayout = view.findViewById<ConstraintLayout>(R.id.constraintLayout55)
        val shopName = view.findViewById<TextView>(R.id.shop_name)
        val image = view.findViewById<RoundedImageView>(R.id.roundedImageView7)
        val name = view.findViewById<TextView>(R.id.textView260)
        val seletor = view.findViewById<RadioButtonSmall>(R.id.imageView192)
        val option = view.findViewById<TextView>(R.id.option_text)
        val price = view.findViewById<TextView>(R.id.textView262)
        val quantityMinus = view.findViewById<TextView>(R.id.quantity_minus)
        val quantityText = view.findViewById<TextView>(R.id.quantity_text)
        val quantityAdd = view.findViewById<TextView>(R.id.quantity_add)
        val pointText = view.findViewById<TextView>(R.id.coin_text)
        val pointImage = view.findViewById<ImageView>(R.id.coin_lottie)
    }

}

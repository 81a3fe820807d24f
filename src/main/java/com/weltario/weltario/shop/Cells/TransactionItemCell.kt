/*
 * Renders one basket entry of a transaction as a read-only row. rederLayout takes a
 * TransactionItemCellData and fills the views that TransactionItemCellViewHolder looked up once at
 * construction. Tapping the delivery label hands the basket to the hosting activity through
 * TransactionConfirmationInterface. When a self-pickup location is set, a button opens
 * SelfPickUpFragment for that location.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.DELIVERY_METHOD
import com.weltario.weltario.shop.Dataclasses.TransactionItemCellData
import com.weltario.weltario.shop.SelfPickUpFragment
import com.weltario.weltario.shop.TransactionConfirmationInterface
import com.weltario.weltario.utility.bindWithData
import com.weltario.weltario.utility.roundUp
import com.weltario.weltario.views.RadioButtonSmall
import io.reactivex.Observable

class TransactionItemCell(obs: Observable<TransactionItemCellData>, lifecycle: Lifecycle) : ObservableCell<TransactionItemCellData, Observable<TransactionItemCellData>, TransactionItemCell.TransactionItemCellViewHolder>(obs, lifecycle){
    override fun rederLayout(t: TransactionItemCellData, v: TransactionItemCellViewHolder) {
        val context = v.itemView.context
        // The `as?` cast makes the tap a no-op when the context does not implement
        // TransactionConfirmationInterface. Passing the whole basket lets the host know which
        // entry's delivery to change.
        v.delivery.setOnClickListener {
            (v.itemView.context as? TransactionConfirmationInterface)?.changeDelivery(t.basket)
        }
        v.name.bindWithData(t.basket.item.title.parse())
        v.shopName.text = t.basket.item.shop?.name?.parse()
        Glide.with(v.itemView.context).load(t.basket.item.images.firstOrNull()?.url).into(v.image)
        v.option.text = t.basket.item_sku.resolveToItemOptionValue().joinToString(separator = " / ", transform = {it.title.parse()} )
        v.quantityText.text = t.basket.quantity.toString()
        // The line total is the unit price in the user's currency multiplied by quantity, then
        // rounded with roundUp. For example, a unit price of 12.5 at quantity 3 gives 37.5 before
        // rounding, prefixed by the currency code and a space.
        val price = WeltarioPreferenceManager.activeCurrencyCode+" "+(t.basket.unit_price_currency.userCurriencePrice*t.basket.quantity).roundUp()
        // This is null when getPoint returns null. That null drives both the "+" suffix on the
        // price and whether the coin icon is shown.
        val point = t.basket.item.getPoint(t.basket.item_sku, t.basket.price_type, t.basket.quantity)?.toString()
        // price is built by string concatenation, so it is never null. A "+" is therefore appended
        // exactly when a point value exists, so the row reads like price plus coins.
        v.price.text = if(price == null || point == null) price else price +"+"
        v.pointText.text = point
        // GONE rather than INVISIBLE collapses the coin icon's space when there are no points.
        if(point != null){
            v.pointImage.visibility = View.VISIBLE
        } else {
            v.pointImage.visibility = View.GONE
        }

        // Both branches set visibility explicitly because holders are reused between rows, so a
        // previous row's state must be overwritten.
        if(t.shouldShowShop){
            v.shopSection.visibility = View.VISIBLE
        } else {
            v.shopSection.visibility = View.GONE
        }

        if(t.shouldShowEnd){
            v.endDivider.visibility = View.VISIBLE
        } else {
            v.endDivider.visibility = View.GONE
        }

        // The `when` covers null and every DELIVERY_METHOD, so it needs no else branch. Null shows
        // the "choose" prompt. VENDING_MACHINE and SELF_PICKUP share one label.
        v.delivery.text = when(t.basket.deliveryEnum){
            null -> context.getString(R.string.choose)
            DELIVERY_METHOD.TO_DOOR -> context.getString(R.string.delivery)
            DELIVERY_METHOD.VENDING_MACHINE -> context.getString(R.string.delivery_self_pick_up)
            DELIVERY_METHOD.ETICKET -> context.getString(R.string.delivery_by_email)
            DELIVERY_METHOD.SELF_PICKUP -> context.getString(R.string.delivery_self_pick_up)
        }
        // The `!!` inside the click listener relies on this non-null check against the same
        // captured `t`.
        if(t.basket.self_pickup_location_id != null && t.basket.deliveryEnum == DELIVERY_METHOD.SELF_PICKUP){
            v.selfPickUpButton.visibility = View.VISIBLE
            // The fragment is added with an empty tag through the activity's
            // supportFragmentManager. Nothing happens if the context is not an AppCompatActivity.
            v.selfPickUpButton.setOnClickListener {
                (it.context as? AppCompatActivity)?.supportFragmentManager?.let {fm->
                    fm.beginTransaction().add(SelfPickUpFragment.newInstance(t.basket.self_pickup_location_id!!),"").commit()
                }
            }
        } else {
            v.selfPickUpButton.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View) = TransactionItemCellViewHolder(cellView)
    override fun getLayoutRes() = R.layout.transaction_item_cell

    /**
     * INVISIBLE keeps the selector and quantity buttons' space in the layout, so the row lines up
     * with editable variants that use the same layout.
     */
    class TransactionItemCellViewHolder(view: View) : SimpleViewHolder(view) {
        val shopName = view.findViewById(R.id.shop_name) as TextView
        val image = view.findViewById(R.id.roundedImageView7) as RoundedImageView
        val name = view.findViewById(R.id.textView260) as TextView
        // Selection and quantity controls are hidden in this cell
        val seletor = (view.findViewById(R.id.imageView192) as RadioButtonSmall).apply {
            visibility = View.INVISIBLE
        }
        val option = view.findViewById(R.id.option_text) as TextView
        val price = view.findViewById(R.id.textView262) as TextView
        val quantityMinus = (view.findViewById(R.id.quantity_minus) as TextView).apply {
            visibility = View.INVISIBLE
        }
        val quantityText = view.findViewById(R.id.quantity_text) as TextView
        val quantityAdd = (view.findViewById(R.id.quantity_add) as TextView).apply {
            visibility = View.INVISIBLE
        }
        val pointText = view.findViewById(R.id.coin_text) as TextView
        val pointImage = view.findViewById(R.id.coin_lottie) as ImageView
        val date = view.findViewById(R.id.date) as TextView
        val delivery = view.findViewById(R.id.textView268) as TextView
        val shopSection = view.findViewById(R.id.constraintLayout55) as ConstraintLayout
        val endDivider = view.findViewById<View>(R.id.end_divider2)
        val selfPickUpButton = view.findViewById(R.id.transaction_cell_pick_up_button) as TextView
    }
}

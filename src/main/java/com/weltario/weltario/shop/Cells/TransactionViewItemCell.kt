/*
 * Renders one purchased basket entry as a list cell in a transaction view. The cell wraps a single
 * TransactionItemCellData and binds it through rederLayout into a view holder that caches the
 * row's views. Binding fills in the title, image, options, quantity and price, and shows or hides
 * the shop header, end divider, self-pickup button and review button from the data's flags. Taps
 * either go back to the hosting context through TransactionConfirmationInterface or open a
 * self-pickup fragment or the review screen.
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
import com.weltario.weltario.shop.WriteReviewActivity
import com.weltario.weltario.utility.bindWithData
import com.weltario.weltario.views.RadioButtonSmall
import io.reactivex.Observable

/**
 * The item is wrapped with Observable.just, so the observable passed to ObservableCell emits this
 * one value and then completes.
 */
class TransactionViewItemCell(item:TransactionItemCellData,lifecycle: Lifecycle): ObservableCell<TransactionItemCellData,
        Observable<TransactionItemCellData>, TransactionViewItemCell.TransactionViewItemCellViewHolder>(Observable.just(item),lifecycle){

    /**
     * Looks up each child view once per holder. The selector and the quantity minus and add
     * controls are hidden here, so the quantity cannot be edited from this row.
     */
    class TransactionViewItemCellViewHolder(view:View) : SimpleViewHolder(view){
        val shopName: TextView = view.findViewById(R.id.shop_name)
        val image: RoundedImageView = view.findViewById(R.id.roundedImageView7)
        val name: TextView = view.findViewById(R.id.textView260)
        val seletor: RadioButtonSmall = view.findViewById<RadioButtonSmall>(R.id.imageView192).apply { visibility = View.INVISIBLE }
        val option: TextView = view.findViewById(R.id.option_text)
        val price: TextView = view.findViewById(R.id.textView262)
        val quantityMinus: TextView = view.findViewById<TextView>(R.id.quantity_minus).apply { visibility = View.INVISIBLE }
        val quantityText: TextView = view.findViewById(R.id.quantity_text)
        val quantityAdd: TextView = view.findViewById<TextView>(R.id.quantity_add).apply { visibility = View.INVISIBLE }
        val pointText: TextView = view.findViewById(R.id.coin_text)
        val pointImage: ImageView = view.findViewById(R.id.coin_lottie)
        val date: TextView = view.findViewById(R.id.date)
        val delivery: TextView = view.findViewById(R.id.textView268)
        val shopSection:ConstraintLayout = view.findViewById(R.id.constraintLayout55)
        val endDivider:View = view.findViewById(R.id.end_divider2)
        val selfPickUpButton: TextView = view.findViewById<TextView>(R.id.transaction_cell_pick_up_button)
        val writeReview = view.findViewById<TextView>(R.id.cart_item_cell_create_review)

    }

    /**
     * Every visibility is set in both branches because holders are reused, and a view hidden for
     * one item would otherwise stay hidden for the next.
     */
    override fun rederLayout(t: TransactionItemCellData, v: TransactionViewItemCellViewHolder) {
        val context = v.itemView.context

        // The delivery change is handed to the hosting context. If that context does not implement
        // TransactionConfirmationInterface, the safe cast yields null and the tap does nothing.
        v.delivery.setOnClickListener {
            val tac =v.itemView.context as? TransactionConfirmationInterface

            tac?.changeDelivery(t.basket)

        }
        v.name.bindWithData(t.basket.item.title.parse())
        v.shopName.text = t.basket.item.shop?.name?.parse()

        Glide.with(v.itemView.context)
            .load(t.basket.item.images.firstOrNull()?.url)
            .into(v.image)

        // Joins the titles of the SKU's option values with slashes. For example, options titled
        // "Red" and "L" become "Red/L".
        v.option.text = t.basket.item_sku.resolveToItemOptionValue()
            .joinToString("/") {it.title.parse()}

        v.quantityText.text = t.basket.quantity.toString()

        // Builds the currency code, a space, and the cash amount for the SKU, price type and
        // quantity.
        val cash =
            "${WeltarioPreferenceManager.activeCurrencyCode} ${t.basket.item.getCashInUserCurrency(
                t.basket.item_sku,
                t.basket.price_type,
                t.basket.quantity
            )}"
        val point = t.basket.item.getPoint(t.basket.item_sku,t.basket.price_type,t.basket.quantity).toString()

        v.price.text = if(cash!=null&&point!=null)cash+"+"
                        else cash
        v.pointText.text = point

        point?.let {
            v.pointImage.visibility =View.VISIBLE
        }?:run {
            v.pointImage. visibility = View.GONE
        }

        if(t.shouldShowShop){
            v.shopSection.visibility = View.VISIBLE
        }else{
            v.shopSection.visibility = View.GONE
        }

        if(t.shouldShowEnd){
            v.endDivider.visibility = View.VISIBLE
        }else{
            v.endDivider.visibility = View.GONE
        }

        // The pickup button is shown only when the basket has a pickup location id.
        t.basket.self_pickup_location_id?.let{
            v.selfPickUpButton.visibility = View.VISIBLE
            v.selfPickUpButton.setOnClickListener {
                val activity = it.context as? AppCompatActivity

                // The fragment is added by tag only, with no container view id, and the pickup
                // location id is read again when the button is tapped.
                activity?.supportFragmentManager?.beginTransaction()
                    ?.add(SelfPickUpFragment.newInstance(t.basket.self_pickup_location_id!!),"")
                    ?.commit()
            }
        }?: kotlin.run{
            v.selfPickUpButton.visibility = View.GONE
        }

        // Maps the delivery method to a label. VENDING_MACHINE and SELF_PICKUP share the same
        // string. When no method is set, the "choose" string is shown instead.
        val deliveryText = t.basket.deliveryEnum?.run{
            when(this){
                DELIVERY_METHOD.TO_DOOR ->context.getString(R.string.delivery)
                DELIVERY_METHOD.VENDING_MACHINE ->context.getString(R.string.delivery_self_pick_up)
                DELIVERY_METHOD.SELF_PICKUP ->context.getString(R.string.delivery_self_pick_up)
                DELIVERY_METHOD.ETICKET ->context.getString(R.string.delivery_by_email)
            }
        }?:context.getString(R.string.choose)

        v.delivery.text = deliveryText

        // Once the basket is marked as reviewed, the review button is hidden.
        if(t.basket.already_review){
            v.writeReview.visibility = View.GONE
        }else{
            v.writeReview.visibility = View.VISIBLE

            v.writeReview.setOnClickListener{
                // Starts the review screen with the item id converted to a string and the basket
                // id, which is asserted non-null.
                WriteReviewActivity.startShopItemCreateReview(it.context,t.basket.item.item_id.toString(),t.basket.id!!)
            }
        }
    }

    /**
     * Wraps the cell view that is passed in, which is inflated from the layout returned by
     * getLayoutRes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TransactionViewItemCellViewHolder {
        return TransactionViewItemCellViewHolder(cellView)
    }

    override fun getLayoutRes()= R.layout.transaction_item_cell
}

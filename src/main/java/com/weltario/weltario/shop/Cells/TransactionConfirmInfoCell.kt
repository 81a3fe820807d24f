/*
 * A list cell shows the checkout summary (item price, points, delivery fee, front-desk charge,
 * total), the payment-method choices and the delivery-info form for one ChekcOutInfoCellData.
 * Every user action leaves the cell through the hosting context, and only when that context
 * implements TransactionConfirmationInterface. rederLayout fills the views from the data and sets
 * the payment buttons to match data.checkoutwith. onBindViewHolder hides the WX choice when WXUtil
 * reports it missing and subscribes to four text inputs. onUnbindViewHolder disposes those
 * subscriptions.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.shop.Dataclasses.CHECKOUTWITH
import com.weltario.weltario.shop.Dataclasses.ChekcOutInfoCellData
import com.weltario.weltario.shop.TransactionConfirmationInterface
import com.weltario.weltario.utility.roundUp
import com.weltario.weltario.utility.WXUtil
import com.weltario.weltario.views.RadioButton

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class TransactionConfirmInfoCell(obs: Observable<ChekcOutInfoCellData>, lifecycle: Lifecycle) :
    ObservableCell<ChekcOutInfoCellData, Observable<ChekcOutInfoCellData>, TransactionConfirmInfoCell.TransactionConfirmInfoCellViewHolder>(obs, lifecycle) {
    
    /**
     * Holds the four text-change subscriptions made in onBindViewHolder; onUnbindViewHolder
     * disposes and empties it, so each bind starts from an empty list.
     */
    private val disposablelist: MutableList<Disposable> = mutableListOf()
    
    override fun rederLayout(
        data: ChekcOutInfoCellData,
        holder: TransactionConfirmInfoCellViewHolder
    ) {
        
        // The safe cast means a click does nothing when the hosting context does not implement
        // TransactionConfirmationInterface; every listener in this cell follows the same rule.
        holder.checkoutButton.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.checkOut()
        }
        
        // delivery_fee_currency is force-unwrapped here and again for the item price, so it must
        // be non-null or rendering throws a NullPointerException.
        holder.deliveryFee.text = "${WeltarioPreferenceManager.activeCurrencyCode} ${data.transaction.delivery_fee_currency!!.userCurriencePrice.roundUp()}"
        
        // The front-desk row appears only when the basket has entries, and only the first entry's
        // total is displayed.
        if(data.transaction.hotel_serviec_item_basket.isEmpty()){
            holder.frontDeskText.visibility = View.GONE
            holder.frontDestPrice.visibility = View.GONE
        }else{
            holder.frontDeskText.visibility = View.VISIBLE
            holder.frontDestPrice.visibility = View.VISIBLE
            holder.frontDestPrice.text = "${WeltarioPreferenceManager.activeCurrencyCode} 0"
            holder.frontDestPrice.text = "${WeltarioPreferenceManager.activeCurrencyCode} ${data.transaction.hotel_serviec_item_basket[0].transaction_hotel_service_total_item_price_bill_currency.userCurriencePrice.roundUp()}"
        }
        
        // The item price is the total minus the delivery fee, so it is not shown twice; for
        // example, a total of 120.0 with a fee of 20.0 shows 100.0 before roundUp, while payTotal
        // still shows 120.0.
        holder.price.text = "${WeltarioPreferenceManager.activeCurrencyCode} ${(data.transaction.price_currency.userCurriencePrice - data.transaction.delivery_fee_currency!!.userCurriencePrice).roundUp()}"
        holder.point.text = "${data.transaction.point}"
        holder.payTotal.text = "${WeltarioPreferenceManager.activeCurrencyCode} ${data.transaction.price_currency.userCurriencePrice.roundUp()}"
        // All three payment buttons are deselected on every render, so the block below leaves at
        // most the one matching data.checkoutwith selected.
        holder.paypalButton.isSelected = false
       
        // The button and its label send the same payment method, so tapping either one selects it;
        // the cell itself never changes selection on click and waits for new data.
        holder.paypalButton.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setPayMethod(CHECKOUTWITH.PAYPAL)
        }
        holder.paypalLabel.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setPayMethod(CHECKOUTWITH.PAYPAL)
        }
        holder.wxButton.isSelected = false
        holder.wxButton.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setPayMethod(CHECKOUTWITH.WX)
        }
        holder.wxLabel.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setPayMethod(CHECKOUTWITH.WX)
        }
        
        holder.ali_radio_button.isSelected = false
        holder.ali_radio_button.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setPayMethod(CHECKOUTWITH.ALI)
            
        }
        holder.aliLabel.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setPayMethod(CHECKOUTWITH.ALI)
        }
        
        // Enablement comes from the data alone, so the host decides when checkout is allowed.
        holder.checkoutButton.isEnabled = data.enabled
        
        // POINT_OR_FREE leaves every payment button unselected; any value other than PAYPAL, WX or
        // ALI reaching the when throws IllegalStateException.
        if(data.checkoutwith != CHECKOUTWITH.POINT_OR_FREE){
            val button = when(data.checkoutwith){
                CHECKOUTWITH.PAYPAL -> holder.paypalButton
                CHECKOUTWITH.WX -> holder.wxButton
                CHECKOUTWITH.ALI -> holder.ali_radio_button
                else -> throw IllegalStateException("not implemented")
            }
            button.isSelected = true
    
        }
        // The check uses transaction.price rather than price_currency, so a zero or negative price
        // hides all payment choices.
        holder.paySection.visibility = if(data.transaction.price > 0) View.VISIBLE else View.GONE
            
        // City and phone code are picked through the host rather than typed, so these views only
        // display the values returned in the next data emission.
        holder.cityInput.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.onCityClicked()
        }
        holder.cityInput.text = data.cityName
        
        // Address fields and their labels are hidden or shown together; the whole info section is
        // governed separately by isDeliveryInfoNeeded below.
        if(!data.isAddressNeeded){
            holder.cityInput.visibility = View.GONE
            holder.cityLabel.visibility = View.GONE
            holder.addressInput.visibility = View.GONE
            holder.addressLabel.visibility = View.GONE
        }else{
            holder.cityInput.visibility = View.VISIBLE
            holder.cityLabel.visibility = View.VISIBLE
            holder.addressInput.visibility = View.VISIBLE
            holder.addressLabel.visibility = View.VISIBLE
        }
        if(!data.isDeliveryInfoNeeded){
            holder.infoSection.visibility = View.GONE
        }else{
            holder.infoSection.visibility = View.VISIBLE
        }
        holder.numberCodeInput.setOnClickListener {
            (holder.itemView.context as? TransactionConfirmationInterface)?.onPhoneCodeClicked()
        }
        holder.numberCodeInput.text = data.phoneCode
    }
    
    /**
     * The parent is unused; the holder is built directly from the already inflated cell view.
     */
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TransactionConfirmInfoCellViewHolder {
        return TransactionConfirmInfoCellViewHolder(cellView)
    }
    
    override fun onBindViewHolder(holder: TransactionConfirmInfoCellViewHolder, position: Int, context: Context, payload: Any?) {
        super.onBindViewHolder(holder, position, context, payload)
        // WX controls are hidden here at bind time, independent of the data, so a WX selection has
        // no visible button when the check fails.
        if (!WXUtil.checkIsWxInstalled(context)) {
            holder.wxButton.visibility = View.GONE
            holder.wxLabel.visibility = View.GONE
        }
        
        // Each subscription reports just one field to setDeliveryParam as a named argument.
        // RxBinding's afterTextChangeEvents also emits once when subscribed, so the current text
        // is pushed immediately on bind.
        disposablelist.add(RxTextView.afterTextChangeEvents(holder.nameInput).subscribe {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setDeliveryParam(name = it.view().text.toString())
        })
        disposablelist.add(RxTextView.afterTextChangeEvents(holder.addressInput).subscribe {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setDeliveryParam(address = it.view().text.toString())
        })
        disposablelist.add(RxTextView.afterTextChangeEvents(holder.numberInput).subscribe {
            (holder.itemView.context as? TransactionConfirmationInterface)?.setDeliveryParam(phone = it.view().text.toString())
        })
        disposablelist.add(RxTextView.afterTextChangeEvents(holder.emailInput).subscribe{
            (holder.itemView.context as? TransactionConfirmationInterface)?.setDeliveryParam(email = it.view().text.toString())
        })
    }
    
    /**
     * Disposing on unbind stops a recycled holder's inputs from still reporting into this cell,
     * and clearing prevents disposing the same subscriptions again.
     */
    override fun onUnbindViewHolder(holder: TransactionConfirmInfoCellViewHolder) {
        super.onUnbindViewHolder(holder)
        disposablelist.forEach { it.dispose() }
        disposablelist.clear()
    }
    
    /**
     * This layout must contain every id looked up in the view holder, with matching view types.
     */
    override fun getLayoutRes(): Int {
        return R.layout.transaction_confirm_info_cell
    }
    
    /**
     * Views are looked up once per holder and reused across binds, so every visibility or
     * selection state set in rederLayout must be reset explicitly on each render, as the code
     * does.
     */
    class TransactionConfirmInfoCellViewHolder(view: View) : SimpleViewHolder(view) {
        val checkoutButton: Button = view.findViewById(R.id.checkout_button)
        val frontDeskText = view.findViewById<TextView>(R.id.font_desk_price_text)
        val frontDestPrice = view.findViewById<TextView>(R.id.price_font_desk)
        val price = view.findViewById<TextView>(R.id.price_now)
        val point = view.findViewById<TextView>(R.id.point)
        val deliveryFee = view.findViewById<TextView>(R.id.delivery_fee)
        val payTotal = view.findViewById<TextView>(R.id.total_price)
        val infoSection = view.findViewById<ConstraintLayout>(R.id.info_section)
        val nameLabel = view.findViewById<TextView>(R.id.name_label)
        val nameInput = view.findViewById<EditText>(R.id.name_input)
        val cityLabel = view.findViewById<TextView>(R.id.city_label)
        val cityInput = view.findViewById<TextView>(R.id.city_input)
        val addressLabel = view.findViewById<TextView>(R.id.address_label)
        val addressInput = view.findViewById<EditText>(R.id.address_input)
        val numberLabel = view.findViewById<TextView>(R.id.number_label)
        val numberCodeInput = view.findViewById<TextView>(R.id.number_code_input)
        val numberInput = view.findViewById<EditText>(R.id.number_input)
        val emailLabel = view.findViewById<TextView>(R.id.email_label)
        val emailInput = view.findViewById<EditText>(R.id.email_input)
        val paySection = view.findViewById<ConstraintLayout>(R.id.payment_section)
        val paypalButton = view.findViewById<RadioButton>(R.id.paypal_radio_button)
        val wxButton = view.findViewById<RadioButton>(R.id.wx_radio_button)
        val ali_radio_button = view.findViewById<RadioButton>(R.id.ali_radio_button)
        val paypalLabel = view.findViewById<TextView>(R.id.paypal_label)
        val wxLabel = view.findViewById<TextView>(R.id.wx_label)
        val aliLabel = view.findViewById<TextView>(R.id.ali_label)
    }
}

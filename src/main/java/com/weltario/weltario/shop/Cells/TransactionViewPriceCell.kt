/*
 * Shows one transaction's payment breakdown in a list cell: the goods price, the hotel front-desk
 * price, points, delivery fee and total paid. The cell wraps a single DataTransaction.
 * onCreateViewHolder wraps the inflated transaction_pay_info_cell layout in a holder that looks up
 * each text view once. onBindViewHolder then fills those views from the item on every bind. Every
 * amount is shown as the active currency code from WeltarioPreferenceManager, a space, and the
 * rounded user-currency value.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.utility.roundUp

class TransactionViewPriceCell(dataTransaction: DataTransaction): SimpleCell<DataTransaction, TransactionViewPriceCell.TransactionViewPriceCellViewHolder>(dataTransaction) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TransactionViewPriceCellViewHolder {
        return TransactionViewPriceCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: TransactionViewPriceCellViewHolder, position: Int, context: Context, payload: Any?) {
        // Both branches set visibility, so a reused holder never keeps the front-desk row state
        // left by an earlier transaction.
        if(item.hotel_serviec_item_basket.isEmpty()){
            holder.frontDeskText.visibility = View.GONE
            holder.frontDestPrice.visibility = View.GONE
        }else{
            holder.frontDeskText.visibility = View.VISIBLE
            holder.frontDestPrice.visibility = View.VISIBLE

        }
        // Only the first hotel service basket entry's total is shown. On an empty basket the
        // safe-call chain yields null and the text reads "<code> null", but the row is already
        // hidden by the check above.
        holder.frontDestPrice.text = (WeltarioPreferenceManager.activeCurrencyCode + " " + item.hotel_serviec_item_basket.firstOrNull()?.transaction_hotel_service_total_item_price_currency?.userCurriencePrice?.roundUp())
        // The goods price is the total minus the delivery fee: a total of 120.0 with a fee of 20.0
        // shows 100.0, and the subtraction happens before roundUp.
        holder.price.text = (WeltarioPreferenceManager.activeCurrencyCode + " " + (item.price_currency.userCurriencePrice - item.delivery_fee_currency.userCurriencePrice).roundUp())
        holder.point.text = item.point.toString()
        holder.payTotal.text = (WeltarioPreferenceManager.activeCurrencyCode + " " + item.price_currency.userCurriencePrice.roundUp())
        holder.deliveryFee.text = (WeltarioPreferenceManager.activeCurrencyCode + " " + item.delivery_fee_currency.userCurriencePrice.roundUp())


    }

    override fun getLayoutRes(): Int = R.layout.transaction_pay_info_cell

    class TransactionViewPriceCellViewHolder(view: View): SimpleViewHolder(view) {
        val frontDeskText = view.findViewById<TextView>(R.id.font_desk_price_text)
        val frontDestPrice = view.findViewById<TextView>(R.id.price_font_desk)
        val price = view.findViewById<TextView>(R.id.price_now)
        val point = view.findViewById<TextView>(R.id.point)
        val deliveryFee = view.findViewById<TextView>(R.id.delivery_fee)
        val payTotal = view.findViewById<TextView>(R.id.total_price)
        /**
         * The paid-total label is set once when the holder is created, not on each bind.
         */
        val payTotalText = view.findViewById<TextView>(R.id.pay_total_text).apply {
            text = context.getString(R.string.paid_total)
        }


    }
}

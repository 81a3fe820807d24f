/*
 * Binds one currency's exchange rate into a list cell: its name, a rate formatted to two decimals,
 * a currency-pair label and an optional image. When both an amount and a base currency are set,
 * the rate is converted against that base; otherwise the raw rate is shown against the active
 * currency stored in preferences.
 */
package com.weltario.weltario.fxRate.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.fxRate.datacalsses.DataFxRate

import java.util.Currency
import java.util.Locale

class FxRateCell(fxRate: DataFxRate, var baseCurrency: DataFxRate? = null, var amount: Float? = null) :
    SimpleCell<DataFxRate, FxRateCell.ViewHolder>(fxRate) {
    override fun getLayoutRes(): Int = R.layout.fx_rate_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder = ViewHolder(cellView)

    public override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {

        // keep only the non-alphanumeric part of the symbol, e.g. "US$" -> "$"
        val symbol = Currency.getInstance(this.item.id).getSymbol(Locale.ENGLISH)
            .filter { !it.isLetterOrDigit() }

        // Applies the same symbol stripping to the active currency code kept in preferences;
        // Currency.getInstance throws if that code is not a valid currency code.
        val activeSymbol = Currency.getInstance(WeltarioPreferenceManager.activeCurrencyCode).getSymbol(Locale.ENGLISH)
            .filter { !it.isLetterOrDigit() }


        holder.name.text = item.name.parse()
        if (amount != null && baseCurrency != null) {
            // Both rates share one reference currency, so dividing gives the cross rate: amount
            // 10, item rate 1.2 and base rate 0.8 give 15.00. The two-decimal format follows the
            // default locale.
            holder.rate.text = String.format("%.2f" , amount!! * item.rate / baseCurrency!!.rate)
            holder.currency.text = "${this.item.id} ${this.item.symbol} / ${baseCurrency!!.id} ${baseCurrency!!.symbol}"
        } else {
            holder.rate.text = String.format("%.2f" , item.rate)
            holder.currency.text = "${this.item.id} $symbol / ${WeltarioPreferenceManager.activeCurrencyCode} $activeSymbol"
        }
        if (item.image != null) {
            holder.image.visibility = View.VISIBLE
            Glide.with(context).load(item.image?.url).into(holder.image)
        } else {
            // Clears any image left from an earlier binding of this recycled holder before hiding
            // the view.
            holder.image.setImageDrawable(null)
            holder.image.visibility = View.GONE
        }

    }

    class ViewHolder(view : View) : SimpleViewHolder(view){
        val image = view.findViewById<ImageView>(R.id.image)
        val name = view.findViewById<TextView>(R.id.name)
        val rate = view.findViewById<TextView>(R.id.rate)
        val currency = view.findViewById<TextView>(R.id.currency)
    }
}

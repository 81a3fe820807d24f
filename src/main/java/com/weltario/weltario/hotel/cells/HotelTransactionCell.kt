/*
 * Shows one hotel booking: the first album image, the hotel name and the stay's date range.
 * Implementing Updatable lets the list compare a new DataTransaction with the bound one and rebind
 * with the new item as its payload. Unbinding clears the text views.
 */
package com.weltario.weltario.hotel.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.jaychang.srv.Updatable
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.utility.toddmmyyyyy

class HotelTransactionCell(item: DataTransaction): SimpleCell<DataTransaction, HotelTransactionCell.ViewHolder>(item), Updatable<DataTransaction> {

    override fun getLayoutRes(): Int {
        return R.layout.hotel_transaction_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        // Nothing is bound unless the transaction has a hotel wrapper and that wrapper holds a
        // hotel. Inside, it still means the wrapper, which carries hotel_transaction_meta.
        item.hotel?.let {
            it.hotel?.let {
                hotel->
               Glide.with(context).load(hotel.album?.firstOrNull()?.url).into(holder.image)
                holder.name.text = hotel.location.name.parse()
                // Start and end dates are each formatted with toddmmyyyyy and joined by a bare
                // hyphen.
                holder.date.text = "${it.hotel_transaction_meta.startDate.toddmmyyyyy()}-${it.hotel_transaction_meta.endDate.toddmmyyyyy()}"
                Glide.with(context).load(hotel.album?.firstOrNull()?.url).into(holder.image)

            }
        }
    }

    /**
     * Only the name and date are cleared here, and the image view keeps whatever Glide last
     * loaded.
     */
    override fun onUnbindViewHolder(holder: ViewHolder) {
        super.onUnbindViewHolder(holder)
        holder.name.text = ""
        holder.date.text = ""
    }

    /**
     * Contents count as the same only when DataTransaction's equals says so.
     */
    override fun areContentsTheSame(newItem: DataTransaction): Boolean {
        return newItem == item
    }

    /**
     * The whole new transaction is the payload, but onBindViewHolder never reads payload.
     */
    override fun getChangePayload(newItem: DataTransaction): Any? {
        return newItem
    }



    class ViewHolder(view: View): SimpleViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.imageView114)
        val name = view.findViewById<TextView>(R.id.textView150)
        val date = view.findViewById<TextView>(R.id.textView151)
    }
}

/*
 * Displays one DataTransaction as a row in a SimpleRecyclerView list. It inflates
 * transaction_cell_layout and fills the date and order-number text views from the item.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.utility.toddmmyyyyy

class TransactionCell(transaction: DataTransaction) :
    SimpleCell<DataTransaction, TransactionCell.TransactionCellViewHolder>(transaction) {

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TransactionCellViewHolder {
        return TransactionCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: TransactionCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // ctime is formatted with the toddmmyyyyy extension, and the id is shown in its plain
        // string form.
        holder.transactionDate.setText(item.ctime.toddmmyyyyy())
        holder.orderNumber.text = item.id.toString()
    }

    override fun getLayoutRes(): Int {
        return R.layout.transaction_cell_layout
    }

    /**
     * Looks up both text views once when the holder is created, so binding only has to set their
     * text.
     */
    class TransactionCellViewHolder(view: View) : SimpleViewHolder(view) {
        val transactionDate: TextView = view.findViewById(R.id.textView248)
        val orderNumber: TextView = view.findViewById(R.id.textView247)
    }
}

/*
 * Draws one row of a phone-code picker: the code's parsed name with the dial code in brackets,
 * plus a selection mark. The selected flag is fixed when the cell is built.
 */
package com.weltario.weltario.hotel.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.PhoneCodeFragment

class PhoneCodeCell(code: PhoneCodeFragment.PhoneCode, val selected: Boolean): SimpleCell<PhoneCodeFragment.PhoneCode, PhoneCodeCell.ViewHolder>(code) {

    override fun getLayoutRes(): Int {
        return R.layout.dialog_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        // Both branches set the visibility, so a reused view never keeps the previous row's mark.
        if(selected){
            holder.selected.visibility = View.VISIBLE
        }else holder.selected.visibility = View.GONE

        // If parse() yields Germany and code is +49, the row reads "Germany (+49)".
        holder.text.text = "${item.parse()} (${item.code})"
    }

    class ViewHolder(view: View): SimpleViewHolder(view){
        val text = view.findViewById<TextView>(R.id.dialog_cell_bold_content_textView)
        val selected = view.findViewById<ImageView>(R.id.dialog_cell_selected_img)

        /**
         * The bold text view is made visible once per holder, whatever state the layout gives it.
         */
        init {
            text.visibility = View.VISIBLE
        }
    }
}

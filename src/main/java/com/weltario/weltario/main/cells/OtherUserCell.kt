/*
 * Shows a DataUser's name in the user_tab layout, with a divider that is hidden at the first
 * position and shown at every other position.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataUser

class OtherUserCell(otherUser: DataUser) : SimpleCell<DataUser, OtherUserCell.DataUserCellViewHolder>(otherUser) {

    override fun onBindViewHolder(holder: OtherUserCell.DataUserCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = getItem().name
        // Both branches set visibility because a recycled holder may carry the other state.
        // INVISIBLE keeps the divider's space, so the first row keeps the same layout as the
        // others.
        if (position == 0) {
            holder.divider.visibility = View.INVISIBLE
        }
        else {
            holder.divider.visibility = View.VISIBLE
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.user_tab
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): OtherUserCell.DataUserCellViewHolder {
        return DataUserCellViewHolder(cellView)
    }

    class DataUserCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name: TextView = view.findViewById(R.id.name)
        val divider: View = view.findViewById(R.id.divider)
    }

}

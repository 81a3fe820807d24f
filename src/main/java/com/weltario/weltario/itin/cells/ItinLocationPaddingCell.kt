/*
 * A filler cell whose data string is never displayed. Tapping it asks the hosting EditItinActivity
 * to start adding a location.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.EditItinActivity

class ItinLocationPaddingCell(string: String) : SimpleCell<String, ItinLocationPaddingCell.ItinLocationPaddingCellViewHolder>(string) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinLocationPaddingCellViewHolder {
        return ItinLocationPaddingCellViewHolder(cellView)
    }

    /**
     * The as? cast means a tap does nothing when the context is not an EditItinActivity. The
     * listener is reset on every bind.
     */
    override fun onBindViewHolder(holder: ItinLocationPaddingCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.itemView.setOnClickListener {
            (context as? EditItinActivity)?.clickAddLocationTextview()
        }
    }

    override fun getLayoutRes() = R.layout.itin_location_padding_cell

    class ItinLocationPaddingCellViewHolder(view: View) : SimpleViewHolder(view) {
    }
}

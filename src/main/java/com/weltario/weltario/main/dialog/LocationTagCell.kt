/*
 * Cell for a SimpleRecyclerView list that shows one location type tag as a text label next to a
 * radio button. The cell keeps no selection state: each bind asks the provider whether its tag is
 * selected. The owner therefore has to rebind the cells after the selection changes.
 */
package com.weltario.weltario.main.dialog

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataLocationTypeTag
import com.weltario.weltario.views.RadioButton

class LocationTagCell(locationTag : DataLocationTypeTag, val infoProvider: LocationTagCellInfoProvider) : SimpleCell<DataLocationTypeTag, LocationTagCell.ViewHolder>(locationTag) {

    override fun getLayoutRes(): Int {
        return R.layout.location_tag_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        holder.radioButton.isSelected = infoProvider.isSelected(item)
        // The tag name is passed through parseLanguage before it is displayed.
        holder.text.text = WeltarioPreferenceManager.parseLanguage(item.name)
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val radioButton = itemView.findViewById<RadioButton>(R.id.location_tag_cell_right_icon)
        val text = itemView.findViewById<TextView>(R.id.location_tag_cell_text)
    }
    /**
     * Implemented by the owning screen, which is the single source of selection state.
     */
    interface LocationTagCellInfoProvider{
        fun isSelected(tag : DataLocationTypeTag) : Boolean
    }
}

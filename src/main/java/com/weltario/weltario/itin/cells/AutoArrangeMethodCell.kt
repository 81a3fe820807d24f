/*
 * Shows one auto-arrange method as a list row with a title and a description, both taken from
 * string resources according to the cell's enum item. The view holder looks up the two text views
 * once, and each bind maps the current item onto them.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.fragment.AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD
import com.weltario.weltario.itin.fragment.AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD.*

class AutoArrangeMethodCell (method: AUTO_ARRANGE_METHOD) : SimpleCell<AUTO_ARRANGE_METHOD, AutoArrangeMethodCell.AutoArrangeMethodCellViewHolder>(method) {

    class AutoArrangeMethodCellViewHolder(view: View) : SimpleViewHolder(view) {
        val title: TextView = view.findViewById(R.id.auto_arrange_method_cell_title)
        val description: TextView = view.findViewById(R.id.auto_arrange_method_cell_description)
    }

    // AutoCreationMethodCell uses this same layout and the same view IDs, so a change to it
    // affects both cells.
    override fun getLayoutRes(): Int = R.layout.auto_arrange_method_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): AutoArrangeMethodCellViewHolder {
        return AutoArrangeMethodCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: AutoArrangeMethodCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The when is used as a value and has no else branch, so it must cover every constant; a
        // new arrange method will not compile here until it gets both a title and a description.
        holder.title.setText(
            when (item) {
                SMART -> R.string.auto_arrange_method_title_smart
                SHORTEST_PATH -> R.string.auto_arrange_method_title_shortest_path
                SMART_FILL -> R.string.auto_arrange_method_title_smart_fill
            }
        )
        holder.description.setText(
            when (item) {
                SMART -> R.string.auto_arrange_method_description_smart
                SHORTEST_PATH -> R.string.auto_arrange_method_description_shortest_path
                SMART_FILL -> R.string.auto_arrange_method_description_smart_fill
            }
        )
    }

}

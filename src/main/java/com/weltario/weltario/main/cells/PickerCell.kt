/*
 * Displays a single string resource as a picker row: the resource id is the cell's item and is set
 * on the row's text view when the row is bound.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R

/**
 * The resource id passed here becomes the item that onBindViewHolder hands to setText, so it must
 * name a string resource rather than hold a plain number.
 */
class PickerCell(
    resId:Int,
    val tag:String="",
    val data:Any?
):SimpleCell<Int, PickerCell.PickerCellViewHolder>(resId) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): PickerCellViewHolder {
        return PickerCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: PickerCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // The item is a string resource id
        holder.text.setText(item)
    }

    override fun getLayoutRes(): Int {
        return R.layout.picker_fragment_cell
    }

    class PickerCellViewHolder(view: View):SimpleViewHolder(view){
        val text:TextView = view.findViewById(R.id.textView28)
    }
}

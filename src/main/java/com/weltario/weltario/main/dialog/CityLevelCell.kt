/*
 * Renders one row of a collapsible city hierarchy in a SimpleRecyclerView, indented by its depth.
 * Leaf rows show a radio button that reflects selected, while rows with children show an icon that
 * rotates and bold text while expanded. Expanding inserts the child cells right after this cell
 * and records them in childCellList. Collapsing first collapses each child recursively, then
 * removes the recorded children and redraws this row.
 */
package com.weltario.weltario.main.dialog

import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.setMarginLeft
import com.weltario.weltario.utility.Util
import com.weltario.weltario.views.RadioButton

class CityLevelCell(
    val level: Int,
    item: DataCityLevel,
    val recyclerView: SimpleRecyclerView,
    var selected: Boolean = false
) : SimpleCell<DataCityLevel, CityLevelCell.ViewHolder>(item) {

    /**
     * True while this cell's children are shown in the list; it drives the icon rotation and the
     * bold text.
     */
    var expended = false

    override fun getLayoutRes(): Int {
        return R.layout.city_level_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): CityLevelCell.ViewHolder {
        return CityLevelCell.ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        val children = item.children
        if(children.isNullOrEmpty()) {
            holder.rightIcon.visibility = View.GONE
            holder.radioButton.visibility = View.VISIBLE
            holder.radioButton.isSelected = selected
        } else {
            holder.radioButton.visibility = View.GONE
            holder.rightIcon.visibility = View.VISIBLE
            holder.rightIcon.rotation = if(expended) 180f else 0f
            if(expended) {
                holder.text.typeface = Typeface.DEFAULT_BOLD
            } else {
                holder.text.typeface = Typeface.DEFAULT
            }
        }

        // The indent grows 27dp per level on a 22dp base, so level 2 gives 22 + 54 = 76dp before
        // conversion to pixels.
        holder.text.setMarginLeft(Util.convertDPtoPX(22 + (level * 27), context))
        holder.text.text = item.name.parse()
    }

    /**
     * Leaf binding never sets the typeface, so this reset stops a recycled holder from keeping
     * bold text from an expanded row.
     */
    override fun onUnbindViewHolder(holder: ViewHolder) {
        holder.text.typeface = Typeface.DEFAULT
    }

    class ViewHolder(itemView: View): SimpleViewHolder(itemView) {
        val text = itemView.findViewById<TextView>(R.id.city_level_cell_text)
        val radioButton = itemView.findViewById<RadioButton>(R.id.radio_button)
        val rightIcon = itemView.findViewById<ImageView>(R.id.city_level_cell_icon)
    }

    var childCellList: MutableList<CityLevelCell> = mutableListOf()

    fun addChildenCells(mutableList: List<CityLevelCell>) {
        expended = true
        recyclerView.notifyItemChange(this)
        this.childCellList.addAll(mutableList)
        // The children are inserted just after this cell's current position, so they appear
        // directly below it.
        val index = recyclerView.getAllCells().indexOf(this)
        recyclerView.addCells(index+1, mutableList)
    }

    fun closeChildenCell() {
        if(expended) {
            // Children collapse first so their own descendants leave the list, and the range
            // starting at index+1 then holds only this cell's direct children.
            childCellList.forEach {
                it.closeChildenCell()
            }
            val index = recyclerView.getAllCells().indexOf(this)
            recyclerView.removeCells(index+1, index+childCellList.size)
            Log.d("city_level_cell", "${index+1}   ${childCellList.size}")
            childCellList.clear()
            expended = false
            recyclerView.notifyItemChange(this)
        }
    }
}

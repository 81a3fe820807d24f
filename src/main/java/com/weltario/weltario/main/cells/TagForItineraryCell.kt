/*
 * Renders an itinerary tag as a tab showing its parsed name, and asks an optional callback whether
 * the tag's id is selected to choose the text style. The callback is stored per cell and must be
 * set through setTagForItineraryCellCallback before binding for the selection styling to apply.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.TagForItinerary

class TagForItineraryCell(tagForItinerary: TagForItinerary):
    SimpleCell<TagForItinerary, TagForItineraryCell.TagForItineraryCellViewHolder>(tagForItinerary) {

    private var tagForItineraryCellCallback:TagForItineraryCellCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): TagForItineraryCellViewHolder {
        return TagForItineraryCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: TagForItineraryCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        holder.name.text = item.name?.parse()
        // Without a callback, neither size nor typeface is touched. The view keeps whatever style
        // it already had, including one left by an earlier bind of a recycled holder.
        if(tagForItineraryCellCallback!=null){
            // A selected tag gets 19dp bold text and any other tag gets 14dp normal text, with
            // sizes given in density-independent units.
            if(tagForItineraryCellCallback!!.isTagSelected(item.id)){
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19f)
                holder.name.setTypeface(null, Typeface.BOLD)
            }else{
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                holder.name.setTypeface(null, Typeface.NORMAL)
            }
        }

    }

    fun setTagForItineraryCellCallback(tagForItineraryCellCallback: TagForItineraryCellCallback){
        this.tagForItineraryCellCallback = tagForItineraryCellCallback
    }

    interface TagForItineraryCellCallback{
        fun isTagSelected(tagForItineraryId:Int):Boolean
    }

    override fun getLayoutRes(): Int {
        return R.layout.tag_for_itinerary_tab
    }

    class TagForItineraryCellViewHolder(view: View):SimpleViewHolder(view){
        val name:TextView = view.findViewById(R.id.tag_for_itinerary_tab_text)
    }
}

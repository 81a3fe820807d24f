/*
 * Shows one itinerary stop as a card with an image, name, category icon, optional sequence number,
 * start time and a selected highlight. The data comes from the wrapped ItinViewData, and selection
 * is asked of the InfoProvider on each bind, so the list has to be rebound before a new selection
 * shows. Taps go to the hosting ViewItinActivity with the adapter position given at bind time.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.itin.viewModels.LocationCateIconProvider
import com.weltario.weltario.itin.viewModels.ViewItinViewModel
import com.weltario.weltario.utility.loadWithGlideColor

import java.text.SimpleDateFormat

class ItinViewLocationCell(data: ViewItinViewModel.ItinViewData, val infoProvider: InfoProvider): SimpleCell<ViewItinViewModel.ItinViewData, ItinViewLocationCell.ItinViewLocationCellViewHolder>(data){
    class ItinViewLocationCellViewHolder(view: View):SimpleViewHolder(view){
        val photo= view.findViewById<RoundedImageView>(R.id.itin_location_cell_card_image)
        val name = view.findViewById<TextView>(R.id.itin_location_card_name)
        val position = view.findViewById<TextView>(R.id.itin_location_card_position)
        val time = view.findViewById<TextView>(R.id.itin_location_card_cell_time)
        var icon = view.findViewById<ImageView>(R.id.itin_location_card_cell_cate_icon)
        val selectedLayout = view.findViewById<ConstraintLayout>(R.id.itin_location_card_cell_selected_layout)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinViewLocationCellViewHolder {
      return ItinViewLocationCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinViewLocationCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The image URL is read null-safely, so a location without an image still reaches
        // loadWithGlideColor, with color_grey as the colour argument.
        holder.photo.loadWithGlideColor(item.location.image?.url, R.color.color_grey)
        holder.name.text = item.location.name.parse()
        holder.icon.setImageResource(LocationCateIconProvider.getIconRes(item.location))
        holder.itemView.setOnClickListener{
            (context as ViewItinActivity).clickOnItinLocation(position)
        }
        // GONE, unlike INVISIBLE, lets the layout close the gap left by a missing number. The else
        // branch has to set VISIBLE again because a recycled holder keeps the visibility from its
        // previous row.
        if(item.displayPosition == null){
            holder.position.visibility = View.GONE
        } else {
            holder.position.visibility = View.VISIBLE
            holder.position.text = item.displayPosition.toString()
        }

        // The "h:mm a" pattern gives 12-hour time with a marker, so 14:05 shows as "2:05 PM". The
        // marker text follows the default locale.
        val format = SimpleDateFormat("h:mm a")


        holder.time.text = format.format(item.startTime.time)


        if(infoProvider.isCurrenlySelected(item)){
            holder.selectedLayout.visibility = View.VISIBLE
        } else {
            holder.selectedLayout.visibility = View.GONE
        }
    }

    override fun getLayoutRes(): Int = R.layout.itin_location_card_cell

    interface InfoProvider{
        fun isCurrenlySelected(item: ViewItinViewModel.ItinViewData):Boolean
    }
}

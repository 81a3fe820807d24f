/*
 * Shows a place prediction as a two-line entry by turning the first ", " of its description into a
 * line break before setting it on the description view.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.Prediction

class SearchLocationPredictionCell(data:Prediction):SimpleCell<Prediction, SearchLocationPredictionCell.SearchLocationPredictionCellViewHolder>(data){
    override fun onCreateViewHolder(
        parent: ViewGroup,
        cellView: View
    ): SearchLocationPredictionCellViewHolder {
        return SearchLocationPredictionCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: SearchLocationPredictionCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // Only the first occurrence is replaced, and the match is case-sensitive. For example,
        // "Paris, Île-de-France, France" becomes "Paris" on one line and "Île-de-France, France"
        // on the next. Text without ", " is shown unchanged.
        holder.locationDescription.text =
            item.description.replaceFirst(", ", "\n",false)
    }

    override fun getLayoutRes(): Int {
        return R.layout.location_entry_cell
    }

    class SearchLocationPredictionCellViewHolder(view: View):SimpleViewHolder(view){
        val locationName:TextView = view.findViewById(R.id.location_entry_name)
        val locationDescription:TextView = view.findViewById(R.id.location_entry_description)
    }
}

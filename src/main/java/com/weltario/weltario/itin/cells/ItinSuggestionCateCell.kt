/*
 * Binds one category name and its selected state, which is read from ActiveCateProvider when the
 * row is bound. Turning a category on or off changes nothing on screen until the cell is bound
 * again.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.itin.repository.ItinSuggestionLocationDataPool.ItinSuggestionLocationCate
import com.weltario.weltario.itin.viewModels.ActiveCateProvider

/**
 * Category tab of a suggestion list; it shows as selected while the provider has it switched on.
 */
class ItinSuggestionCateCell(cate: ItinSuggestionLocationCate, val activeCateProvider: ActiveCateProvider) : SimpleCell<ItinSuggestionLocationCate, ItinSuggestionCateCell.ItinSuggestionCateCellViewHolder>(cate) {

    override fun getLayoutRes(): Int = R.layout.itin_suggestion_cate_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinSuggestionCateCellViewHolder {
        return ItinSuggestionCateCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ItinSuggestionCateCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The category holds a string resource id, so the name follows the app's current language.
        holder.name.setText(item.nameResId)
        // The selected state lets selector colours on the name mark the active category.
        holder.name.isSelected = activeCateProvider.isCateActive(item)
    }

    class ItinSuggestionCateCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.itin_suggestion_cate_cell_name)
    }
}

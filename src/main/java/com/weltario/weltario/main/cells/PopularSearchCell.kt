/*
 * Shows one popular search as a tab whose only content is the search's name, passed through
 * parse() before it is set on the tab's text view.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.PopularSearch

class PopularSearchCell(
    popularSearch:PopularSearch
):SimpleCell<PopularSearch, PopularSearchCell.PopularSearchCellViewHolder>(popularSearch) {
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): PopularSearchCellViewHolder {
        return PopularSearchCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: PopularSearchCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // The name is set on every bind, so a recycled tab always shows the current item's name
        // rather than an earlier one.
        holder.name.text = item.name.parse()
    }

    override fun getLayoutRes(): Int {
        return R.layout.popular_search_tab
    }

    class PopularSearchCellViewHolder(view: View):SimpleViewHolder(view){
        val name:TextView = view.findViewById(R.id.popular_search_tab_text)
    }
}

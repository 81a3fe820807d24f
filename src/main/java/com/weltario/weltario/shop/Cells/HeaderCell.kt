/*
 * Renders a two-column section header whose text comes from a payload of any type. An Int payload
 * is treated as a string resource id, and a String payload is used as literal text. Any other
 * payload gives an empty title unless a subclass overrides title. Subclasses can also supply the
 * second "more" text through getMoreText, which is empty by default.
 */
package com.weltario.weltario.shop.Cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.getWidthPixelToScreenWidth

open class HeaderCell(
    payload: Any
) : SimpleCell<Any, HeaderCell.HeaderCellViewHolder>(payload) {
    init {
        setSpanSize(2)
    }
    open val title: String
        get() {
            return (item as? String) ?: ""
        }
    open fun getMoreText(context: Context): String {
        return ""
    }

    // String resource id when the item is an Int, otherwise -1
    val titleRes
        get() = (item as? Int) ?: -1

    override fun getLayoutRes(): Int {
        return R.layout.header_cell
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        cellView: View
    ): HeaderCellViewHolder {
        return HeaderCellViewHolder(cellView)
    }

    override fun onBindViewHolder(
        holder: HeaderCellViewHolder,
        position: Int,
        context: Context,
        payload: Any?
    ) {
        // For example, HeaderCell("Hotels") gives titleRes -1 and shows "Hotels", while an Int
        // payload is passed to setText as a resource id.
        if (titleRes != -1) {
            holder.name.setText(titleRes)
        } else {
            holder.name.text = title
        }
        holder.more.text = getMoreText(context)
    }

    class HeaderCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name = view.findViewById<TextView>(R.id.textView235)
        val more = view.findViewById<TextView>(R.id.textView236)

        /**
         * Padding is applied once, when the holder is created, so every reuse of the view keeps
         * it.
         */
        init {
            view.setPadding(
                name.getWidthPixelToScreenWidth(5.6f),
                name.getWidthPixelToScreenWidth(5.6f),
                name.getWidthPixelToScreenWidth(5.6f),
                name.getHeightPixelToScreenHeight(1.2f)
            )
        }

    }
}

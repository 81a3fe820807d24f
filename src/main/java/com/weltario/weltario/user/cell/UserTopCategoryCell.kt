/*
 * Renders one category tab with its name. Its text size and colour depend on whether a callback
 * supplied by the owner reports the tab's id as selected. The cell keeps no selection state itself
 * and only asks the callback during onBindViewHolder. The style therefore changes only when the
 * tab is bound again.
 */
package com.weltario.weltario.user.cell

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataUserTopCategory

class UserTopCategoryCell(userTopCategory: DataUserTopCategory) : SimpleCell<DataUserTopCategory, UserTopCategoryCell.UserTopCategoryCellViewHolder>(userTopCategory) {
    /**
     * Stays null until setUserTopCategoryCellCallback is called. While it is null, a bind sets
     * only the name and leaves the size and colour as the layout or a recycled holder left them.
     */
    private var userTopCategoryCellCallback: UserTopCategoryCellCallback?= null

    fun setUserTopCategoryCellCallback(userTopCategoryCellCallback: UserTopCategoryCellCallback) {
        this.userTopCategoryCellCallback = userTopCategoryCellCallback
    }

    override fun getLayoutRes() = R.layout.user_top_category_tab

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View) = UserTopCategoryCellViewHolder(cellView)

    override fun onBindViewHolder(holder: UserTopCategoryCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = item.name.parse()

        // For example, if isTagSelected(3) returns true, the tab with id 3 gets 21dp black text
        // and every other tab gets 15dp #555555 text.
        userTopCategoryCellCallback?.apply {
            if(isTagSelected(item.id)) {
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21F)
                holder.name.setTextColor(Color.parseColor("#000000"))
            } else {
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                holder.name.setTextColor(Color.parseColor("#555555"))
            }
        }
    }

    class UserTopCategoryCellViewHolder(view: View) : SimpleViewHolder(view) {
        val name: TextView = itemView.findViewById(R.id.user_top_category_name)
    }

    interface UserTopCategoryCellCallback {
        /**
         * Selection is decided by the owner from the category id alone.
         */
        fun isTagSelected(userTopCategoryId: Int): Boolean
    }
}

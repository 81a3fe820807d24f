/*
 * Renders a card for one subcategory: its name, a decoration chosen from the card's position, and
 * up to three ranked users. The holder has three fixed user slots. Slot i shows item.users[i] with
 * the rank drawable no_{i+1}, the avatar, name, review score, pin count and description. Slots
 * with no matching user are made invisible. Tapping a filled slot opens that user through
 * startOtherUserActivity with their userid.
 */
package com.weltario.weltario.user.cell

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.main.data.DataUserTopSubcategory

/**
 * isWidthMatchParent defaults to false, which keeps the card width from the layout.
 */
class UserTopSubcategoryCell(userTopCategory: DataUserTopSubcategory, val isWidthMatchParent: Boolean = false) : SimpleCell<DataUserTopSubcategory, UserTopSubcategoryCell.UserTopSubcategoryCellViewHolder>(userTopCategory) {
    override fun getLayoutRes() = R.layout.user_top_listing_subcategory_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View) = UserTopSubcategoryCellViewHolder(cellView)

    override fun onBindViewHolder(holder: UserTopSubcategoryCellViewHolder, position: Int, context: Context, payload: Any?) {
        // The width is only changed when the flag is true. No other width is assigned here.
        if(isWidthMatchParent) {
            holder.layout.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        holder.name.text = item.name.parse()
        // The four decorations repeat in order by adapter position. For example, positions 0 and 4
        // get decoration 1, position 5 gets decoration 2 and position 7 gets decoration 4.
        when(position % 4) {
            0 -> holder.name_decoration.setImageResource(R.drawable.user_top_listing_subcategory_name_decoration_1_bg)
            1 -> holder.name_decoration.setImageResource(R.drawable.user_top_listing_subcategory_name_decoration_2_bg)
            2 -> holder.name_decoration.setImageResource(R.drawable.user_top_listing_subcategory_name_decoration_3_bg)
            3 -> holder.name_decoration.setImageResource(R.drawable.user_top_listing_subcategory_name_decoration_4_bg)
        }

        // The loop always visits exactly three slots, so users beyond the third are not shown.
        // With two users, slots 0 and 1 are filled and slot 2 is made invisible but keeps its
        // space.
        for(i in 0 .. 2) {
            if (i >= item.users.size) {
                holder.user_top_listing_user_cells.get(i).visibility = View.INVISIBLE
            } else {
                holder.user_top_listing_user_cells.get(i).apply {
                    val nowUser = item.users[i]
                    visibility = View.VISIBLE
                    setOnClickListener { context.startOtherUserActivity(item.users[i].userid) }
                    // The drawable is looked up by name at runtime, so slot 0 uses no_1 and slot 2
                    // uses no_3. Android's getIdentifier returns 0 when no resource has that name.
                    var nowDrawableId = context.resources.getIdentifier("no_${i + 1}", "drawable", context.packageName)
                    findViewById<ImageView>(R.id.user_top_listing_user_rank_image).setImageResource(nowDrawableId)
                    Glide.with(context).load(nowUser.image?.url).into(findViewById<ImageView>(R.id.image))
                    findViewById<TextView>(R.id.name).text = nowUser.name
                    with(nowUser.stats) {
                        // The score is shown as review_score followed directly by the
                        // create_review_current_point string.
                        findViewById<TextView>(R.id.score).text = "${review_score}${context.getString(R.string.create_review_current_point)}"
                        // Counts above 1000 are divided by 1000 and get a "k+" suffix, while a
                        // count of exactly 1000 is shown as it is.
                        findViewById<TextView>(R.id.being_pinned).text = " | ${if(being_pinned > 1000) (being_pinned / 1000).toString() + "k+" else being_pinned } ${context.getString(R.string.pin)}"
                    }
                    findViewById<TextView>(R.id.description).text = nowUser.description
                }
            }
        }
    }

    class UserTopSubcategoryCellViewHolder(view: View) : SimpleViewHolder(view) {
        val layout: CardView = itemView.findViewById(R.id.user_top_subcategory_layout)
        val name: TextView = itemView.findViewById(R.id.user_top_subcategory_name)
        val name_decoration: ImageView = itemView.findViewById(R.id.user_top_subcategory_name_decoration)
        /**
         * The order of this list is the slot index i used in onBindViewHolder, so it also sets
         * which rank image each slot shows.
         */
        val user_top_listing_user_cells: List<ConstraintLayout> = listOf(itemView.findViewById(R.id.user_top_listing_user_cell_1), itemView.findViewById(R.id.user_top_listing_user_cell_2), itemView.findViewById(R.id.user_top_listing_user_cell_3))
    }
}

package com.weltario.weltario.group.cells

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.utility.toddmmyyyyy
import de.hdodenhof.circleimageview.CircleImageView

class GroupListCell(data: DataGroup, val cellCallback: CellCallback, val groupListType: Int) : SimpleCell<DataGroup, GroupListCell.GroupCellViewHolder>(data) {

    class GroupCellViewHolder(view: View): SimpleViewHolder(view) {
        val cellLayout: ConstraintLayout = view.findViewById(R.id.cell_layout)
        val name: TextView = view.findViewById(R.id.name)
        val image: CircleImageView = view.findViewById(R.id.image)
        val actionText: TextView = view.findViewById(R.id.action)
        val actionImage: ImageView = view.findViewById(R.id.action_image)
        val actionLayout: ConstraintLayout = view.findViewById(R.id.action_layout)
        val departure: TextView = view.findViewById(R.id.departure)
        val numberOfParticipant: TextView = view.findViewById(R.id.number_of_participant)
        val bar: View = view.findViewById(R.id.bar)
        val expenditureRating: TextView = view.findViewById(R.id.dollar_sign)
        val expenditure: TextView = view.findViewById(R.id.expenditure)
        val divider: View = view.findViewById(R.id.divider)
        val pillar: View = view.findViewById(R.id.title_pillar)
    }

    interface CellCallback {
        fun onActionButtonClick(group: DataGroup, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): GroupCellViewHolder {
        return GroupCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: GroupCellViewHolder, position: Int, context: Context, payload: Any?) {
        // List type 2 uses the highlighted style with white text and no title pillar
        if (groupListType == GroupListingActivity.MY_GROUP_LIST) {
            holder.actionImage.visibility = View.GONE
            holder.cellLayout.background = ContextCompat.getDrawable(context, R.drawable.group_first_cell_bg)
            holder.pillar.visibility = View.GONE
            holder.expenditure.setTextColor(ContextCompat.getColor(context, R.color.color_text_white))
            holder.expenditureRating.setTextColor(ContextCompat.getColor(context, R.color.color_text_white))
            holder.numberOfParticipant.setTextColor(ContextCompat.getColor(context, R.color.color_text_white))
            holder.actionText.setTextColor(ContextCompat.getColor(context, R.color.color_text_white))
            holder.name.background = ContextCompat.getDrawable(context, R.drawable.group_first_cell_title_bg)
            holder.departure.setTextColor(ContextCompat.getColor(context, R.color.color_text_white))
            when(item.status){
                GroupListingActivity.GROUP_STATUS_OPEN -> holder.actionText.text = context.getString(R.string.group_status_recruiting)
                GroupListingActivity.GROUP_STATUS_FULL -> holder.actionText.text = context.getString(R.string.group_status_ready)
            }
            when(position % 4){
                0 -> holder.actionLayout.background = ContextCompat.getDrawable(context, R.drawable.group_cell_action_button_bg_1)
                1 -> holder.actionLayout.background = ContextCompat.getDrawable(context, R.drawable.group_cell_action_button_bg_2)
                2 -> holder.actionLayout.background = ContextCompat.getDrawable(context, R.drawable.group_cell_action_button_bg_3)
                3 -> holder.actionLayout.background = ContextCompat.getDrawable(context, R.drawable.group_cell_action_button_bg_4)
            }
        }
        else {
            when (position % 4) {
                0 -> holder.pillar.background = ContextCompat.getDrawable(context, R.drawable.group_cell_title_pillar_4)
                1 -> holder.pillar.background = ContextCompat.getDrawable(context, R.drawable.group_cell_title_pillar_1)
                2 -> holder.pillar.background = ContextCompat.getDrawable(context, R.drawable.group_cell_title_pillar_2)
                3 -> holder.pillar.background = ContextCompat.getDrawable(context, R.drawable.group_cell_title_pillar_3)
            }

            holder.actionImage.visibility = View.VISIBLE
            when(item.status){
                GroupListingActivity.GROUP_STATUS_OPEN -> {
                    holder.actionText.text = context.getString(R.string.group_status_request)
                    when(item.my_status){
                        GroupListingActivity.GROUP_MY_STATUS_APPLIED -> {
                            holder.actionText.text = context.getString(R.string.group_status_applied)
                            holder.actionImage.visibility = View.GONE
                        }
                        GroupListingActivity.GROUP_MY_STATUS_JOINED -> {
                            holder.actionText.text = context.getString(R.string.group_status_joined)
                            holder.actionImage.visibility = View.GONE
                        }
                    }
                }
                GroupListingActivity.GROUP_STATUS_FULL -> {
                    if (groupListType == GroupListingActivity.GROUP_JOINED_LIST) {
                        holder.actionText.text = context.getString(R.string.group_status_joined)
                        holder.actionImage.visibility = View.GONE
                    } else {
                        holder.actionText.text = context.getString(R.string.group_status_full)
                        holder.actionImage.visibility = View.GONE
                    }
                }

            }
        }
        holder.name.text = item.group_name
        holder.name.ellipsize = TextUtils.TruncateAt.MARQUEE
        holder.name.marqueeRepeatLimit = -1;
        holder.name.isSingleLine = true
        Glide.with(context).load(item.user.image?.url).into(holder.image)
        holder.departure.text =  " "+context.getString(R.string.group_departure_and_date, item.departure_date.toddmmyyyyy(2))
        var rating: String = ""
        for (i in 1..item.expenditure_rating){
            rating += "$"
        }
        holder.expenditureRating.text = rating
        holder.numberOfParticipant.text = context.getString(R.string.group_number_of_participant_and_total, item.number_of_participant, item.number_of_participant_max)
        holder.actionLayout.setOnClickListener {
            cellCallback.onActionButtonClick(item, position)
        }
        holder.name.isSelected = true
    }

    override fun getLayoutRes(): Int {
        return R.layout.group_list_cell
    }

}

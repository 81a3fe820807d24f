/*
 * Shows one group question with its answers nested below it. For each answer, the same
 * group_q_and_a_cell layout is inflated again and added to the question's answer container, so
 * questions and answers look alike; each answer row swaps in its own label and background. The
 * reply link appears only for group members, and a click hands the bound position and question to
 * the callback. The view holder keeps the question's own views, while answer views are built fresh
 * on every bind.
 */
package com.weltario.weltario.group.cells

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.loadWithGlideDrawable
import de.hdodenhof.circleimageview.CircleImageView

/**
 * isGroupMember only decides whether the reply link shows, and unlike the member cell this
 * callback must be supplied.
 */
class GroupQuestionCell(question: DataGroupQuestion,
                        val isGroupMember: Boolean,
                        val groupQuestionCellCallback: GroupQuestionCellCallback)
    : SimpleCell<DataGroupQuestion, GroupQuestionCell.GroupQuestionCellViewHolder>(question) {

    interface GroupQuestionCellCallback {
        fun onReplyClick(position: Int, dataGroupQuestion: DataGroupQuestion)
    }


    class GroupQuestionCellViewHolder(view: View) : SimpleViewHolder(view) {
        val type = view.findViewById<TextView>(R.id.q_and_a_type)
        val image = view.findViewById<CircleImageView>(R.id.user_image)
        val name = view.findViewById<TextView>(R.id.user_name)
        val question = view.findViewById<TextView>(R.id.group_q_and_a)
        val reply = view.findViewById<TextView>(R.id.group_q_and_a_reply)
        val answerLayout = view.findViewById<LinearLayout>(R.id.group_answer_layout)
    }

    override fun getLayoutRes(): Int {
        return R.layout.group_q_and_a_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): GroupQuestionCellViewHolder {
        return GroupQuestionCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: GroupQuestionCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.type.text = context.getString(R.string.group_q)

        holder.name.text = item.user.name

        holder.image.loadWithGlideDrawable(item.user.image?.url, R.drawable.icon_profile2, R.drawable.icon_profile2)

        holder.question.text = item.question

        // GONE hides the reply link without leaving empty space, so non-members see the question
        // without a gap.
        if (isGroupMember) {
            holder.reply.visibility = View.VISIBLE
            holder.reply.setOnClickListener {
                // The position is captured at bind time, so the callback gets the adapter position
                // as of this bind.
                groupQuestionCellCallback.onReplyClick(position, item)
            }
        } else {
            holder.reply.visibility = View.GONE
        }

        // Clearing is needed because a recycled holder still has the answer views from its last
        // bind, and without it answers would pile up; an empty group_answers leaves the container
        // empty.
        holder.answerLayout.removeAllViews()
        for (answer in item.group_answers) {
            val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT)
            // The 14 dp top margin is converted to pixels for the device density.
            params.setMargins(0,Util.convertDPtoPX(14, context),0,0)

            // attachToRoot is false, so the view comes back unattached and is added below with the
            // params set here.
            val answerView = LayoutInflater.from(context).inflate(R.layout
                    .group_q_and_a_cell, holder.answerLayout, false)

            answerView.layoutParams = params

            answerView.findViewById<TextView>(R.id.q_and_a_type).text = context.getString(R.string.group_a)
            answerView.findViewById<TextView>(R.id.q_and_a_type).background = ContextCompat.getDrawable(context,R.drawable.group_detail_q_and_a_a_bg)

            // Only one fallback drawable is passed here, unlike the two given for the question's
            // author image.
            answerView.findViewById<ImageView>(R.id.user_image).loadWithGlideDrawable(answer.group_member.user.image?.url,
                    R.drawable.icon_profile2)


            answerView.findViewById<TextView>(R.id.user_name).text = answer.group_member.name
            answerView.findViewById<TextView>(R.id.group_q_and_a).text = answer.answer
            // Answer rows hide their own reply link, so replies can only be made to the question
            // itself.
            answerView.findViewById<TextView>(R.id.group_q_and_a_reply).visibility = View.GONE

            holder.answerLayout.addView(answerView)

        }
    }


}

/*
 * Binds one DataComment into a recycler row built from comment_cell. The view holder looks up the
 * row's views once and widens the row to the display width. Each bind fills the avatar, name, time
 * and text and sets the click handlers. For updates, two items count as the same content when they
 * are equal, and the new item itself is passed on as the change payload.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.jaychang.srv.Updatable
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.main.activities.ReportActivity
import com.weltario.weltario.main.data.DataComment

import kotlinx.android.synthetic.main.comment_cell.view.*

class CommentCell(comment: DataComment) :
    SimpleCell<DataComment, CommentCell.ViewHolder>(comment), Updatable<DataComment> {

    override fun getLayoutRes(): Int {
        return R.layout.comment_cell
    }

    // Relies on DataComment's equals, so only what that method compares decides whether the
    // contents match.
    override fun areContentsTheSame(newItem: DataComment): Boolean {
        return newItem == this.item
    }

    override fun getChangePayload(newItem: DataComment): Any {
        return newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val icon = itemView.comment_icon
        val name = itemView.comment_name
        val time = itemView.comment_time
        val content = itemView.comment_content
        val report = itemView.comment_report

        init {
            Log.d("commentCellDebug", "vh height:"+itemView.layoutParams.height+","+itemView.layoutParams.width)
            // Stretch the cell to the full screen width
            val wm = itemView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            wm.defaultDisplay.getMetrics(metrics)
            // Overwrites the inflated width with the pixel width of the whole display, so the row
            // no longer follows its parent's width.
            itemView.layoutParams.width = metrics.widthPixels
        }
    }

    override fun onBindViewHolder(vh: ViewHolder, position: Int, context: Context, payload: Any?) {
        // The payload is ignored, and the whole row is redrawn from the current item on each bind.
        renderComemnt(vh, item, context)
    }

    fun renderComemnt(vh: ViewHolder, item: DataComment, context: Context) {
        // Without an image object, the default profile icon is set, which also replaces any
        // picture left over from a recycled row.
        if (item.user.image != null) {
            Glide.with(context)
                .load(item.user.image?.url)
                .into(vh.icon)
        } else {
            vh.icon.setImageResource(R.drawable.icon_profile)
        }
        // Listeners are set on every bind, so a recycled row opens the profile of the user now
        // shown, not an earlier one.
        vh.name.setOnClickListener { context.startOtherUserActivity(item.user.userid) }
        vh.icon.setOnClickListener { context.startOtherUserActivity(item.user.userid) }
        vh.name.text = item.user.name
        vh.time.text = item.mtime.toString()
        vh.content.text = item.comment
        vh.report.setOnClickListener { ReportActivity.startReportCommentActivity(it.context, item.comment_id) }
    }


}

/*
 * Binds a DataNotification. Each bind writes the formatted ctime and the parsed body, loads the
 * follower's image with default_profile as the fallback, then hides the image and clears the click
 * listener. Only a FOLLOW trigger_2 makes the image visible, and it also makes the row open the
 * follower through startOtherUserActivity when follower is set. Any other trigger, or a null
 * trigger_2, leaves the image hidden and the row without a listener.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.main.data.DataNotification
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.toddmmyyyyy

class NotificationCell(dataNotification: DataNotification) : SimpleCell<DataNotification, NotificationCell.ViewHolder>(dataNotification) {
    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        holder.time.text = item.ctime.toddmmyyyyy()

        holder.image.loadWithGlideDrawable(item.follower?.image?.url,R.drawable.default_profile)
        holder.body.text = item.app.body.parse()

        // These resets come before the trigger check, so a recycled holder never keeps a previous
        // notification's visible image or click listener.
        holder.image.visibility = View.GONE
        holder.itemView.setOnClickListener(null)

        item.trigger_2?.let {
            when(it) {
                DataNotification.TRIGGER.FOLLOW -> {
                    holder.image.visibility = View.VISIBLE
                    item.follower?.let {
                        holder.itemView.setOnClickListener {
                            // Here it is the clicked View, and its context starts the screen for
                            // the follower's userid.
                            it.context.startOtherUserActivity(item.follower!!.userid)
                        }
                    }
                }
                else -> {}
            }
        }
    }

    override fun getLayoutRes() = R.layout.notification_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View) = ViewHolder(cellView)


    class ViewHolder(itemView: View): SimpleViewHolder(itemView) {
        val body: TextView = itemView.findViewById(R.id.notification_cell_body)
        val time: TextView = itemView.findViewById(R.id.notification_cell_time)
        val image: RoundedImageView = itemView.findViewById(R.id.notification_cell_image)
    }
}

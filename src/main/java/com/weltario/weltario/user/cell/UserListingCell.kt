/*
 * Binds one user row with a name, an optional avatar loaded with Glide, and a follow button whose
 * activated state, text colour and label follow item.stats.has_followed. Taps on the follow button
 * go to the listener's onFollowButtonClick. Taps on the avatar or the name go to its onUserClick.
 * Each call passes the bound user. The follow button is hidden on the row whose userid equals the
 * ID returned by SelfUserRepository.getUserID().
 */
package com.weltario.weltario.user.cell

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.FollowerCell
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.repositories.SelfUserRepository
import de.hdodenhof.circleimageview.CircleImageView

class UserListingCell(user: DataUser) : SimpleCell<DataUser, UserListingCell.ViewHolder>(user) {
    /**
     * Assigned by whoever builds the cell. While it is null, taps do nothing, because every click
     * handler calls it with a safe call.
     */
    var listener: FollowerCell.OnFollowCellViewClickListener? = null

    override fun getLayoutRes() = R.layout.user_listing_cell

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View) = ViewHolder(cellView)

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = item.name
        if(item.image != null) {
            holder.image.visibility = View.VISIBLE
            Glide.with(context).load(item.image?.url).into(holder.image)
        } else {
            // Clears any load or image that a recycled holder may still carry from the row it
            // showed before.
            Glide.with(context).clear(holder.image)
        }
        val hasFollowed = item.stats.has_followed
        // The activated state is set together with the text colour and label, so any
        // activated-state styling in the layout matches the text.
        holder.followButton.isActivated = hasFollowed
        if (hasFollowed == true) {
            holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.textWhite))
            holder.followButton.setText(R.string.following)
        } else {
            holder.followButton.setTextColor(ContextCompat.getColor(context, R.color.textBlack))
            holder.followButton.setText(R.string.follow)
        }

        val currentUserId = SelfUserRepository.getUserID()
        // If no current user ID is available, every row shows the button. INVISIBLE hides the
        // button but keeps its space, so the row layout does not shift.
        if (currentUserId == null || item.userid != currentUserId) {
            holder.followButton.visibility = View.VISIBLE
        } else {
            holder.followButton.visibility = View.INVISIBLE
        }
        // Listeners are set again on every bind, so a recycled holder reports the item it is bound
        // to now, not an earlier one.
        holder.followButton.setOnClickListener {
            listener?.onFollowButtonClick(item)
        }

        holder.image.setOnClickListener {
            listener?.onUserClick(item)
        }

        holder.name.setOnClickListener {
            listener?.onUserClick(item)
        }
    }

    class ViewHolder(view: View) : SimpleViewHolder(view) {
        val image: CircleImageView = itemView.findViewById(R.id.image)
        val name: TextView = itemView.findViewById(R.id.name)
        val followButton: Button = itemView.findViewById(R.id.follow_button)
    }
}

/*
 * Shows one user in a follower list: avatar, name, and a follow button whose look depends on
 * whether the user is already followed. The cell passes an Observable<DataUser> and a Lifecycle to
 * ObservableCell, and rederLayout draws a DataUser into the view holder. Taps go to an optional
 * listener set by the list owner.
 */
package com.weltario.weltario.main.cells

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle

import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.utility.loadWithGlideColor

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.Observable

class FollowerCell(user: Observable<DataUser>, lifecycle: Lifecycle) :
    ObservableCell<DataUser, Observable<DataUser>, FollowerCell.ViewHolder>(user, lifecycle) {
    /**
     * Calls on this are null-safe, so taps are ignored until a listener is set.
     */
    var listener: OnFollowCellViewClickListener? = null

    /**
     * Holders are recycled, so each branch sets the background, the text colour and the label, and
     * no styling from an earlier user stays behind. The click handlers are replaced on each call
     * and capture the current t.
     */
    override fun rederLayout(t: DataUser, v: ViewHolder) {
        val followButton = v.followButton
        val context = followButton.context

        // Passes a URL that may be null, along with the default profile drawable.
        v.icon.loadWithGlideColor(t.image?.url, R.drawable.icon_profile_default)

        // Only a value of exactly true selects the grey "following" style; false or null both show
        // "follow".
        if (t.stats.has_followed == true) {
            followButton.setBackgroundResource(R.drawable.follower_cell_grey)
            v.text.setTextColor(context.resources.getColor(R.color.WarmGrey))
            v.text.setText(R.string.following)
        } else {
            followButton.setBackgroundResource(R.drawable.follower_cell_black)
            v.text.setTextColor(context.resources.getColor(R.color.textBlack))
            v.text.setText(R.string.follow)
        }

        v.name.setText(t.name)

        v.name.setOnClickListener {
            listener?.onUserClick(t)
        }
        v.icon.setOnClickListener {
            listener?.onUserClick(t)
        }
        v.followButton.setOnClickListener {
            listener?.onFollowButtonClick(t)
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: View): ViewHolder {

        return ViewHolder(p1)
    }

    override fun getLayoutRes(): Int {
        return R.layout.follower_cell
    }

    /**
     * Looks up the four views once for each inflated row.
     */
    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val icon: CircleImageView = itemView.findViewById(R.id.followerCellIcon)
        val name: TextView = itemView.findViewById(R.id.followerCellName)
        val text: AppCompatTextView = itemView.findViewById(R.id.textView186)
        val followButton: ConstraintLayout = itemView.findViewById(R.id.follow_cell_button)
    }

    /**
     * A tap on the name or on the icon goes to onUserClick, and a tap on the button goes to
     * onFollowButtonClick, each with the bound user.
     */
    interface OnFollowCellViewClickListener {
        fun onFollowButtonClick(item: DataUser)
        fun onUserClick(item: DataUser)
    }
}

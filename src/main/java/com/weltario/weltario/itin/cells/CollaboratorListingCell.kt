/*
 * Shows one user in a collaborator list with an avatar, a name and a button that grants or revokes
 * collaborator rights. Each bind loads or clears the avatar, sets the button's activated state and
 * label from is_collaborator, and sends taps to the listener passed in. The avatar and the name
 * both report a user click, and the button reports a privilege click. The cell never changes the
 * user itself, so the list must rebind for a new state to show.
 */
package com.weltario.weltario.itin.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataUser

import de.hdodenhof.circleimageview.CircleImageView

class CollaboratorListingCell (user: DataUser, val listener: OnCollaboratorCellViewClickListener) : SimpleCell<DataUser, CollaboratorListingCell.ViewHolder>(user) {

    class ViewHolder(view: View) : SimpleViewHolder(view) {
        val image: CircleImageView = view.findViewById(R.id.image)
        val name: TextView = view.findViewById(R.id.name)
        val privilegeButton: Button = view.findViewById(R.id.privilege_button)
    }

    interface OnCollaboratorCellViewClickListener {
        fun onUserClick(dataUser: DataUser)
        fun onPrivilegeButtonClick(dataUser: DataUser)
    }

    override fun getLayoutRes(): Int {
        return R.layout.collaborator_listing_cell
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int, context: Context, payload: Any?) {
        //Sets name
        viewHolder.name.text = item.name

        //Sets image
        if (item.image != null) {
            viewHolder.image.visibility = View.VISIBLE
            Glide.with(context)
                .load(item.image?.url)
                .into(viewHolder.image)
        } else {
            // Clearing cancels any Glide load still running for a user the recycled holder showed
            // before, so an old avatar cannot land on a row that has no image.
            Glide.with(context).clear(viewHolder.image)
            viewHolder.image.visibility = View.GONE
        }

        //Set menu button appearance (shared/cancel)
        item.is_collaborator.let {
            // is_collaborator must not be null here, or the !! throws. Activated state and label
            // always change together: true shows the cancel text and false the share text.
            viewHolder.privilegeButton.isActivated = it!!
            if (it) {
                viewHolder.privilegeButton.setText(R.string.itin_cancel_privilege)
            } else {
                viewHolder.privilegeButton.setText(R.string.itin_share_privilege)
            }
        }

        // Listeners are set again on every bind so that each click reports the item currently
        // bound, not one the holder showed earlier.
        viewHolder.privilegeButton.setOnClickListener {
            listener.onPrivilegeButtonClick(item)
        }

        viewHolder.image.setOnClickListener {
            listener.onUserClick(item)
        }

        viewHolder.name.setOnClickListener {
            listener.onUserClick(item)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, view: View): ViewHolder {
        return ViewHolder(view)
    }

}

/*
 * Renders one media file from DataFile as a preview tile in a SimpleRecyclerView list and loads
 * its url with Glide. Only the tile at position 0 shows the cover label. The delete button reports
 * the tile's position and data to the callback the owner supplied.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataFile

class AddPostMediaEditPreviewCell(val dateImage: DataFile, val addPostMediaPreviewCellCallBack: AddPostMediaEditPreviewCellCallBack) :

    SimpleCell<DataFile, AddPostMediaEditPreviewCell.ViewHolder>(dateImage) {

    override fun getLayoutRes(): Int {
        return R.layout.add_post_media_edit_preview_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        // The else branch must hide the label explicitly, because a recycled view may previously
        // have been bound at position 0.
        if (position == 0) {
            holder.cover.visibility = View.VISIBLE
        }else{
            holder.cover.visibility = View.GONE
        }
        holder.delete.setOnClickListener {
            // Passes the position captured at this bind together with the cell's item, so the
            // owner can find and remove the entry.
            addPostMediaPreviewCellCallBack.onDeleteClick(position, getItem())
        }
        Glide.with(context).load(dateImage.url).into(holder.mediaPreview)
    }
    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val mediaPreview : ImageView = itemView.findViewById(R.id.media_preview)
        val cover : TextView = itemView.findViewById(R.id.cover)
        val delete : ImageView = itemView.findViewById(R.id.delete)
    }
}

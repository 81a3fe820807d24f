/*
 * Renders one media item picked on the device as a preview tile. It builds a MediaStore content
 * URI from the item's id and type and loads it with Glide. As in the edit variant, position 0
 * shows the cover label, and the delete button forwards the position and item to the supplied
 * callback.
 */
package com.weltario.weltario.main.cells

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.video.FilePickingActivity

class AddPostMediaPreviewCell(val mediaInfo: FilePickingActivity.MediaInfo, val addPostMediaPreviewCellCallBack: AddPostMediaPreviewCellCallBack) :

    SimpleCell<FilePickingActivity.MediaInfo, AddPostMediaPreviewCell.ViewHolder>(mediaInfo) {

    override fun getLayoutRes(): Int {
        return R.layout.add_post_media_preview_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        // Visibility is set in both branches because recycled views may arrive still showing the
        // label from position 0.
        if (position == 0) {
            holder.cover.visibility = View.VISIBLE
        }else{
            holder.cover.visibility = View.GONE
        }
        holder.delete.setOnClickListener {
            addPostMediaPreviewCellCallBack.onDeleteClick(position, getItem())
        }
        // Any type other than IMAGE is treated as video; e.g. image id 42 becomes the external
        // images content URI with /42 appended, which Glide can load directly.
        val id = ContentUris.withAppendedId(
            if (mediaInfo.mediaType == FilePickingActivity.MediaInfo.TYPE.IMAGE)
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaInfo.id)
        Glide.with(context).load(id).into(holder.mediaPreview)
    }
    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val mediaPreview : ImageView = itemView.findViewById(R.id.media_preview)
        val cover : TextView = itemView.findViewById(R.id.cover)
        val delete : ImageView = itemView.findViewById(R.id.delete)
    }
}

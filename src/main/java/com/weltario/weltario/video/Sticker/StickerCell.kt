/*
 * Shows one sticker in a grid cell: Glide loads the icon URL, the sticker is attached to the item
 * view as its tag, and the progress view is copied from this cell's progess field, which has to be
 * changed and then rebound to show download progress.
 */
package com.weltario.weltario.video.Sticker

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.video.DataClasses.StickerList
import com.weltario.weltario.video.Paste.DownloadProgressView

class StickerCell(p: StickerList.Sticker) : SimpleCell<StickerList.Sticker, StickerCell.ViewHolder>(p) {
    /**
     * Download percentage, starting at 0, shown on the next bind.
     */
    var progess = 0
    private var width = -1
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        Glide.with(context).load(item.icon?.url).into(holder.image)
        // Code that holds only the view can read back the sticker it shows.
        holder.itemView.setTag(item)
        holder.progress.progress = progess
    }

    override fun getLayoutRes(): Int {
        return R.layout.paste_cell
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val image = itemView.findViewById<RoundedImageView>(R.id.paste_cell_image)
        val progress = itemView.findViewById<DownloadProgressView>(R.id.download_progress)

    }
}

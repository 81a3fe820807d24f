/*
 * Binds one image or video item to a picker grid cell: Glide loads the thumbnail from a MediaStore
 * content URI built from the item id, a duration label appears only for positive durations, and a
 * selection badge reads its state from the shared PickerCellInfoProvider on every bind, so cells
 * must be rebound to show selection changes.
 */
package com.weltario.weltario.video.Picker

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
import com.weltario.weltario.video.PickerCellInfoProvider

class MediaPickerCell(mediaInfo: FilePickingActivity.MediaInfo, val pickerCellInfoProvider: PickerCellInfoProvider) : SimpleCell<FilePickingActivity.MediaInfo, MediaPickerCell.ViewHolder>(mediaInfo) {

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        // Images and videos sit under separate MediaStore URIs, so the type picks the base before
        // the row id is appended; any type other than IMAGE is treated as video.
        val uri = ContentUris.withAppendedId(if (item.mediaType === FilePickingActivity.MediaInfo.TYPE.IMAGE)
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        else
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, item.id)
        Glide.with(context)
                .load(uri)
                .into(holder.thumbnails)
        if (item.duration > 0) {
            holder.durationText.visibility = View.VISIBLE
            holder.durationText.text = getDurationText(item.duration)
        } else {
            holder.durationText.visibility = View.GONE
        }

        // The badge is visible only in multiple-selection mode, but its text and selected state
        // below are still set in every mode.
        if (pickerCellInfoProvider.isMultipleSeleted()) {
            holder.selectedText.visibility = View.VISIBLE
        } else {
            holder.selectedText.visibility = View.GONE
        }

        // Indices above zero count as selected, so 0 or a negative value means unselected and the
        // badge text becomes a single space.
        if (pickerCellInfoProvider.selectedIndex(item.id) > 0) {
            holder.selectedText.text = pickerCellInfoProvider.selectedIndex(item.id).toString()
            holder.selectedText.setSelected(true)
        } else {
            holder.selectedText.setSelected(false)
            holder.selectedText.text = " "
        }
    }

    private fun getDurationText(ms: Long): String {
        // Milliseconds are truncated to whole seconds and never rolled into hours: 125400 ms gives
        // "02:05", and 3725000 ms gives "62:05".
        val totalSec = ms / 1000
        return String.format("%02d:%02d", totalSec / 60, totalSec % 60)
    }

    override fun getLayoutRes(): Int {
        return R.layout.file_picker_cell
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val thumbnails = itemView.findViewById<ImageView>(R.id.picker_cell_thumbnail)
        val durationText = itemView.findViewById<TextView>(R.id.picker_cell_duration)
        val selectedText = itemView.findViewById<TextView>(R.id.picker_cell_selected_index)
    }



}

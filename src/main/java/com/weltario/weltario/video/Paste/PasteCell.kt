/*
 * Binds one paster entry to a list row. It loads the icon URL with Glide, stores the item in the
 * row's tag and pushes the cell's progess value into the row's DownloadProgressView. It also shows
 * or hides a filter overlay and tick mark according to selected. The ViewHolder looks up those
 * four views once for each created row. This class reads progess and selected only while binding,
 * so a change to either shows only after the cell is bound again.
 */
package com.weltario.weltario.video.Paste

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.video.DataClasses.PastersList

class PasteCell(p: PastersList.Paster) : SimpleCell<PastersList.Paster, PasteCell.ViewHolder>(p) {

    var progess:Int = 0
    var selected:Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {

        return ViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.paste_cell
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        Glide.with(context).load(getItem().icon.url).into(holder.image)
        holder.itemView.tag = item
        holder.progress.progress = progess
        if (selected){
            holder.filter.visibility = View.VISIBLE
            holder.tick.visibility = View.VISIBLE
        }else{
            // GONE takes both views out of the layout instead of just hiding them, so an
            // unselected row lays out as if they were absent.
            holder.filter.visibility = View.GONE
            holder.tick.visibility = View.GONE
        }
    }

    class ViewHolder(itemView: View) : SimpleViewHolder(itemView) {
        val image:RoundedImageView = itemView.findViewById(R.id.paste_cell_image)
        val progress:DownloadProgressView = itemView.findViewById(R.id.download_progress)
        val filter:RoundedImageView = itemView.findViewById(R.id.imageView177)
        val tick:ImageView = itemView.findViewById(R.id.imageView176)
    }
}

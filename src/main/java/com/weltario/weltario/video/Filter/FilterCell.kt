/*
 * Shows one filter in a list. The bind step takes a name from the filter's path, loads its
 * icon.png with Glide, and shows the overlay and tick views only when the cell's selected flag is
 * set.
 */
package com.weltario.weltario.video.Filter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.filter_cell.view.*

import java.io.File

class FilterCell(filter :EffectFilterWrap) : SimpleCell<EffectFilterWrap, FilterCell.ViewHolder>(filter){

    /**
     * This flag is read only in onBindViewHolder, so a change appears only after the cell is bound
     * again.
     */
    var selected = false

    class ViewHolder(view: View) : SimpleViewHolder(view) {
        val pic: CircleImageView = view.imageView167
        val name : TextView = view.textView219
        val filter :CircleImageView = view.imageView177
        val tick : ImageView = view.imageView176
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        // Filter name is the last segment of the filter's directory path
        val name = this.item.path.substringAfterLast(File.separator,"-")
        holder.name.text = name
        Glide.with(context).load(File(this.item.getIconPath())).into(holder.pic)
        if(selected){
            holder.filter.visibility = View.VISIBLE
            holder.tick.visibility = View.VISIBLE
        }else{
            // Both branches set visibility because a reused holder may still show a previous
            // selection.
            holder.filter.visibility = View.GONE
            holder.tick.visibility = View.GONE
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.filter_cell
    }
}

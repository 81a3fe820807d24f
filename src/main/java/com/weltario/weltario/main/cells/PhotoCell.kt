/*
 * Shows one image file as a list cell, loading it with Glide into a rounded image view and
 * optionally showing a delete button. When the button is tapped, the file and the cell's current
 * adapter position go to the removal callback, which is left to update the list itself.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import java.io.File

class PhotoCell(val image:File, val isDelectable:Boolean, val onRemovalCallback:onPhotoCellRemoveCallback? = null) :SimpleCell<File, PhotoCell.ViewHolder>(image) {
    override fun getLayoutRes(): Int {
        return R.layout.photo_cell
    }

    interface onPhotoCellRemoveCallback{
        fun onRemove(file: File, position: Int)
    }

    class ViewHolder(itemView: View) :SimpleViewHolder(itemView) {
        val image: RoundedImageView = itemView.findViewById(R.id.photo_cell_image_view)
        val delete:ImageView = itemView.findViewById(R.id.photo_cell_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        // isDelectable picks VISIBLE or GONE for the delete button on every bind, so a recycled
        // holder never keeps the previous cell's setting.
        if(isDelectable){
            holder.delete.visibility = View.VISIBLE
        }else{
            holder.delete.visibility = View.GONE
        }

        Glide.with(context).load(image).into(holder.image)

        // The position is read when the button is tapped, not when the cell is bound, so it
        // follows later moves of the cell. With no callback, a tap does nothing.
        holder.delete.setOnClickListener {
            onRemovalCallback?.onRemove(image,holder.adapterPosition)
        }
    }
}

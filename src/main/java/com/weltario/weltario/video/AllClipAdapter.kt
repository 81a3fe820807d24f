package com.weltario.weltario.video

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R

//所有的 clip 适配器
class AllClipAdapter(
    val clipList: List<CropActivity.AliyunClipHolder>,
    val onClipClickedListener: OnClipClickedListener
) :
    RecyclerView.Adapter<AllClipAdapter.ViewHolder>() {

    //点击观察者模式
    interface OnClipClickedListener {
        fun onclipClick(clip: CropActivity.AliyunClipHolder, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<RoundedImageView>(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.video_clip_layout, null)
        return ViewHolder(layout)
    }

    /**
     * Each entry in clipList becomes exactly one row.
     */
    override fun getItemCount(): Int {
        return clipList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Glide loads the clip's source into the rounded image, with the request scoped to the
        // item view's context.
        Glide.with(holder.itemView.context).load(clipList.get(position).aliyunClip.source).into(
            holder.image
        )
        // The listener receives both the clip and the position, each read from clipList when the
        // row is bound.
        holder.itemView.setOnClickListener { onClipClickedListener.onclipClick(clipList.get(position), position) }
    }
}

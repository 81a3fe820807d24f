/*
 * Binds one online music track to a list row for the SimpleRecyclerView cell adapter, showing its
 * icon, name, duration and author. A details button opens a content dialog, and a choose button
 * hands the track to the OnMusicSelectListener given at construction. At each bind, the isplaying
 * flag decides whether the choose button or the speaker icon is shown, so a change to it appears
 * only after the row is bound again.
 */
package com.weltario.weltario.video.Music

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.ContentFragment
import com.weltario.weltario.video.DataClasses.Music

class OnlineMusicListCell(music: Music, isplaying: Boolean, val onMusicSelecetedListener: OnMusicSelectListener): SimpleCell<Music, OnlineMusicListCell.ViewHolder>(music) {

    class ViewHolder(itemView: View): SimpleViewHolder(itemView) {
        val onlineIcon = itemView.findViewById<RoundedImageView>(R.id.onlinemusic_list_cell_icon)
        val onlineName = itemView.findViewById<TextView>(R.id.onlinemusic_list_cell_name)
        val onlineSelect = itemView.findViewById<TextView>(R.id.onlinemusic_list_cell_choose)
        val onlineSpeaker = itemView.findViewById<ImageView>(R.id.onlinemusic_list_cell_speaker)
        val onlineDuration = itemView.findViewById<TextView>(R.id.onlinemusic_list_cell_duration)
        val onlineCreator = itemView.findViewById<TextView>(R.id.onlinemusic_list_cell_creator)
        val onlineMoreDetails = itemView.findViewById<TextView>(R.id.onlinemusic_list_cell_more)
        val onlineBackground = itemView.findViewById<ConstraintLayout>(R.id.onlinemusic_list_cell_layout)
    }

    var isplaying = isplaying

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
        // Every bind resets the icon background to the empty music drawable, so a recycled row
        // never keeps the background it had for an earlier track.
        holder.onlineIcon.background = context.getDrawable(R.drawable.video_music_empty)
        holder.onlineName.text = item.name.parse()
        // The duration is shown as a bare number followed by "s"; a duration of 15 gives " - 15s".
        holder.onlineDuration.text = " - " + item.duration + "s"
        holder.onlineCreator.text = item.author
        holder.onlineMoreDetails.setOnClickListener {
            // The row's context must be a LanguageSupportActivity, because the cast used to reach
            // its fragment manager throws otherwise; details that are null are shown as "-".
            ContentFragment.newInstance(context.getString(R.string.detail), item.details ?: "-").show(
                (context as LanguageSupportActivity).supportFragmentManager)
        }
        holder.onlineSelect.setOnClickListener {
            onMusicSelecetedListener.onOnlineMusicConfirmed(item)
        }
        if(isplaying) {
            holder.onlineSelect.visibility = View.VISIBLE
            holder.onlineSpeaker.visibility = View.GONE
        }
        else {
            holder.onlineSelect.visibility = View.GONE
            holder.onlineSpeaker.visibility = View.VISIBLE
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.onlinemusic_list_cell
    }

}

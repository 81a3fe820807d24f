/*
 * Shows one local audio entry as a list row. The cell binds a MusicInfo into the row layout, and
 * its nested ViewHolder finds each row view once, when the holder is made. The isplaying flag
 * picks which of two controls the row shows, and a tap on the select view hands the item to the
 * OnMusicSelectListener as confirmed.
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

class LocalMusicListCell(music: MusicInfo,var isplaying:Boolean,val onMusicSelecetedListener: OnMusicSelectListener): SimpleCell<MusicInfo, LocalMusicListCell.ViewHolder>(music){
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView)
    }

    override fun getLayoutRes(): Int {
        return R.layout.localmusic_list_cell
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
            holder.localIcon.background = context.getDrawable(R.drawable.video_music_empty)
            holder.localName.text = item.display_name
            // Integer division by 1000 drops the remainder, so a duration of 215900 displays as "
            // - 215s".
            holder.localDuration.text = " - "+(item.duration/1000)+"s"
            holder.localCreator.text = item.artist
            holder.localSelect.setOnClickListener{
                onMusicSelecetedListener.onLocalMusicConfirmed(item)
            }
            // Exactly one of the select view and the speaker icon is visible. A playing row shows
            // select, and any other row shows the speaker.
            if(isplaying){
                holder.localSelect.visibility = View.VISIBLE
                holder.localSpeaker.visibility = View.GONE
            }else{
                holder.localSelect.visibility = View.GONE
                holder.localSpeaker.visibility = View.VISIBLE
            }
    }


    /**
     * Resolves every row view by id once, when the holder is created, so each bind only sets
     * properties.
     */
    class ViewHolder(itemView: View): SimpleViewHolder(itemView){
        val localIcon: RoundedImageView = itemView.findViewById(R.id.localmusic_list_cell_icon)
        val localName: TextView = itemView.findViewById(R.id.localmusic_list_cell_name)
        val localSelect: TextView = itemView.findViewById(R.id.localmusic_list_cell_choose)
        val localSpeaker : ImageView = itemView.findViewById(R.id.localmusic_list_cell_speaker)
        val localDuration: TextView = itemView.findViewById(R.id.localmusic_list_cell_duration)
        val localCreator : TextView = itemView.findViewById(R.id.localmusic_list_cell_creator)
        val localBackground: ConstraintLayout = itemView.findViewById(R.id.localmusic_list_cell_layout)
    }

}

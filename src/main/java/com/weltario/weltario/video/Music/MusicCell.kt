/*
 * Shows one track as a selectable row whose wave view spans recordTime of the track's duration. It
 * turns the holder's scroll position into a start time for the OnMusicSelecetedListener. The cell
 * registers itself as the holder's scroll listener on each bind.
 */
package com.weltario.weltario.video.Music

import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R

class MusicCell(info: MusicInfo, val recordTime:Long) :SimpleCell<MusicInfo,ViewHolder>(info), ViewHolder.MusicTimeScrolledListener {
    var onMusicSelecetedListener:OnMusicSelecetedListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ViewHolder {
        return ViewHolder(cellView,recordTime)
    }

    override fun getLayoutRes(): Int {
        return R.layout.music_cell
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, context: Context, payload: Any?) {
            holder.name.text = item.title
            holder.waveView.setDisplayTime(recordTime)
            holder.waveView.setTotalTime(item.duration)
            holder.waveView.layout()
            holder.setDurationText(0, recordTime)
            holder.bottomLayout.visibility = View.GONE
            holder.setSeleted(false)
            holder.onMusicTimeSelecetedListener = this
    }

    //ScrollCallback
    override fun onMusicViewScrolled(percentage: Float) {
        // The scroll percentage scales the track duration, so 0.25 on a duration of 200000 gives a
        // start of 50000.
        onMusicSelecetedListener?.onMusicSelected(item,(percentage*item.duration).toInt(),recordTime)
    }

}

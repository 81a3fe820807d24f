/*
 * Row holder for a music cell whose waveform sits in a horizontal scroll view; scrolling picks
 * where a clip of recordDuration starts within the track. Each scroll step rewrites the start and
 * end labels from the scroll offset. When scrolling stops, the last offset is reported to the
 * listener as a fraction of the waveform width. Tapping the row toggles its expanded part and its
 * selection mark.
 */
package com.weltario.weltario.video.Music

import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R

class ViewHolder(itemView: View, val recordDuration: Long): SimpleViewHolder(itemView), MusicHorizontalScrollView.ScrollViewListener {

    val name = itemView.findViewById<TextView>(R.id.textView217)
    val scroll = itemView.findViewById<MusicHorizontalScrollView>(R.id.music_cell_scroll)
    val waveView = itemView.findViewById<MusicWaveView>(R.id.music_cell_music_view)
    val start = itemView.findViewById<TextView>(R.id.start_text)
    val end = itemView.findViewById<TextView>(R.id.end_text)
    val bottomLayout = itemView.findViewById<ConstraintLayout>(R.id.music_cell_expeneded)
    val selecedView = itemView.findViewById<ImageView>(R.id.imageView33)

    private var selected = false

    /**
     * Last scroll offset in pixels, kept so that onScrollStop can report it even though it
     * receives no position.
     */
    private var lastx = 0

    var onMusicTimeSelecetedListener: MusicTimeScrolledListener? = null

    override fun onScrollChanged(scrollView: HorizontalScrollView?, x: Int, y: Int, oldx: Int, oldy: Int) {
        // The scrolled fraction is of the whole track, so the start is that share of its length.
        setDurationText(x, waveView.totalTime.toLong())
        lastx = x
    }

    override fun onScrollStop() {
        onMusicTimeSelecetedListener?.onMusicViewScrolled(lastx / waveView.musicLayoutWidth.toFloat())
    }

    fun setSeleted(selected: Boolean) {
        if(selected) {
            bottomLayout.visibility = View.VISIBLE
            selecedView.visibility = View.VISIBLE
        }
        else {
            bottomLayout.visibility = View.GONE
            selecedView.visibility = View.INVISIBLE
        }
    }

    fun setDurationText(x: Int, duration: Long) {
        // Values are treated as milliseconds: a track of 120000, a width of 1000 and an x of 250
        // give a start of 30000, and with a recordDuration of 15000 the labels read 00:30 and
        // 00:45.
        val start: Int = (duration * (x / waveView.musicLayoutWidth.toFloat())).toInt()
        val end = start + recordDuration.toInt()

        val startMinute: Int = (start / 1000) / 60
        val startSecond: Int = (start / 1000) % 60

        val endMinute = (end / 1000) / 60
        val endSecond = (end / 1000) % 60

        this.start.text = String.format("%1\$02d:%2\$02d", startMinute, startSecond)

        this.end.text = String.format("%1\$02d:%2\$02d", endMinute, endSecond)

    }

    init {
        // This runs after the property initialisers above, so scroll has already been looked up
        // when the holder registers itself as its listener.
        scroll.setScrollViewListener(this)
        itemView.setOnClickListener {
            selected = !selected
            setSeleted(selected)
        }

    }

    interface MusicTimeScrolledListener {
        fun onMusicViewScrolled(percentage: Float)
    }

}

/*
 * Shows a dialog with two seek bars, one for the volume and one for the music volume, and reports
 * each progress change to an OnRatioSelectListener. newInstance stores the starting values in the
 * arguments and sets the listener. onCreate reads the values back, and onCreateView applies them
 * to the bars before attaching the fragment as their change listener. The music bar is disabled
 * when mixing is off.
 */
package com.weltario.weltario.video.Music

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import com.weltario.weltario.R
import com.weltario.weltario.video.TransparentDiaglogFragment

class RatioSelectFragment: TransparentDiaglogFragment(), SeekBar.OnSeekBarChangeListener {

    private var volume = 50
    private var musicVolume = 50
    private var mixingEnable = false

    private lateinit var volumeSeek: SeekBar
    private lateinit var musicSeekBar: SeekBar

    /**
     * Assigned only in newInstance and not kept in the arguments. Until it is set, seek bar moves
     * are not reported.
     */
    lateinit var listener: OnRatioSelectListener

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!::listener.isInitialized) return
        // Both user drags and programmatic changes are reported, because fromUser is ignored; a
        // bar that is neither of the two matches no branch and is ignored.
        when(seekBar) {
            volumeSeek -> {
                listener.onVolumeSelect(progress)
            }
            musicSeekBar -> {
                listener.onMusicVolumeSelect(progress)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) { }

    override fun onStopTrackingTouch(seekBar: SeekBar?) { }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertions require the fragment to be built by newInstance or to carry the
        // same arguments. The defaults of 50 are replaced here, by 0 if a key is missing.
        volume = arguments!!.getInt(VOLUME_TAG)
        mixingEnable = arguments!!.getBoolean(MIXING_ENABLE)
        musicVolume = arguments!!.getInt(MIXING_RATIO)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.ratio_select_fragment, container, false)
        volumeSeek = view.findViewById(R.id.seekBar7)
        musicSeekBar = view.findViewById(R.id.seekBar)
        volumeSeek.progress = volume
        musicSeekBar.progress = musicVolume
        musicSeekBar.isEnabled = mixingEnable
        if(!musicSeekBar.isEnabled) {
            // A disabled music bar gets a black thumb tint; an enabled one keeps the tint from the
            // layout.
            musicSeekBar.thumbTintList = ColorStateList.valueOf(Color.BLACK)
        }
        // The listeners are attached only after both progress values are set, so the starting
        // values are not reported back as changes.
        musicSeekBar.setOnSeekBarChangeListener(this)
        volumeSeek.setOnSeekBarChangeListener(this)
        return view
    }

    companion object {

        const val VOLUME_TAG = "volume"
        const val MIXING_ENABLE = "mixing"
        const val MIXING_RATIO = "musicVolume"

        fun newInstance(volume: Int, musicEnable: Boolean, musicVolume: Int, onRatioSelectListener: OnRatioSelectListener): RatioSelectFragment {
            val fragment = RatioSelectFragment()
            val bundle = Bundle()
            bundle.putInt(VOLUME_TAG, volume)
            bundle.putBoolean(MIXING_ENABLE, musicEnable)
            bundle.putInt(MIXING_RATIO, musicVolume)
            fragment.listener = onRatioSelectListener
            fragment.arguments = bundle
            return fragment
        }
    }

    interface OnRatioSelectListener {
        fun onMusicVolumeSelect(mixing: Int)
        fun onVolumeSelect(volume: Int)
    }

}

package com.weltario.weltario.video

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.weltario.weltario.R

//颜色选择器
class ColorPickerFragment : BottomSheetDialogFragment(), SeekBar.OnSeekBarChangeListener {
    interface OnColorChangeListener {
        fun onColorChange(r: Int, g: Int, b: Int)
    }

    private var r = 0
    private var g = 0
    private var b = 0

    private lateinit var rSeekBar: SeekBar
    private lateinit var gSeekBar: SeekBar
    private lateinit var bSeekBar: SeekBar

    private lateinit var colorView: View
    var listener: OnColorChangeListener? = null

    //r, g, b
    companion object {
        /**
         * A null color becomes 0, which splits into r = g = b = 0. Any alpha is dropped later by
         * Color.rgb.
         */
        fun newInstance(color:Int?): ColorPickerFragment {
            val colorPicker = ColorPickerFragment()

            val bundle = Bundle()
            bundle.putInt("color", color ?: 0)
            colorPicker.arguments = bundle

            return colorPicker
        }
    }

    /**
     * fromUser is ignored, so progress set in code also updates the channels and notifies the
     * listener.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBar == rSeekBar) {
            r = progress
        } else if (seekBar == gSeekBar) {
            g = progress
        } else if (seekBar == bSeekBar) {
            b = progress
        }
        showColor()
        listener?.onColorChange(r, g, b)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must come from newInstance, since !! throws when they are absent.
        val color = arguments!!.getInt("color", 0)
        r = Color.red(color)
        g = Color.green(color)
        b = Color.blue(color)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.color_picker_fragment, container, false)

        rSeekBar = view.findViewById(R.id.seekBar2)
        rSeekBar.setOnSeekBarChangeListener(this)
        gSeekBar = view.findViewById(R.id.seekBar4)
        gSeekBar.setOnSeekBarChangeListener(this)
        bSeekBar = view.findViewById(R.id.seekBar3)
        bSeekBar.setOnSeekBarChangeListener(this)

        // Setting progress here can call onProgressChanged before colorView is assigned. That is
        // why showColor checks isInitialized.
        rSeekBar.progress = r
        gSeekBar.progress = g
        bSeekBar.progress = b

        colorView = view.findViewById(R.id.view3)
        showColor()
        return view
    }

    private fun showColor() {
        // This guard skips the early calls made while onCreateView is still assigning views.
        if (this::colorView.isInitialized) {
            colorView.setBackgroundColor(Color.rgb(r, g, b))
        }
    }
}

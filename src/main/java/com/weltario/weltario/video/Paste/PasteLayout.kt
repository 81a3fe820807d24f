/*
 * An overlay for adding text stickers in a video editor. The add button opens a text input panel.
 * The finish button either adds the typed text as a subtitle through AliyunPasterManager or, when
 * the panel is hidden, ends editing on every sticker and notifies the listener. Each new TextPaste
 * is inserted at child index 0, so it is drawn beneath the buttons and panel. Pinch and rotate
 * gestures act on the most recently added sticker. setEditor and overlayPostitionOffsetProvider
 * must be called before any text is added, because both are lateinit.
 */
package com.weltario.weltario.video.Paste

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.aliyun.qupai.editor.AliyunPasterManager
import com.weltario.weltario.R

@SuppressLint("ClickableViewAccessibility")
class PasteLayout(context: Context, attributeSet: AttributeSet): ConstraintLayout(context, attributeSet),View.OnClickListener,ScaleGestureDetector.OnScaleGestureListener,RotationGestureDetector.OnRotationGestureListener {
    private val LOG_TAG = "PasteLayout"

    private val scaleGestureDetector = ScaleGestureDetector(context, this)
    private val rotationGestureDetector = RotationGestureDetector(this)
    private val pasteList = mutableListOf<TextPaste>()
    private val finishButton: ConstraintLayout
    private val newButton: ConstraintLayout
    private var newTextLayout: ConstraintLayout
    var onPasteEndListener : OnPasteEndListener? = null

    private lateinit var pasterManager: AliyunPasterManager

    lateinit var overlayPostitionOffsetProvider: OverlayPostitionOffsetProvider
    init {

        LayoutInflater.from(context).inflate(R.layout.paste_layout,this,true)
        finishButton = findViewById(R.id.button6)
        finishButton.setOnClickListener(this)
        newButton = findViewById(R.id.add_new_paste)
        newButton.setOnClickListener(this)
        newTextLayout = findViewById(R.id.new_text_layout)
    }

    override fun OnRotation(rotationDetector: RotationGestureDetector?) {
        Log.d(LOG_TAG, "OnRotation ${rotationDetector?.angle} ")
        val paste = findClosestTextPaste()
        // This sets an absolute rotation from the detector angle and does not add to the current
        // rotation, so an angle of 30 gives a rotation of 330.
        paste?.rotation = 360f - rotationDetector!!.angle
    }

    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        Log.d(LOG_TAG, "onScaleBegin ")
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector?) {
        Log.d(LOG_TAG, "onScaleEnd ")
    }

    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        val paste = findClosestTextPaste()
        paste?.apply {
            // Scale is multiplied on each callback because scaleFactor is relative to the previous
            // event, so two callbacks of 1.1 give about 1.21.
            scaleX *= detector!!.scaleFactor
            scaleY *= detector!!.scaleFactor
        }
        Log.d(LOG_TAG, "onscale ${detector!!.scaleFactor}")
        return true
    }

    override fun onClick(v: View?) {
        if (v == finishButton) {
            if (newTextLayout.visibility == View.VISIBLE) {
                val text = findViewById<EditText>(R.id.editText12)
                // Empty input adds no sticker, but the panel still closes and its text is cleared.
                if (text.text.length > 0) {
                    addTextLabel(findViewById<EditText>(R.id.editText12).text.toString())
                }
                hideNewTextLayout()
            } else {
                endEdit()
            }

        } else if (v == newButton) {
            showNewTextLayout()
        }
    }

    fun setEditor(pasterManager: AliyunPasterManager) {
        this.pasterManager = pasterManager
    }

    fun endEdit() {
        for (pastes in pasteList) {
            pastes.endEdit()
        }
        onPasteEndListener?.onPasteEditFinish()
    }

    fun startEdit() {
        for (pastes in pasteList) {
            pastes.startEdit()
        }
        // When there are no stickers yet, the input panel opens at once, so editing starts with
        // typing.
        if (pasteList.isEmpty()) {
            showNewTextLayout()
        }
    }

    private fun showNewTextLayout() {
        newTextLayout.visibility = View.VISIBLE
        newButton.visibility = View.GONE
    }
    private fun hideNewTextLayout() {
        newTextLayout.visibility = View.GONE
        finishButton.visibility = View.VISIBLE
        newButton.visibility = View.VISIBLE
        val text = findViewById<EditText>(R.id.editText12)
        text.text.clear()
    }

    /**
     * Both detectors see events here even when they are headed for a child sticker. Returning
     * false leaves those events with the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        rotationGestureDetector.onTouchEvent(ev)
        scaleGestureDetector.onTouchEvent(ev)
        Log.d(LOG_TAG, "onIterceptTouchEvent $ev")
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        rotationGestureDetector.onTouchEvent(event)
        scaleGestureDetector.onTouchEvent(event)
        Log.d(LOG_TAG, "onTouchEvent $event")

        // Returning true claims the gesture, so this layout keeps receiving the moves that follow
        // the first touch-down it handles.
        return true
    }

    private fun addTextLabel(string: String) {
        val context = context!!

        val aliyunPaster = pasterManager.addSubtitle(string, string)
        val textPaste = TextPaste(context, aliyunPaster, string)
        textPaste.offsetProvider = overlayPostitionOffsetProvider
        pasteList.add(textPaste)
        this.addView(textPaste,0)
    }
    private fun findClosestTextPaste(): TextPaste? {
        // Gestures on an empty list do nothing, because this returns null.
        if (pasteList.isEmpty()) return null

        // No touch position is checked, and the newest sticker is always the target.
        return pasteList.last()

    }

    interface OnPasteEndListener {
        fun onPasteEditFinish()
    }
}

/*
 * A full-screen sticker editor that opens a chooser dialog and turns each chosen sticker path into
 * a StickerView. Each StickerView is bound to a controller from the Aliyun paster manager. Pinch
 * and rotation gestures on the layout are applied to the most recently added sticker.
 * pasterManager (through setEditor), supportFragmentMager and overlayPostitionOffsetProvider must
 * be assigned before a sticker is chosen. startEdit and endEdit pass the call on to every sticker,
 * and endEdit then tells the listener that editing has finished.
 */
package com.weltario.weltario.video.Sticker

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import com.aliyun.qupai.editor.AliyunPasterManager
import com.weltario.weltario.R
import com.weltario.weltario.video.DataClasses.StickerList
import com.weltario.weltario.video.Paste.OverlayPostitionOffsetProvider
import com.weltario.weltario.video.Paste.RotationGestureDetector

class StickerLayout(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet),
    StickerChoosingFragment.onStickerSelectedListener,
    View.OnClickListener,
    RotationGestureDetector.OnRotationGestureListener,
    ScaleGestureDetector.OnScaleGestureListener {

    private val LOG_TAG ="StickerLayout"
    /**
     * Stickers are kept in the order they were created, and the last element is the one that
     * gestures change.
     */
    private val addedStickerList = ArrayList<StickerView>()
    private val scaleGestureDetector = ScaleGestureDetector(context, this)
    private val rotationGestureDetector = RotationGestureDetector( this)

    interface OnStickerEditListener {
        fun onStickerEditFinish()
    }

    var onStickerEditListener : OnStickerEditListener? = null

    /**
     * These are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException; onStickerSelected reads two of them and addSticker
     * reads the fragment manager.
     */
    lateinit var overlayPostitionOffsetProvider: OverlayPostitionOffsetProvider
    lateinit var supportFragmentMager: FragmentManager
    lateinit var pasterManager: AliyunPasterManager

    lateinit var finishButton: ConstraintLayout
    lateinit var addNewButton: ConstraintLayout

    /**
     * Handed unchanged to each chooser dialog and may still be null at that point.
     */
    var stickerList : List<StickerList>? = null

    /**
     * The layout is attached to this view, so the two findViewById lookups just after it can find
     * the buttons.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.sticker_layout,this,true)
        finishButton = findViewById(R.id.finish2)
        addNewButton = findViewById(R.id.add_new_sticker)
        finishButton.setOnClickListener(this)
        addNewButton.setOnClickListener(this)
    }

    override fun OnRotation(rotationDetector: RotationGestureDetector?) {
        Log.d(LOG_TAG,"OnRotation ${rotationDetector?.angle} ")
        // The rotation is absolute, not cumulative: a detector angle of 30 gives a rotation of 330
        // degrees. Nothing happens when no sticker exists.
        findClosestSticerView()?.rotation = 360f - rotationDetector!!.angle
    }

    override fun onScaleBegin(detector: ScaleGestureDetector?): Boolean {
        Log.d(LOG_TAG,"onScaleBegin ")
        return true
    }

    override fun onScaleEnd(detector: ScaleGestureDetector?) {
        Log.d(LOG_TAG,"onScaleEnd ")
    }

    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        findClosestSticerView()?.let {
            // Scaling builds up across events, so two events with factor 1.1 leave the sticker at
            // 1.21 times its size.
            it.scaleX *= detector!!.scaleFactor
            it.scaleY *= detector.scaleFactor
        }
        Log.d(LOG_TAG,"onscale ${detector!!.scaleFactor}")
        return true
    }

    override fun onClick(v: View?) {
        if(v==finishButton)
            endEdit()
        else if(v==addNewButton)
            addSticker()
    }

    /**
     * Each sticker pauses and commits its edit before the listener is told, so the listener sees
     * finished stickers.
     */
    fun endEdit(){
        for (sticker in addedStickerList){
            sticker.endEdit()
        }
        onStickerEditListener?.onStickerEditFinish()
    }

    override fun onStickerSelected(path: String?) {
        if(path!= null){
            val stickerView = StickerView(context)
            // The paster runs from 0 up to Int.MAX_VALUE widened to Long, so no practical end time
            // is set.
            val controller = pasterManager.addPasterWithStartTime(path,0, Int.MAX_VALUE.toLong())
            stickerView.init(controller)
            stickerView.offsetProvider = overlayPostitionOffsetProvider
            addedStickerList.add(stickerView)
            // Index 0 puts the new sticker below the existing children, and so below the inflated
            // buttons.
            addView(stickerView,0)
        }
    }

    /**
     * Returning true keeps the event stream coming to this layout after ACTION_DOWN, so the
     * detectors see whole gestures.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        rotationGestureDetector.onTouchEvent(event)
        scaleGestureDetector.onTouchEvent(event)
        return true
    }

    /**
     * The detectors see events on their way to the children, and returning false still lets the
     * stickers and buttons receive them.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        rotationGestureDetector.onTouchEvent(ev)
        scaleGestureDetector.onTouchEvent(ev)
        return false
    }

    /**
     * A new dialog is shown on each call, and its choice comes back through onStickerSelected.
     */
    fun addSticker(){
        val stickerChoosingFragment = StickerChoosingFragment()
        stickerChoosingFragment.onStickerSelected = this
        stickerChoosingFragment.datalist = stickerList
        stickerChoosingFragment.show(supportFragmentMager,"")
    }

    fun setEditor(pasterManager: AliyunPasterManager) {
        this.pasterManager = pasterManager
    }

    /**
     * With no stickers yet this opens the chooser first, but the loop runs straight away over the
     * still-empty list. A sticker chosen later starts playing from its own init.
     */
    fun startEdit(){
        if(addedStickerList.isEmpty()){
            addSticker()
        }
        for (sticker in addedStickerList){
            sticker.startEdit()
        }
    }

    fun release(){
        for (stickerView in addedStickerList){
            stickerView.release()
        }
    }

    /**
     * Returns the last-added sticker, not the one nearest a touch, or null when the list is empty.
     */
    private fun findClosestSticerView() : StickerView? {
        return  if(addedStickerList.isEmpty()) null
                else addedStickerList.last()
    }

}

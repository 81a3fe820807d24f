/*
 * A fixed-size TextureView that plays one animated sticker and reports its on-screen geometry to
 * an Aliyun paster controller through an AliyunPasterBaseView adapter. init must run first: it
 * stores the controller, registers the adapter and starts a player that draws into this view.
 * startEdit, endEdit and release all depend on the stored player and controller. Dragging moves
 * the view so that its centre follows the finger. The geometry getters read the view's live
 * position, scaled size and rotation, less the offsets from offsetProvider, while the text getters
 * return fixed values.
 */
package com.weltario.weltario.video.Sticker

import android.content.Context
import android.graphics.Bitmap
import android.text.Layout
import android.util.Log
import android.view.MotionEvent
import android.view.TextureView
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import com.aliyun.qupai.editor.AliyunPasterBaseView
import com.aliyun.qupai.editor.AliyunPasterController
import com.aliyun.qupai.editor.pplayer.AnimPlayerView
import com.weltario.weltario.video.Paste.OverlayPostitionOffsetProvider

class StickerView(context: Context) : TextureView(context) {
    private val LOG_TAG ="StickerView"
    private lateinit var controller: AliyunPasterController
    private lateinit var player: AnimPlayerView
    /**
     * Inside this object, this means the adapter, so textView resolves to getTextView(), which is
     * the StickerView itself.
     */
    private val aliyunPreview = object : AliyunPasterBaseView {
        override fun getTextView(): View {
            return this@StickerView
        }

        override fun getPasterView(): View {
            return this.textView
        }

        // The centre is computed from the unscaled height, which matches the view's default
        // scaling about its centre. For example, y 100, height 400 and offset 50 give 100 + 200 -
        // 50 = 250.
        override fun getPasterCenterY(): Int {
            //减去偏移量提供者给出的偏移量
            return this@StickerView.y.toInt() + this@StickerView.height/2 - offsetProvider.getYOffset()
        }

        // The size includes the pinch scale, so a 400-wide view at scaleX 1.5 reports 600.
        override fun getPasterWidth(): Int {
            return (this@StickerView.width*this@StickerView.scaleX).toInt()
        }

        override fun getPasterHeight(): Int {
            return (this@StickerView.height*this@StickerView.scaleY).toInt()
        }

        // Same as the Y centre but on the X axis, read through textView, which is this same view.
        override fun getPasterCenterX(): Int {
            //减去偏移量提供者给出的偏移量
            return this.textView.x.toInt() + this.textView.width/2 - offsetProvider.getXOffset()
        }

        // The view's rotation in degrees is converted to radians, so 90 degrees becomes about
        // 1.5708.
        override fun getPasterRotation(): Float {
            //需要弧度
            return Math.toRadians(this.textView.rotation.toDouble()).toFloat()
        }

        override fun getPasterTextWidth(): Int {
            return textView.width
        }

        // This and the text getters after it return fixed values, since the sticker draws no text.
        override fun getPasterTextHeight(): Int {
            return 10
        }

        override fun getPasterTextRotation(): Float {
            return 0f
        }

        override fun getPasterTextOffsetX(): Int {
            return 0
        }

        override fun getPasterTextOffsetY(): Int {
            return 0
        }

        override fun getPasterTextFont(): String {
            return ""
        }

        override fun getText(): String {
            return ""
        }

        override fun getTextAlign(): Layout.Alignment {
            return Layout.Alignment.ALIGN_CENTER
        }

        override fun isTextHasStroke(): Boolean {
            return false
        }

        override fun getTextStrokeColor(): Int {
            return 0
        }

        override fun getTextColor(): Int {
            return 0
        }

        override fun getTextPaddingX(): Int {
            return 0
        }

        override fun getTextPaddingY(): Int {
            return 0
        }

        override fun getTextMaxLines(): Int {
            return 0
        }

        override fun isTextHasLabel(): Boolean {
            return true
        }

        override fun getTextBgLabelColor(): Int {
            return 0
        }

        override fun getTextFixSize(): Int {
            return 0
        }

        override fun isPasterMirrored(): Boolean {
            return false
        }

        // A new 100×100 ARGB_8888 bitmap, about 40,000 bytes, is made on every call.
        override fun getBackgroundBitmap(): Bitmap {
            return Bitmap.createBitmap(100,100,Bitmap.Config.ARGB_8888 )
        }

        override fun transToImage(): Bitmap? {
            return null
        }

        // The values are joined with no separators and are only logged, from endEdit.
        override fun toString(): String {
            return "getPasterCenterY ${getPasterCenterY()}" +
                    "getPasterTextFont ${getPasterTextFont()}" +
                    "getTextPaddingX ${getTextPaddingX()}" +
                    "getPasterTextOffsetX ${getPasterTextOffsetX()}" +
                    "getTextColor ${getTextColor()}" +
                    "getTextMaxLines ${getTextMaxLines()}" +
                    "transToImage ${transToImage()}" +
                    "getText ${getText()}" +
                    "getPasterTextHeight ${getPasterTextHeight()}" +
                    "getTextStrokeColor ${getTextStrokeColor()}" +
                    "getPasterWidth ${getPasterWidth()}" +
                    "getPasterHeight ${getPasterHeight()}" +
                    "getPasterCenterX ${getPasterCenterX()}" +
                    "getPasterRotation ${getPasterRotation()}" +
                    "getTextPaddingY ${getTextPaddingY()}" +
                    "getPasterTextRotation ${getPasterTextRotation()}" +
                    "getTextFixSize ${getTextFixSize()}" +
                    "getTextAlign ${getTextAlign()}" +
                    "getPasterTextOffsetY ${getPasterTextOffsetY()}" +
                    "isTextHasLabel ${isTextHasLabel()}" +
                    "isPasterMirrored ${isPasterMirrored()}" +
                    "isTextHasStroke ${isTextHasStroke()}" +
                    "getPasterTextWidth ${getPasterTextWidth()}"
        }

    }

    /**
     * Must be set before the controller asks for the paster centre, or the getters throw.
     */
    lateinit var offsetProvider: OverlayPostitionOffsetProvider

    init {
        // Each sticker starts at 400×400 pixels, and gestures change only its scale and rotation.
        layoutParams = ConstraintLayout.LayoutParams(400,400)
    }

    fun getAliyunPreview(): AliyunPasterBaseView {
        return aliyunPreview
    }

    /**
     * The adapter is registered before the player is created, so the controller already has this
     * view's geometry.
     */
    fun init(controller: AliyunPasterController) {
        this.controller = controller
        controller.setPasterView(aliyunPreview)
        player = controller.createPasterPlayer(this)
        player.start()

    }

    fun release(){
        player.release()
    }

    fun startEdit(){
        controller.editStart()
        player.start()
    }

    /**
     * The player is paused and the geometry logged before editCompleted, so the log shows the
     * values the view holds at commit.
     */
    fun endEdit(){
        player.pause()
        Log.d(LOG_TAG,aliyunPreview.toString())
        controller.editCompleted()


    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if(event !=null){
            if(event.action == MotionEvent.ACTION_MOVE){
                // raw是屏幕绝对坐标
                x = event.rawX - width/2
                // Raw coordinates are measured on the screen, while x and y are relative to the
                // parent. The view centres itself on the finger, so rawX 500 with width 400 gives
                // x 300.
                y = event.rawY - height/2
                Log.d(LOG_TAG, "${event.x} ${event.y}")
            }
            // Any non-null event is consumed, which keeps ACTION_MOVE events arriving after
            // ACTION_DOWN.
            return true
        }

        return false
    }


}

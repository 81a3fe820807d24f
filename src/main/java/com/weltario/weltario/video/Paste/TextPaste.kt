/*
 * Implements a draggable, single-line, auto-sized white text overlay and exposes it to the Aliyun
 * editor through aliyunPreview, an AliyunPasterBaseView that reports the view's text, colour,
 * size, centre and rotation. The three-argument constructor wires the controller to aliyunPreview
 * with a start time of 0 and a duration of Long.MAX_VALUE; the other constructors leave controller
 * unset. The first measure pass centres the view on the display, single-finger moves drag it, and
 * startEdit and endEdit pass control to the controller. offsetProvider must be assigned before
 * anything reads the paster centre.
 */
package com.weltario.weltario.video.Paste

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.Layout
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import com.aliyun.qupai.editor.AliyunPasterBaseView
import com.aliyun.qupai.editor.AliyunPasterController

class TextPaste : AppCompatTextView {
    private val LOG_TAG = "Text_PASTE"
    /**
     * Makes onMeasure centre the view only once, so later measure passes keep a position set by
     * dragging.
     */
    private var firstMeaure = true
    /**
     * Assigned only in the three-argument constructor, so startEdit and endEdit need an instance
     * built that way, or the lateinit access throws.
     */
    private lateinit var controller: AliyunPasterController
    /**
     * Its offsets are subtracted from the view's centre in getPasterCenterX and getPasterCenterY,
     * so it must be set before those are called.
     */
    lateinit var offsetProvider: OverlayPostitionOffsetProvider

    constructor(context: Context) : super(context) {
        val widthPixels = context.resources.getDisplayMetrics().widthPixels
        // Full display width and a fixed height of 200 pixels; uniform auto-size scales the text
        // to fit this box.
        layoutParams = ViewGroup.LayoutParams(widthPixels, 200)
        setMaxLines(1)
        setTextAlignment(TEXT_ALIGNMENT_CENTER)
        setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        setTextColor(Color.WHITE)

    }

    constructor(
        context: Context, attributeSet: AttributeSet
    ) : super(context, attributeSet) {
        val widthPixels = context.resources.getDisplayMetrics().widthPixels
        layoutParams = ViewGroup.LayoutParams(widthPixels, 200)
        setMaxLines(1)
        setTextAlignment(TEXT_ALIGNMENT_CENTER)
        setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        setTextColor(Color.WHITE)

    }

    fun startEdit() {
        controller.editStart()
    }

    fun endEdit() {
        // Logs every value aliyunPreview reports, through its toString, before completing the
        // edit.
        Log.d(LOG_TAG, aliyunPreview.toString())
        controller.editCompleted()

    }


    /**
     * aliyunPreview can be used here because Kotlin runs property initializers before the body of
     * a secondary constructor.
     */
    constructor(context: Context, controller: AliyunPasterController, text: String) : super(context) {
        val widthPixels = context.resources.getDisplayMetrics().widthPixels
        layoutParams = ViewGroup.LayoutParams(widthPixels, 200)
        setMaxLines(1)
        setTextAlignment(TEXT_ALIGNMENT_CENTER)
        setAutoSizeTextTypeWithDefaults(TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        setTextColor(Color.WHITE)
        this.controller = controller
        controller.setPasterView(aliyunPreview)
        controller.setPasterStartTime(0)
        // A start of 0 with a duration of Long.MAX_VALUE gives the paster an unbounded time span.
        controller.setPasterDuration(Long.MAX_VALUE)

        setText(text)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (firstMeaure) {
            val displayMetrics: DisplayMetrics = context.resources.displayMetrics
            // Centres the view on the display: with a 1080-pixel-wide screen and a measured width
            // of 400, x = 540 - 200 = 340.
            x = displayMetrics.widthPixels / 2F - measuredWidth / 2F
            y = displayMetrics.heightPixels / 2F - measuredHeight / 2F
            firstMeaure = false
        }

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {


        // A null event returns false; every non-null event is consumed, but only single-pointer
        // moves reposition the view.
        return event?.let {
            if (event?.action == MotionEvent.ACTION_MOVE) {
                if (event?.pointerCount == 1) {
                    // Puts the view's centre under the finger: rawX 600 with a width of 400 gives
                    // x = 400.
                    x = event.rawX - width / 2
                    y = event.rawY - height / 2
                    Log.d(LOG_TAG, "${event?.x} ${event?.y}")
                }

            }
            true
        } ?: false
    }

    val aliyunPreview: AliyunPasterBaseView = object : AliyunPasterBaseView {
        override fun getPasterView(): View {
            // textView is Kotlin property syntax for getTextView below, which returns this
            // TextPaste, so every size and position here is read from this view.
            return textView
        }

        override fun getTextStrokeColor(): Int = 0
        // Reports the scaled size: a width of 400 at scaleX 1.5 gives 600.
        override fun getPasterWidth(): Int = (textView.width * scaleX).toInt()
        override fun getPasterHeight(): Int = (textView.height * scaleY).toInt()
        override fun getBackgroundBitmap(): Bitmap? = null

        override fun getTextMaxLines(): Int = this@TextPaste.maxLines


        override fun isTextHasLabel(): Boolean = true

        override fun getTextBgLabelColor(): Int = 0
        override fun isPasterMirrored(): Boolean = false


        override fun getPasterCenterX(): Int {
            // Centre minus offset: x 340, width 400 and an x offset of 20 give 340 + 200 - 20 =
            // 520.
            return textView.x.toInt() + textView.width / 2 - offsetProvider.getXOffset()
        }

        override fun getPasterCenterY(): Int {
            return textView.y.toInt() + textView.height / 2 - offsetProvider.getYOffset()
        }

        override fun getPasterRotation(): Float {
            // View rotation is in degrees and is converted to radians: 90 becomes about 1.5708.
            return Math.toRadians(textView.rotation.toDouble()).toFloat()
        }


        override fun getTextPaddingX(): Int = 0
        override fun getTextPaddingY(): Int = 0


        override fun getText(): String {
            return this@TextPaste.text.toString()
        }

        override fun getTextColor(): Int {
            return this@TextPaste.currentTextColor
        }

        override fun getTextFixSize(): Int = 0
        override fun getTextAlign(): Layout.Alignment {
            return Layout.Alignment.ALIGN_CENTER
        }

        override fun getPasterTextFont(): String? = null
        override fun isTextHasStroke(): Boolean = false
        override fun getPasterTextRotation(): Float = 0f
        override fun getPasterTextOffsetX(): Int = 0
        override fun getPasterTextOffsetY(): Int = 0

        override fun getPasterTextWidth(): Int {
            return (textView.width * scaleX).toInt()
        }

        override fun getPasterTextHeight(): Int {
            return (textView.height * scaleY).toInt()
        }


        override fun getTextView(): View = this@TextPaste

        override fun transToImage(): Bitmap? = null

        override fun toString(): String {
            // Joins every reported value for the log in endEdit; because it calls the centre
            // getters, offsetProvider must already be set.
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
}

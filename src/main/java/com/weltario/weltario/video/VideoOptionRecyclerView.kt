/*
 * Shows a horizontal, snapping strip of two video option labels with a white dot drawn at the
 * bottom centre, and reports the option that settles at the centre to onOptionSelectListener. Both
 * constructors install the same horizontal layout manager, the same customised LinearSnapHelper
 * and the private Adapter. The adapter places a blank, half-display-wide item before and after the
 * two options so that either option can reach the centre. The snap helper keeps fling targets off
 * those blanks and turns the adapter position of the snapped item into an option index that
 * matches VIDEO_PRESS or VIDEO_CLIC.
 */
package com.weltario.weltario.video

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.weltario.weltario.R

class VideoOptionRecyclerView : RecyclerView {

    private val LOG_TAG = VideoOptionRecyclerView::class.java.simpleName
    /**
     * Radius in pixels of the centre indicator; onDraw also uses it to lift the circle's centre
     * off the bottom edge.
     */
    private val INDICATOR_CIRCLE_RADIUS = 10F
    private val indicateCirlePaint = Paint().apply { color = Color.WHITE }

    interface OnOptionSelectListener {
        fun onOptionSelect(option: Int)
    }

    /**
     * Receives 0 or 1, the companion constants, each time the snap helper looks up the snapped
     * view while the list is idle, so the same option can be reported more than once.
     */
    var onOptionSelectListener: OnOptionSelectListener? = null

    constructor(context: Context) : super(context) {
        val manager = LinearLayoutManager(getContext())
        manager.orientation = LinearLayoutManager.HORIZONTAL
        layoutManager = manager
        val snapHelper = object : LinearSnapHelper() {
            override fun findSnapView(layoutManager: LayoutManager?): View? {
                // LinearSnapHelper asks for this view when scrolling settles; only lookups made
                // while the list is idle reach the listener.
                val result = super.findSnapView(layoutManager)

                if(result != null){
                    val pos = layoutManager!!.getPosition(result)
                    Log.d(LOG_TAG, "found snap ${pos}")
                    if(scrollState == RecyclerView.SCROLL_STATE_IDLE){
                        // the first item is a spacer, so option indices start one position later
                        Log.d(LOG_TAG, "notify snap state idle ${pos - 1}")
                        // With items [spacer, press, click, spacer], a snap at position 2 reports
                        // 1, which is VIDEO_CLIC.
                        onOptionSelectListener?.onOptionSelect(pos - 1)
                    }
                }
                return result
            }

            override fun findTargetSnapPosition(layoutManager: LayoutManager?, velocityX: Int, velocityY: Int): Int {
                var targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                // never snap onto the leading or trailing spacer item
                if (targetPos == 0) targetPos = 1
                targetPos = when{
                    targetPos == layoutManager!!.itemCount -1 -> layoutManager.itemCount - 2
                    else -> targetPos
                }
                return targetPos
            }
        }
        snapHelper.attachToRecyclerView(this)
        this.adapter = Adapter(this, snapHelper)
        // Runs after the queued layout pass and scrolls the content 100 px toward the end, away
        // from the start where the leading spacer fills half the width.
        post {
            scrollBy(100, 0)
        }
    }

    /**
     * Same setup as the single-argument constructor; Android uses this constructor when the view
     * is inflated from XML.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        val manager = LinearLayoutManager(getContext())
        manager.orientation = LinearLayoutManager.HORIZONTAL
        layoutManager = manager
        val snapHelper = object : LinearSnapHelper() {
            override fun findSnapView(layoutManager: LayoutManager?): View? {
                val result = super.findSnapView(layoutManager)

                if(result != null){
                    val pos = layoutManager!!.getPosition(result)
                    Log.d(LOG_TAG, "found snap ${pos}")
                    if(scrollState == RecyclerView.SCROLL_STATE_IDLE){
                        // the first item is a spacer, so option indices start one position later
                        Log.d(LOG_TAG, "notify snap state idle ${pos - 1}")
                        onOptionSelectListener?.onOptionSelect(pos - 1)
                    }
                }
                return result
            }

            override fun findTargetSnapPosition(layoutManager: LayoutManager?, velocityX: Int, velocityY: Int): Int {
                var targetPos = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                // never snap onto the leading or trailing spacer item
                if (targetPos == 0) targetPos = 1
                targetPos = when{
                    targetPos == layoutManager!!.itemCount -1 -> layoutManager.itemCount - 2
                    else -> targetPos
                }
                return targetPos
            }
        }
        snapHelper.attachToRecyclerView(this)
        this.adapter = Adapter(this, snapHelper)
        post {
            scrollBy(100, 0)
        }
    }

    /**
     * Option indices passed to onOptionSelectListener; they follow the order of the labels in the
     * Adapter's dataList.
     */
    companion object{
        const val VIDEO_PRESS = 0
        const val VIDEO_CLIC = 1
    }

    private val CIRCLE_MARGIN_BOTTOM =  10F

    /**
     * The dot is centred horizontally; for a view 120 px tall its centre is at y = 120 - 10 - 10 =
     * 100.
     */
    override fun onDraw(c: Canvas?) {
        super.onDraw(c)
        c?.drawCircle(
            c.width.toFloat() / 2,
            c.height.toFloat() - INDICATOR_CIRCLE_RADIUS - CIRCLE_MARGIN_BOTTOM,
            INDICATOR_CIRCLE_RADIUS,
            indicateCirlePaint
        )
    }

    private class Adapter(val recyclerView: RecyclerView, val snapHelper: LinearSnapHelper) : RecyclerView.Adapter<ViewHolder>() {
        /**
         * Label i is shown at adapter position i + 1 and is reported as option i.
         */
        private val dataList = listOf(recyclerView.context.getString(R.string.video_press), recyclerView.context.getString(R.string.video_click))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val result = TextView(parent.context)
            result.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // Adds 40 px on each side of every label, which sets the spacing between options and
            // widens their tap area.
            result.setPadding(40, 0, 40, 0)
            return ViewHolder(result)
        }

        // one spacer item on each side of the options
        override fun getItemCount(): Int {
            return dataList.size + 2
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // Tapping any item, a spacer included, smooth-scrolls by the snap helper's horizontal
            // distance so that the item lands at the centre, and the snap that follows reports the
            // option.
            holder.itemView.setOnClickListener {
                val distance = snapHelper.calculateDistanceToFinalSnap(recyclerView.layoutManager!!, holder.itemView)
                recyclerView.smoothScrollBy(distance!![0], 0)
            }
            val itemView = holder.itemView
            if(itemView is TextView){
                // Spacers are half the display width so that the first or last option can reach
                // the middle. Because there is one view type, holders move between spacer and
                // option positions, so each branch resets layoutParams.
                if(position == 0 || position == itemCount - 1){
                    val widthPixels = itemView.context.resources.displayMetrics.widthPixels
                    itemView.layoutParams = ViewGroup.LayoutParams(widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                }else{
                    itemView.text = dataList[position - 1]
                    itemView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
        }
    }

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

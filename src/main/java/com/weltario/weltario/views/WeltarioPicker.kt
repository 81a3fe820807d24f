/*
 * Shows a horizontally scrolling picker that loops through the items endlessly. It has an adapter,
 * a snap helper, a fling speed cap and a helper that animates the cells as they scroll. Whenever
 * scrolling stops, the item at the first visible position is pushed into a subject, which callers
 * read through getObs. Tapping a cell smooth-scrolls it to the start, which in turn produces a new
 * emission. initItem must be called with a non-empty list before the picker is used, because it
 * installs the adapter and the starting position.
 */
package com.weltario.weltario.views

import android.animation.ArgbEvaluator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import com.weltario.weltario.R

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import kotlin.math.abs
import kotlin.math.sign

class WeltarioPicker(context: Context, attributeSet: AttributeSet) : RecyclerView(context, attributeSet) {
    interface PickerItem{
        val itemString : String
    }
    interface OnItemSelectedListener{
        fun onItemSelected(item: PickerItem)
    }

    /**
     * Holds the item most recently emitted when scrolling came to rest, so each new subscriber
     * receives the latest value at once.
     */
    private val obs = BehaviorSubject.create<PickerItem>()

    open class Adapter(val items: List<PickerItem>): RecyclerView.Adapter<Adapter.ViewHolder>(){

        open fun onitemClick(position: Int){
            // overridden by subclasses
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.picker_cell, parent, false))

        // The list is effectively endless, and positions map onto items by modulo. For example,
        // with 3 items, position 7 shows items[1].
        override fun getItemCount() = Integer.MAX_VALUE

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Background colour alternates by adapter position parity, the same rule
            // getOriginalColor uses, so that resetView restores the same colour.
            val isEven = position%2 == 0

            val color = holder.itemView.context.resources.getColor(if(isEven) R.color.horizontal_picker_bg_1 else R.color.horizontal_picker_bg_2)

            val view = holder.itemView.findViewById<View>(R.id.animated_view)
            view.setBackgroundColor(color)
            val newLayoutParams = view.layoutParams as LinearLayout.LayoutParams
            // Recycled cells may still carry an animated weight, so binding puts every cell back
            // to the resting weight that getOriginalWeight returns.
            newLayoutParams.weight = 75f

            val pickerItem = items[position%items.size]
            holder.text.text = pickerItem.itemString

            holder.itemView.setOnClickListener {
                onitemClick(position)
            }
        }

        // The items list must be non-empty, because the modulo would divide by zero.
        fun getItemInRecyclerViewPos(pos: Int) = items[pos % items.size]

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
            val text = view.findViewById<TextView>(R.id.textView191)
        }
    }

    init{

        // set recycler view layout manager
        layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }

        // The helper is created after the layout manager is set, because attaching builds its
        // OrientationHelper from that layout manager.
        val itemDecoration = RecyclerViewAnimateHelper()

        itemDecoration.attacheToRecyclerView(this)

        // emit the item at the first visible position once scrolling stops
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // Takes the first visible position, which after a tap-scroll is the cell
                        // scrolled to the start.
                        val pos = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                        obs.onNext((adapter as Adapter).getItemInRecyclerViewPos(pos))
                    }
                }
            }
        })

        // Center Elements while scrolling
        LinearSnapHelper().attachToRecyclerView(this)

        // This replaces the fling listener that LinearSnapHelper installed. Horizontal speed is
        // capped at 5000; for example, -8000 becomes -5000. The nested fling call reaches onFling
        // again with a magnitude of exactly 5000, so it returns false and RecyclerView performs
        // the fling itself.
        this.onFlingListener = object : OnFlingListener(){
            val MAX_V = 5000
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                if (abs(velocityX) > MAX_V) {
                    val newVx = MAX_V * sign(velocityX.toFloat()).toInt()
                    fling(newVx, velocityY)
                    return true
                }

                return false
            }
        }
    }

    /**
     * Consecutive equal items are filtered out, so coming to rest on the same item twice emits
     * only once.
     */
    fun getObs(): Observable<PickerItem> = obs.distinctUntilChanged()

    override fun smoothScrollToPosition(position: Int) {
        val smoothScroller = object : LinearSmoothScroller(context) {
            override fun getHorizontalSnapPreference(): Int {
                // Aligns the target cell's start with the list's start, so that it becomes the
                // first visible item the idle listener reports.
                return SNAP_TO_START
            }
        }
        smoothScroller.targetPosition = position
        layoutManager!!.startSmoothScroll(smoothScroller)
    }

    fun initItem(list: List<PickerItem>){
        adapter = object : Adapter(list){
            override fun onitemClick(position: Int) {
                smoothScrollToPosition(position)
            }
        }
        // start near the middle, aligned to the first item, so the list scrolls both ways
        scrollToPosition(Int.MAX_VALUE/2 - Int.MAX_VALUE/2%list.size)
    }

    /**
     * Animates the first two visible cells. As the first cell scrolls out, its weight shrinks from
     * 100 toward 75 and its colour fades from the target colour back to its parity colour. The
     * second cell does the reverse as it comes in.
     */
    class RecyclerViewAnimateHelper(){
        private var recyclerView: RecyclerView? = null
        private lateinit var orientationHelper: OrientationHelper

        private val scrollListener = object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // At least two children are required, because the second child is read below.
                if(recyclerView.layoutManager!!.childCount < 2)
                    return

                val layoutManager  = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                val firstView = recyclerView.layoutManager!!.getChildAt(0)!!
                val firstStart = orientationHelper.getDecoratedStart(firstView)
                // This is the fraction of the first cell scrolled past the start. For example, a
                // start of -50 on a 200-wide cell gives 0.25. The first cell then gets weight
                // 100-0.25*25=93.75, and the second gets 75+0.25*25=81.25.
                var progress = Math.abs(firstStart / firstView.width.toFloat())
                if(progress < 1){
                    // first item's progress
                    setViewWithOffsetRatio(Math.abs(firstStart / firstView.width.toFloat()), firstView, firstVisibleItemPosition, true)
                }

                // A start of 0 means the first cell sits exactly at rest, so the second cell is
                // left untouched.
                if(firstStart != 0){
                    // go to second item's progress
                    val second = recyclerView.layoutManager!!.getChildAt(1)
                    if(progress < 1)
                        setViewWithOffsetRatio(progress, second!!, firstVisibleItemPosition+1, false)
                }
                // When scrolling back, the third child is returned to its resting colour and
                // weight so that it does not keep an earlier highlight.
                if(dx < 0){
                    val later = layoutManager.getChildAt(2)
                    if(later != null) resetView(later, firstVisibleItemPosition+2)
                }
            }

        }

        fun getTargetColor(): Int{
            val targetColorRes = R.color.hotel_purple
            val targetColor = recyclerView!!.context.resources.getColor(targetColorRes)
            return targetColor
        }

        fun attacheToRecyclerView(r: RecyclerView){
            // Detaching from any earlier RecyclerView keeps the listener registered on only one
            // list at a time.
            recyclerView?.removeOnScrollListener(scrollListener)
            recyclerView = r
            recyclerView!!.addOnScrollListener(scrollListener)
            // The orientation helper is bound to the layout manager that exists at attach time.
            orientationHelper = OrientationHelper.createHorizontalHelper(r.layoutManager)
        }

        fun resetView(view: View, position: Int){
            val originalColor = getOriginalColor(position)
            val frame = view.findViewById<View>(R.id.animated_view)
            frame?.let {
                frame.setBackgroundColor(getOriginalColor(position))
                val newLayoutParams = frame.layoutParams as LinearLayout.LayoutParams
                newLayoutParams.weight = getOriginalWeight().toFloat()
                frame.requestLayout()
            }
        }

        fun setViewWithOffsetRatio(r: Float, view: View, position: Int, goingOut: Boolean){
            Log.d("test", "$r")
            val originalColor = getOriginalColor(position)
            val targetColor = getTargetColor()

            val frame = view.findViewById<View>(R.id.animated_view)
            frame?.let {
                if(r == 0f){
                    val newLayoutParams = frame.layoutParams as LinearLayout.LayoutParams
                    newLayoutParams.weight = 100f
                }
                if(goingOut){
                    // ArgbEvaluator returns the start colour at fraction 0, so the outgoing cell
                    // is fully target-coloured when at rest.
                    val color = ArgbEvaluator().evaluate(r, targetColor, originalColor) as Int
                    frame.setBackgroundColor(color)
                    val newLayoutParams = frame.layoutParams as LinearLayout.LayoutParams
                    newLayoutParams.weight = 100f - r*(100-getOriginalWeight())

                }else{
                    val color = ArgbEvaluator().evaluate(r, originalColor, targetColor) as Int
                    frame.setBackgroundColor(color)
                    val newLayoutParams = frame.layoutParams as LinearLayout.LayoutParams
                    newLayoutParams.weight = getOriginalWeight() + r*(100-getOriginalWeight())

                }
                frame.requestLayout()
            }
        }

        /**
         * Uses the same parity rule as onBindViewHolder, so animated cells return to their bound
         * colour.
         */
        fun getOriginalColor(pos: Int): Int{
            val isEven = pos%2 == 0
            val originalColor = recyclerView!!.context.resources.getColor(if(isEven) R.color.horizontal_picker_bg_1 else R.color.horizontal_picker_bg_2)
            return originalColor
        }

        /**
         * This resting weight matches the one onBindViewHolder sets, which keeps the animated
         * weights within the range 75 to 100.
         */
        fun getOriginalWeight(): Int{
            return 75
        }
    }
}

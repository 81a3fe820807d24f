// Replaces com.rd.PageIndicatorView (not served).
// Working replacement: one dot per page of the bound ViewPager, the current page's dot filled.
// Bound by setViewPager, or in XML by app:piv_viewPager="@id/pager" (a sibling in the same parent).
package com.rd

import android.content.Context
import android.database.DataSetObserver
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

class PageIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var pager: ViewPager? = null
    private var adapter: PagerAdapter? = null
    private val pagerId = attrs?.let { a ->
        (0 until a.attributeCount).firstOrNull { a.getAttributeName(it) == "piv_viewPager" }
            ?.let { a.getAttributeResourceValue(it, NO_ID) }
    } ?: NO_ID
    private val density = resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val observer = object : DataSetObserver() {
        override fun onChanged() = requestLayoutAndInvalidate()
    }
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        // A page change only redraws the dots, with no animated move between them as the library's
        // piv_animationType gives.
        override fun onPageSelected(position: Int) = invalidate()
    }

    private val adapterListener = ViewPager.OnAdapterChangeListener { _, _, newAdapter -> watch(newAdapter) }

    fun setViewPager(viewPager: ViewPager?) {
        pager?.removeOnPageChangeListener(pageListener)
        pager?.removeOnAdapterChangeListener(adapterListener)
        pager = viewPager
        viewPager?.addOnPageChangeListener(pageListener)
        viewPager?.addOnAdapterChangeListener(adapterListener)
        watch(viewPager?.adapter)
    }

    private fun watch(newAdapter: PagerAdapter?) {
        adapter?.unregisterDataSetObserver(observer)
        adapter = newAdapter
        newAdapter?.registerDataSetObserver(observer)
        requestLayoutAndInvalidate()
    }

    private fun requestLayoutAndInvalidate() {
        requestLayout()
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (pager == null && pagerId != NO_ID) (parent as? View)?.findViewById<ViewPager>(pagerId)?.let { setViewPager(it) }
    }

    private val count get() = adapter?.count ?: 0
    /**
     * Radius and gap are fixed here at 3 dp and 8 dp, and the dot colors at dark and light gray,
     * whereas the library reads them from piv_radius, piv_padding, piv_selectedColor and
     * piv_unselectedColor.
     */
    private val radius get() = 3 * density
    private val gap get() = 8 * density

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = if (count == 0) 0 else (count * 2 * radius + (count - 1) * gap).toInt()
        setMeasuredDimension(resolveSize(w + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((2 * radius).toInt() + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val n = count
        if (n == 0) return
        val total = n * 2 * radius + (n - 1) * gap
        val cy = height / 2f
        var cx = (width - total) / 2f + radius
        for (i in 0 until n) {
            paint.color = if (i == pager?.currentItem) Color.DKGRAY else Color.LTGRAY
            canvas.drawCircle(cx, cy, radius, paint)
            cx += 2 * radius + gap
        }
    }
}

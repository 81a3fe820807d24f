// Replaces com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx (not served).
// Working replacement: material's BottomNavigationView plus the few members the app calls.
package com.ittianyu.bottomnavigationviewex

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import android.view.View
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomnavigation.LabelVisibilityMode

open class BottomNavigationViewEx : BottomNavigationView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setTextVisibility(visible: Boolean) {
        labelVisibilityMode = if (visible) LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        else LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED
    }

    /** Without animation the selected label keeps the size of the others. */
    fun enableAnimation(enable: Boolean) {
        // Passing true changes nothing here, whereas the library turns its label and icon
        // animation back on.
        if (!enable) labels().minByOrNull { it.textSize }?.let { small -> setLabelSize(small.textSize) }
    }

    fun enableShiftingMode(enable: Boolean) {
        // Passing true changes nothing here; the library turns shifting mode on.
        if (!enable) labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
    }

    fun enableItemShiftingMode(enable: Boolean) {
        isItemHorizontalTranslationEnabled = enable
    }

    /** [dp] in density-independent pixels. */
    fun setIconSize(dp: Int) {
        itemIconSize = (dp * resources.displayMetrics.density).toInt()
    }

    /** [sp] in scaled pixels; applied to every label of every item. */
    fun setTextSize(sp: Float) {
        setLabelSize(sp * resources.displayMetrics.scaledDensity)
    }

    fun setCurrentItem(index: Int) {
        selectedItemId = menu.getItem(index).itemId
    }

    fun getMenuItemPosition(item: MenuItem): Int =
        (0 until menu.size()).firstOrNull { menu.getItem(it).itemId == item.itemId } ?: -1

    private fun setLabelSize(px: Float) {
        labels().forEach { it.setTextSize(TypedValue.COMPLEX_UNIT_PX, px) }
    }

    private fun labels(): List<TextView> {
        val out = mutableListOf<TextView>()
        fun walk(v: View) {
            if (v is TextView) out.add(v) else if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(this)
        return out
    }
}

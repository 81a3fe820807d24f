/*
 * Binds a placeholder row that ignores its DataDummy item and shows a fresh random number each
 * time it is bound. It inflates dummy_cell, and its holder keeps the single text view it writes
 * to.
 */
package com.weltario.weltario.main.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataDummy

import kotlin.random.Random

class DummyCell (dataDummy: DataDummy): SimpleCell<DataDummy, DummyCell.ViewHolder>(dataDummy) {
    override fun onCreateViewHolder(p0: ViewGroup, p1: View): ViewHolder {
        return ViewHolder(p1)
    }

    override fun onBindViewHolder(
        p0: ViewHolder,
        p1: Int,
        p2: Context,
        p3: Any?
    ) {
        p0.run {
            // The upper bound is exclusive, so the text is 0 to 99, and re-binding after scrolling
            // shows a new value.
            tv_dummy.text = Random.nextInt(0,100).toString()
        }
    }

    override fun getLayoutRes(): Int = R.layout.dummy_cell

    class ViewHolder(itemView: View): SimpleViewHolder(itemView) {
        val tv_dummy = itemView.findViewById<TextView>(R.id.tv_dummy)
    }

}

// Stand-in for the SimpleRecyclerView library (com.jaychang.srv), written from the app's calls.
package com.jaychang.srv

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A plain LinearLayoutManager for a SimpleRecyclerView. */
open class SimpleLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    companion object {
        const val VERTICAL = RecyclerView.VERTICAL
    }
}

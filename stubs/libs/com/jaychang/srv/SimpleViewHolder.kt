// Stand-in for the SimpleRecyclerView library (com.jaychang.srv), written from the app's calls.
package com.jaychang.srv

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Base of the view holders that the cells create for their own views. */
open class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

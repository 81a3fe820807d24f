/*
 * Base class for a full-width cell that hosts a nested recycler view and draws one of three
 * layouts from a Resource stream. rederLayout maps each Resource status to one of three abstract
 * renderers that subclasses implement. Holder setup happens once in onCreateViewHolder, and
 * onUnbindViewHolder empties the nested list so a reused holder starts clean.
 */
package com.weltario.weltario.shop.Cells

import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Lifecycle

import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.ObservableCell
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.getHeightPixelToScreenHeight
import com.weltario.weltario.utility.getWidthPixelToScreenWidth
import com.weltario.weltario.utility.setMarginTop
import kotlinx.android.synthetic.main.recyclerview_cell.view.*

import io.reactivex.Observable

abstract class RecyclerViewCell<T: Resource<out K>, K>(
        obs: Observable<T>,
        lifecycle: Lifecycle
): ObservableCell<T, Observable<T>, RecyclerViewCell.RecyclerViewCellViewHolder>(obs, lifecycle) {


    /**
     * A callback type that subclasses can use to report a tapped item of type T from the nested
     * list.
     */
    interface OnRecyclerViewCellItemClickListener<T>{
        fun onItemClick(item: T)
    }

    override fun getLayoutRes(): Int {
        return R.layout.recyclerview_cell
    }

    init {
        // The cell asks for two spans, so in a two-column grid it fills the whole row.
        spanSize = 2
    }

    class RecyclerViewCellViewHolder(view: View): SimpleViewHolder(view){
        val recyclerView = view.recyclerView
        val title = view.textView230
        val subTitle = view.textView272
    }

    override fun rederLayout(t: T, v: RecyclerViewCellViewHolder) {
        when(t.status){
            // A SUCCESS status with null data is treated as an error, so renderSuccessLayout
            // always gets a non-null K.
            Resource.Companion.Status.SUCCESS -> {
                if(t.data==null){
                    this.renderErrorLayout(v)
                }else{
                    this.renderSuccessLayout(t.data, v)
                }
            }

            Resource.Companion.Status.ERROR -> {
                this.renderErrorLayout(v)
            }
            Resource.Companion.Status.LOADING -> {
                this.renderLoadingLayout(v)
            }
        }
    }

    abstract fun renderSuccessLayout(t: K, v: RecyclerViewCellViewHolder)
    abstract fun renderLoadingLayout(v: RecyclerViewCellViewHolder)
    abstract fun renderErrorLayout(v:RecyclerViewCellViewHolder)

    /**
     * Clears the cells and item decorations of the nested list after the base unbind. If renderers
     * add decorations on each bind, a recycled holder would otherwise stack them.
     */
    override fun onUnbindViewHolder(holder: RecyclerViewCellViewHolder) {
        super.onUnbindViewHolder(holder)
        holder.recyclerView.removeAllCells()
        holder.recyclerView.removeAllItemDecoration()
    }

    //set up the padding and margins of the nested recyclerview
    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): RecyclerViewCellViewHolder {
        // These settings run once per holder, not on every bind, so renderers don't need to repeat
        // them.
        var viewHolder = RecyclerViewCellViewHolder(cellView)
        // Left and right padding use the same screen-width helper, while the bottom padding of 10
        // is raw pixels with no scaling.
        viewHolder.recyclerView.setPadding(viewHolder.recyclerView.getWidthPixelToScreenWidth(5.6f), 0, viewHolder.recyclerView.getWidthPixelToScreenWidth(5.6f), 10)
        // Turning off clipping lets scrolled items draw inside the padding, so the first item
        // starts inset but is not cut at the padding edge.
        viewHolder.recyclerView.clipToPadding = false
        viewHolder.recyclerView.setMarginTop((viewHolder.recyclerView.getHeightPixelToScreenHeight(1.2f)))
        viewHolder.title.setMarginTop(viewHolder.title.getWidthPixelToScreenWidth(5.6f))
        return viewHolder
    }
}

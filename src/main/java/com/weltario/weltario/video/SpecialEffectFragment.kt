/*
 * A transparent bottom sheet that shows a selectable list of special effects built from
 * Common.getEffects. selectedPath marks which cell is highlighted and can be set before the view
 * is created to preselect an effect. Clicking a cell reports its path to the listener, stores it
 * as the selection, and refreshes every cell's highlight. Clicking the clear icon reports null and
 * removes the highlight.
 */
package com.weltario.weltario.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.video.Filter.EffectFilterWrap
import com.weltario.weltario.video.Filter.FilterCell
import com.weltario.weltario.video.Util.Common

class SpecialEffectFragment : TransparentDiaglogFragment() {

    private lateinit var recyclerView: SimpleRecyclerView
    var listener: OnSpecialEffectListener? = null
    /**
     * Compared by equality with each effect's path; null matches no cell, so nothing is
     * highlighted.
     */
    var selectedPath:String? =null

    interface OnSpecialEffectListener {
        fun onSpecialEffectClick(effect: String?)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate = inflater.inflate(R.layout.special_effect_fragment, container, false)
        recyclerView=inflate.findViewById<SimpleRecyclerView>(R.id.recyclerview)
        // Highlights are computed once at creation from selectedPath; later changes go through
        // updateCell.
        recyclerView.addCells(Common.getEffects(context!!).map {
            FilterCell(
                EffectFilterWrap(
                    it
                )
            ).apply { selected = it == selectedPath }
        }.apply {
            // map is used only to attach a click listener to every cell before the list is handed
            // to addCells.
            map {cell->
                cell.setOnCellClickListener(object :SimpleCell.OnCellClickListener<EffectFilterWrap>{
                    override fun onCellClicked(it: EffectFilterWrap) {
                        // The listener is notified before selectedPath changes, so it sees the new
                        // path while the old highlight is still set.
                        listener?.onSpecialEffectClick(it.path)
                        selectedPath=it.path
                        updateCell()
                    }
                })
            }
        })
        inflate.findViewById<ImageView>(R.id.imageView173).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                listener?.onSpecialEffectClick(null)
                selectedPath=null
                updateCell()
            }
        })

        return inflate
    }

    /**
     * Recomputes the flag for every FilterCell rather than only the old and new ones, then redraws
     * all items, so exactly the cells whose path equals selectedPath end up highlighted.
     */
    private fun updateCell(){
        recyclerView.allCells.map {
            if(it is FilterCell){
                val item = it.item
                it.selected = item.path==selectedPath
            }
        }
        recyclerView.notifyAllItemChage()

    }
}

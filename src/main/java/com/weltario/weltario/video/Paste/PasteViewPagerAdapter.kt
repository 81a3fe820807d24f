/*
 * Builds one page per PastersList entry, each a SimpleRecyclerView grid of PasteCell items, and
 * marks a cell selected when its path from Common.getPasterPath equals selectedPath. Cells are
 * cached by page in cells and by paster id in idCellsMap, so selection and progress survive when a
 * page is destroyed and rebuilt. recyclerViews holds only the pages that are currently attached.
 * Progress updates look a cell up by id and then ask every attached grid to refresh it.
 */
package com.weltario.weltario.video.Paste

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.video.DataClasses.PastersList
import com.weltario.weltario.video.Util.Common

class PasteViewPagerAdapter(val list: List<PastersList>, var selectedPath: String? = null) : PagerAdapter() {
    var onPasterClickListener: OnPasterClickListener? = null
    /**
     * Maps page position to its cells; entries are never removed, so a recreated page reuses the
     * same cell objects.
     */
    var cells: MutableMap<Int, List<PasteCell>> = mutableMapOf()
    /**
     * Filled only when cells are first built; if two pasters share an id, the later one wins.
     */
    var idCellsMap: MutableMap<Long, PasteCell> = mutableMapOf()
    var recyclerViews: MutableMap<Int, SimpleRecyclerView> = mutableMapOf()

    /**
     * instantiateItem returns the page view itself, so the key object and the view are the same
     * instance.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int = list.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val layoutInflater = LayoutInflater.from(container.context)
        val view =
            layoutInflater.inflate(R.layout.paster_grid_recyclerview, container, false) as SimpleRecyclerView
        setUpRecyclerView(view, position)
        container.addView(view)
        return view
    }

    fun updateProgress(pasteId: Long, progress: Int) {
        idCellsMap[pasteId]?.progess = progress
        notifyUpdateCell(pasteId)
    }

    fun updateFinish(pasteId: Long) {
        // Finishing resets the cell's progress to 0 and keeps the cell in idCellsMap.
        idCellsMap[pasteId]?.progess = 0
        notifyUpdateCell(pasteId)
    }

    private fun notifyUpdateCell(pasteId: Long) {
        // The page a cell belongs to is not tracked, so every attached grid is asked to refresh
        // it.
        recyclerViews.values.forEach {
            it.notifyItemChange(idCellsMap[pasteId])
        }
    }

    fun updateUnselectedCell(context: Context) {
        cells.values.forEach { cell ->
            cell.forEach {
                // Recomputed for every cached cell, including cells on detached pages, so a paster
                // selected on another page loses its flag as well.
                it.selected = Common.getPasterPath(context, it.item.name.en, it.item.id) == selectedPath
            }
        }
        recyclerViews.values.forEach {
            it.notifyAllItemChage()
        }
    }

    private fun setUpRecyclerView(recyclerView: SimpleRecyclerView, position: Int) {
        // Cells are built only the first time a page is instantiated; later calls reuse the cached
        // list and attach it to the new view.
        var list = cells[position]
        if (list == null) {
            list = this.list[position].pasters.map { paster ->
                PasteCell(paster).apply {
                    idCellsMap[paster.id] = this
                    selected = (
                        Common.getPasterPath(
                            recyclerView.context,
                            paster.name.en,
                            paster.id
                        ) == selectedPath
                    )
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<PastersList.Paster> {
                        override fun onCellClicked(item: PastersList.Paster) {
                            // selectedPath is set before updateUnselectedCell runs, so the clicked
                            // cell compares equal and ends up as the only selected one.
                            selectedPath = Common.getPasterPath(recyclerView.context, item.name.en, item.id)
                            onPasterClickListener?.onPasterClicked(item);
                            updateUnselectedCell(recyclerView.context)
                        }
                    })
                }
            }
        }
        cells[position] = list
        recyclerViews[position] = recyclerView
        recyclerView.addCells(list)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position].name.parse()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The base call forwards to the View overload below, which is overridden as a no-op so
        // this call does not throw.
        super.destroyItem(container, position, obj)
        container.removeView(obj as View)
        // Only the view reference is dropped; the cached cells for this position stay in cells.
        recyclerViews.remove(position)
    }

    override fun destroyItem(container: View, position: Int, obj: Any) {
        // Deprecated overload; removal is handled by the ViewGroup variant
    }

    interface OnPasterClickListener {
        fun onPasterClicked(pasterForm: PastersList.Paster)

    }
}

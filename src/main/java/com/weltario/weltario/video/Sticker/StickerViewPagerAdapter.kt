/*
 * Builds one sticker grid page per StickerList entry for a ViewPager and sends progress changes
 * back to the matching grid cell. Each page is a SimpleRecyclerView inflated in instantiateItem
 * and filled by setUpRecyclerView, which creates StickerCell objects once per position and caches
 * them in cells, keyed by page, and in idCellsMap, keyed by sticker id. updateProgress and
 * updateFinish look a cell up by id, set its progess and ask every live page to refresh it.
 * destroyItem drops the page's view from recyclerViews, while its cells stay cached.
 */
package com.weltario.weltario.video.Sticker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.video.DataClasses.StickerList

class StickerViewPagerAdapter(
        val list: List<StickerList>
) : PagerAdapter() {
    var onStickerClickListener: OnStickerClickListener? = null
    var cells: MutableMap<Int, List<StickerCell>> = mutableMapOf()
    /**
     * Holds one cell per sticker id across all pages; a repeated id on a later page overwrites the
     * earlier entry, so updates reach only the cell created last.
     */
    var idCellsMap: MutableMap<Long, StickerCell> = mutableMapOf()
    var recyclerViews: MutableMap<Int, SimpleRecyclerView> = mutableMapOf()

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val recyclerView = LayoutInflater.from(container.context).inflate(
                R.layout.paster_grid_recyclerview, container, false) as SimpleRecyclerView
        setUpRecyclerView(recyclerView, position)
        container.addView(recyclerView)
        return recyclerView
    }

    fun updateProgress(stickerId: Long, progress: Int) {
        idCellsMap[stickerId]?.progess = progress
        notifyUpdateCell(stickerId)
    }

    fun updateFinish(stickerId: Long) {
        idCellsMap[stickerId]?.progess = 0
        notifyUpdateCell(stickerId)
    }


    private fun notifyUpdateCell(stickerId: Long) {
        // The page that owns the sticker isn't tracked, so every live page is told about the cell.
        recyclerViews.values.forEach {
            it.notifyItemChange(idCellsMap[stickerId])
        }
    }

    private fun setUpRecyclerView(recyclerView: SimpleRecyclerView, position: Int) {
        // Cached cells are reused when a page is instantiated again, so they keep their progess
        // values and idCellsMap entries and the page shows current progress.
        val pageCells = cells[position] ?: list[position].stickers.map {
            val cell = StickerCell(it)
            idCellsMap[it.id] = cell
            cell.setOnCellClickListener(
                    object : SimpleCell.OnCellClickListener<StickerList.Sticker> {
                        override fun onCellClicked(it: StickerList.Sticker) {
                            onStickerClickListener?.onStickerClick(it)
                        }
                    }
            )
            cell
        }
        cells[position] = pageCells
        recyclerViews[position] = recyclerView
        recyclerView.addCells(pageCells)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return list[position].name.parse()
    }

    override fun destroyItem(container: View, position: Int, `object`: Any) {

    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        super.destroyItem(container, position, `object`)
        container.removeView(`object` as View)
        // Removing the entry keeps notifyUpdateCell from calling a page that is no longer
        // attached; its cells stay in cells for reuse.
        recyclerViews.remove(position)
    }

    interface OnStickerClickListener {
        fun onStickerClick(sticker: StickerList.Sticker)
    }

}

/*
 * A dialog fragment that lets the user pick a filter from three category tabs and set two beauty
 * levels with sliders, reporting each choice through OnFilterSelectedListener. onCreateView binds
 * the views, and initFilterLayout sorts the paths from Common.getFilters into categories and shows
 * the first one, while initBeutyLayout seeds the sliders. The selection is kept only as
 * selectedFilterPath, and notifyUpdate re-marks every cell against it. Callers must set
 * filterOnly, selectedFilterPath and the beauty values before the view is created for them to take
 * effect.
 */
package com.weltario.weltario.video.Filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.tabs.TabLayout
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.video.TransparentDiaglogFragment
import com.weltario.weltario.video.Util.Common

import java.io.File

class FilterSelectFragment : TransparentDiaglogFragment() {

    var onFilterSelectedListener: OnFilterSelectedListener? = null
    /**
     * Read only in onCreateView; when true, the second top tab is removed before its listener is
     * added.
     */
    var filterOnly = false
    var selectedFilterPath: String? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.filter_select_fragment, container, false)

        topTabLayout = root.findViewById(R.id.tabLayout2)!!
        filterLayout = root.findViewById(R.id.filter_layout)!!
        recyclerView = root.findViewById(R.id.filter_select_fragment_recyclerview)!!
        seekBar1 = root.findViewById(R.id.seekBar5)!!
        seekBar2 = root.findViewById(R.id.seekBar6)!!
        filterCatTab = root.findViewById(R.id.filter_cat_tab)!!
        beautyLayout = root.findViewById(R.id.beauty_layout)!!
        removeButton = root.findViewById<ConstraintLayout>(R.id.imageView172)!!

        // With position 1 gone, the tab listener can never reach the branch that shows
        // beautyLayout.
        if (filterOnly)
            topTabLayout.removeTabAt(1)

        topTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                when (tab.position) {
                    0 -> {
                        filterLayout.visibility = View.VISIBLE
                        beautyLayout.visibility = View.GONE
                    }
                    1 -> {
                        filterLayout.visibility = View.GONE
                        beautyLayout.visibility = View.VISIBLE
                    }
                }
            }
        })

        removeButton.setOnClickListener {
            // Every listed wrap is built from a non-null path string, so clearing
            // selectedFilterPath leaves no cell marked after notifyUpdate.
            onFilterSelectedListener?.onFilterSelected(EffectFilterWrap(null))//empty filter
            selectedFilterPath = null
            notifyUpdate()
        }

        // Initialize the fragment
        initFilterLayout()
        initBeutyLayout()

        return root
    }

    private fun initBeutyLayout() {
        val listener = object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // One listener serves both sliders and tells them apart by identity, and it always
                // reports both stored levels, so moving one slider resends the other's value too.
                if (seekBar == seekBar1) firstBeautyValue = progress
                if (seekBar == seekBar2) secondBeautyValue = progress
                onFilterSelectedListener?.onBeautyLevelSelected(firstBeautyValue, secondBeautyValue)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        }
        // Progress is set before the listener is attached, so seeding the sliders does not fire
        // onBeautyLevelSelected.
        seekBar1.progress = firstBeautyValue
        seekBar2.progress = secondBeautyValue
        seekBar1.setOnSeekBarChangeListener(listener)
        seekBar2.setOnSeekBarChangeListener(listener)
    }

    lateinit var topTabLayout: TabLayout
    lateinit var filterLayout: ConstraintLayout
    lateinit var beautyLayout: ConstraintLayout
    lateinit var recyclerView: SimpleRecyclerView
    lateinit var removeButton: View
    lateinit var seekBar1: SeekBar
    lateinit var seekBar2: SeekBar
    lateinit var filterCatTab: TabLayout

    var firstBeautyValue: Int = 0
    var secondBeautyValue: Int = 0

    interface OnFilterSelectedListener {
        fun onBeautyLevelSelected(first: Int, second: Int)
        fun onFilterSelected(filter: EffectFilterWrap)
    }

    internal fun notifyUpdate() {
        for (it in recyclerView.allCells) {
            // A cell that is not a FilterCell ends the whole method, not just this step, so
            // notifyAllItemChage is then not reached.
            val cell = (it as? FilterCell) ?: return
            val item = cell.item
            cell.selected = item.path == selectedFilterPath

        }
        recyclerView.notifyAllItemChage()
    }

    /**
     * Keys 0, 1 and 2 match the positions of filterCatTab; built in initFilterList.
     */
    private lateinit var filterMap: Map<Int, MutableList<EffectFilterWrap>>


    private fun initFilterLayout() {

        initFilterList()


        // Key 0 always exists after initFilterList, so the first category is shown before any
        // category tab is selected.
        recyclerView.addCells(filterMap[0]!!.map { wrap ->
            val cell = FilterCell(wrap)
            cell.selected = wrap.path == selectedFilterPath
            cell.setOnCellClickListener {
                onFilterSelectedListener?.onFilterSelected(it)
                selectedFilterPath = it.path
                notifyUpdate()
            }
            cell
        })

        filterCatTab.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab == null) return
                // Switching category rebuilds all cells, marking each one from selectedFilterPath
                // so a selection made in another category stays visible when returning.
                recyclerView.removeAllCells()
                // A tab position with no key leaves the list empty.
                val list = filterMap.get(tab.position)
                if (list != null) {
                    recyclerView.addCells(list.map { item ->
                        val cell: FilterCell = FilterCell(item)
                        cell.selected = item.path == selectedFilterPath
                        cell.setOnCellClickListener {
                            // The path is stored before notifyUpdate runs, because notifyUpdate
                            // derives each cell's mark from it.
                            selectedFilterPath = it.path
                            onFilterSelectedListener?.onFilterSelected(it)
                            cell.selected = true
                            notifyUpdate()
                        }
                        cell
                    })
                }
            }

        })


    }

    private fun initFilterList() {
        filterMap = mapOf<Int, MutableList<EffectFilterWrap>>(
                0 to ArrayList<EffectFilterWrap>(),
                1 to ArrayList<EffectFilterWrap>(),
                2 to ArrayList<EffectFilterWrap>())


        // Needs the fragment attached; it is called from onCreateView.
        Common.getFilters(context!!).forEach {
            // Takes the file name after the last separator, so a path like dir/Pabc goes to
            // category 0 by its first letter; a path with no separator yields "-", which matches
            // no branch.
            val after = it.substringAfterLast(File.separatorChar, "-")
            when {
                // Names starting with any letter other than P, K or N are dropped and never shown.
                after.startsWith("P") -> filterMap[0]?.add(EffectFilterWrap(it))
                after.startsWith("K") -> filterMap[1]?.add(EffectFilterWrap(it))
                after.startsWith("N") -> filterMap[2]?.add(EffectFilterWrap(it))
            }
        }
    }
}

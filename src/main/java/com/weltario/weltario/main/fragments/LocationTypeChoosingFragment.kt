/*
 * Shows a picker dialog that lists location categories and lets the user expand them into tag rows
 * and toggle tags on and off. Categories load asynchronously from the repository once the dialog
 * exists, and each cell queries this fragment through the provider interfaces to draw its expanded
 * and selected state. Clicks change the two lists expendedCell and selectedTag and then redraw the
 * affected rows, and confirm hands the selected tags to the listener.
 */
package com.weltario.weltario.main.fragments

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.LocationCateCell
import com.weltario.weltario.main.data.DataLocationCategory
import com.weltario.weltario.main.data.DataLocationTypeTag
import com.weltario.weltario.main.dialog.LocationTagCell
import com.weltario.weltario.repositories.LocationCateRepository
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.uiThread

class LocationTypeChoosingFragment : PickerDialogFragment(), LocationCateCell.LocationCateInfoProvider, LocationTagCell.LocationTagCellInfoProvider {
    /**
     * Gets the chosen tags on confirm; if it is null, confirm only dismisses the dialog.
     */
    var listener : LocationTagChangeListener? = null
    /**
     * Category cells whose tag rows are currently inserted; isExpended matches them by item
     * equality.
     */
    private val expendedCell = mutableListOf<LocationCateCell>()
    /**
     * Matched by category_tag_id rather than by instance, so an equal-id tag from another source
     * still counts as selected.
     */
    private val selectedTag = mutableListOf<DataLocationTypeTag>()

    interface LocationTagChangeListener{
        fun onConfirmTagChange(filterTagList: List<DataLocationTypeTag>)
    }

    override fun isSelected(tag: DataLocationTypeTag): Boolean {
        selectedTag.forEach {
            if (tag.category_tag_id == it.category_tag_id){
                return true
            }
        }
        return false
    }

    override fun isExpended(cate: DataLocationCategory): Boolean {
        expendedCell.forEach {
            if (it.item == cate)
                return true
        }
        return false
    }

    /**
     * Ignores cate: true for any category exactly while no tag is chosen.
     */
    override fun selected(cate: DataLocationCategory): Boolean {
        return selectedTag.isEmpty()
    }

    override fun onDialogCreated() {
        super.onDialogCreated()
        LocationCateRepository.getLocationtype().uiThread().subscribe { list->
            addCells(list.map{LocationCateCell(it, this@LocationTypeChoosingFragment)})

        }
    }

    /**
     * Appends without clearing, so calling it twice with overlapping lists leaves duplicates that
     * a single toggle will not fully remove.
     */
    fun setInitSelectedTag(list: List<DataLocationTypeTag>){
        selectedTag.addAll(list)
    }

    override fun handelCellOnclick(cell: SimpleCell<*, *>) {
        if (cell is LocationCateCell){
            // The recommended category never expands; clicking it clears every pick and redraws
            // all rows, since each tag row's state changes.
            if (cell.item == LocationCateRepository.getRECOMMAND()){
                selectedTag.clear()
                recyclerView.notifyAllItemChage()
            } else {
                if (expendedCell.contains(cell)){
                    val allCells = recyclerView.allCells
                    val indexOf = allCells.indexOf(cell)
                    // tag cells of this category run up to the next category cell, or to the end of the list
                    val removeCount = (allCells.find { it is LocationCateCell && allCells.indexOf(it) > indexOf }?.let { allCells.indexOf(it) - 1 } ?: allCells.size - 1)
                    recyclerView.removeCells(indexOf + 1, removeCount)
                    expendedCell.remove(cell)

                } else {

                    // Tag rows go directly below their category, and a null tag list expands to
                    // nothing.
                    val indexOf = recyclerView.allCells.indexOf(cell)
                    val tags = cell.item.tags ?: emptyList()
                    addCells(tags.map { LocationTagCell(it, this) }, indexOf + 1)
                    expendedCell.add(cell)
                }
            }
        }

        if (cell is LocationTagCell){
            // Toggles by id: an already chosen tag is removed, otherwise the clicked tag is added.
            selectedTag.find { it.category_tag_id == cell.item.category_tag_id }?.let { selectedTag.remove(it)} ?: run { selectedTag.add(cell.item) }
        }

        recyclerView.notifyItemChange(cell)
        // Position 0 is redrawn after every click as well as the clicked cell.
        recyclerView.notifyItemChange(0)
    }

    override fun getTitleResourceId(): Int? {
        return R.string.location_cate_select_title
    }

    override fun handleConfirmClick() {
        // Hands over the fragment's own mutable list, not a copy.
        listener?.onConfirmTagChange(selectedTag)
        dismiss()
    }
}

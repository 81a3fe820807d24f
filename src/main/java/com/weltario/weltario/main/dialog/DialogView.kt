/*
 * Builds a list picker from the dialog_filter layout and hosts it inside a ConstraintLayout,
 * closing the given Dialog when the user acts. Callers add cells one at a time with addCell. Each
 * tap dismisses the dialog and, unless the tapped cell is a DialogEntryCell already marked
 * selected, passes the cell's item and its index in the list to DialogCallBackInterface. A null
 * title hides both the title and the cancel button.
 */
package com.weltario.weltario.main.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.DialogEntryCell

class DialogView(context: Context, dialogTitle: String? = null,
                 val dialog: Dialog?, val dialogCallBackInterface: DialogCallBackInterface, val hasOffsetLeft: Boolean = true) : ConstraintLayout(context) {
    /**
     * Inflated with attachToRoot false, then added explicitly by addView at the end of init, so
     * the inflated root keeps the layout params it got from inflation.
     */
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_filter,this, false)!!
    val recyclerView = view.findViewById<SimpleRecyclerView>(R.id.dialog_recyclerView)
    val cancel: TextView
    init {
        view.findViewById<TextView>(R.id.dialog_title).text = dialogTitle
        // Zeroes only the list's left margin. If the params are not MarginLayoutParams, they are
        // left unchanged.
        if (!hasOffsetLeft) {
            view.findViewById<SimpleRecyclerView>(R.id.dialog_recyclerView).layoutParams.let {
                if (it is ViewGroup.MarginLayoutParams) {
                    it.leftMargin = 0
                    view.findViewById<SimpleRecyclerView>(R.id.dialog_recyclerView).setLayoutParams(it)
                }
            }
        }
        if (dialogTitle == null) {
            view.findViewById<TextView>(R.id.dialog_title).visibility = View.GONE
            view.findViewById<TextView>(R.id.dialog_cancel).visibility = View.GONE
        }
        // Wired even when the title is null, so a hidden cancel button still has a listener. The
        // null-safe dismiss does nothing when no Dialog was passed.
        cancel = view.findViewById<TextView>(R.id.dialog_cancel)
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog?.dismiss()
            }
        })
        addView(view)
    }

    /**
     * The unchecked cast lets one listener type serve cells of any item type. The reported
     * position is looked up with indexOf at tap time, so the third cell added reports 2, and a
     * cell no longer in the list would report -1.
     */
    fun addCell(cell: SimpleCell<*,*>) {
        recyclerView.addCells(cell)
        (cell as SimpleCell<Any, *>).setOnCellClickListener(object: SimpleCell.OnCellClickListener<Any> {
            override fun onCellClicked(item: Any) {
                dialog?.dismiss()
                // Tapping the already selected entry only closes the dialog
                if (cell is DialogEntryCell && cell.selected) {
                    return
                }
                dialogCallBackInterface.onItemClick(cellDataObject = cell!!.item, cellPos = recyclerView.allCells.indexOf(cell))
            }
        })
    }

    /**
     * Receives the tapped cell's item and its zero-based position in the list.
     */
    interface DialogCallBackInterface {
        fun onItemClick(cellDataObject: Any, cellPos: Int)
    }
}

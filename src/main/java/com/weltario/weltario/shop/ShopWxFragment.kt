/*
 * Picker dialog that can copy the wx string to the clipboard. If wx is non-empty when the dialog
 * is created, one copy cell is added. Tapping that cell puts wx on the clipboard as plain text and
 * shows a toast. wx therefore has to be set before creation, and the dialog shows no confirm
 * button.
 */
package com.weltario.weltario.shop

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.PickerCell
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.utility.showToast

class ShopWxFragment : PickerDialogFragment() {
    var wx = ""
    private val COPY_TAG = "copy"
    override fun onDialogCreated() {
        super.onDialogCreated()
        // With an empty wx no cell is added, so the copy branch below can't be reached.
        if(wx.isNotEmpty()){
            val cell = PickerCell(R.string.copy, COPY_TAG, null)
            addCells(listOf(cell))
        }
    }

    override fun handelCellOnclick(cell: SimpleCell<*, *>) {
        // Taps on any cell other than the copy PickerCell do nothing.
        if(cell is PickerCell && cell.tag ==COPY_TAG){
            (this.context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("wx", wx))
            this.context!!.showToast(R.string.copied_to_clipboard)
        }
    }

    override fun needConfirmButton(): Boolean {
        return false
    }
}

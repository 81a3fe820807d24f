/*
 * Lets the owner of an edit preview cell react to a delete tap, given the bound position and the
 * file.
 */
package com.weltario.weltario.main.cells

import com.weltario.weltario.main.data.DataFile

interface AddPostMediaEditPreviewCellCallBack {
    fun onDeleteClick(index: Int, dataImage: DataFile)
}

/*
 * Receives delete taps from picker preview cells, along with the bound position and the picked
 * media item.
 */
package com.weltario.weltario.main.cells

import com.weltario.weltario.video.FilePickingActivity

interface AddPostMediaPreviewCellCallBack {
    fun onDeleteClick(index: Int, mediaInfo: FilePickingActivity.MediaInfo)
}

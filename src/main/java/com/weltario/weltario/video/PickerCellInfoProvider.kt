/*
 * Lets a picker cell ask about multi-select mode and its own selection order.
 */
package com.weltario.weltario.video

interface PickerCellInfoProvider {
    // 当前是否是多选模式
    fun isMultipleSeleted(): Boolean
    // 当前文件在所有选择的结果里的下标
    fun selectedIndex(id: Long): Long
}

/*
 * Immutable value types pairing a form's display fields with the list of pastes the form holds.
 */
package com.weltario.weltario.video.DataClasses

data class AliyunPasteForm(
        val id: Int,
        val icon: String,
        val description: String,
        val preview: String,
        val name: String,
        val pasterList: List<AliyunPaste>
) {
    /**
     * Only id and preview are non-null here.
     */
    data class AliyunPaste(
            val id: Long,
            val fontID: Int?,
            val name: String?,
            val icon: String?,
            val preview: String,
            val url: String?
    )
}

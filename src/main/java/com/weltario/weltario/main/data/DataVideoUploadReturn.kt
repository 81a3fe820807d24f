/*
 * Upload result: url, type, format, numeric resource id, and attributes kept as text.
 */
package com.weltario.weltario.main.data

data class DataVideoUploadReturn(
    val url: String,
    val attributes: String?,
    val resource_id: Int,
    val type: String,
    val format: String
)

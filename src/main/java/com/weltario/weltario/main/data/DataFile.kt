/*
 * File reference with a required url; attributes, type and format may be null, and Java
 * serialization works because DataImageAttributes is Serializable too.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataFile(
    val url: String,
    val attributes: DataImageAttributes?,
    val type: String?,
    val format: String?
): Serializable

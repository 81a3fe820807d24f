/*
 * Holds one video's url, type, format and optional attributes, serializable whole.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataVideo (
    val url : String, val attributes: DataVideoAttributes?, val type : String, val format : String
)  : Serializable

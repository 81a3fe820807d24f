/*
 * Video size, aspect ratio and thumbnail; serializable so enclosing DataVideo serializes.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataVideoAttributes(
    val aspect_ratio: String, val width: Int, val height: Int,  val thumbnail: String
) : Serializable

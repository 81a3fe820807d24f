/*
 * Integer width and height, Serializable so a DataFile holding them can be serialized.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataImageAttributes(
    val width: Int,
    val height: Int
): Serializable

/*
 * Holds a single pin count, and is Serializable for Java object serialization.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataStats(
    val pins: Int
) : Serializable

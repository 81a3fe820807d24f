/*
 * Serializable counts of pins and likes, plus a pinned-post flag defaulting to false.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataLocatStats(val pins: Int, val likes: Int, val has_post_pinned : Boolean = false): Serializable

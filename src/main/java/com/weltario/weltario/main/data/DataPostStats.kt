/*
 * Holds like, comment and pin counts plus three flags; only likes cannot be reassigned.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataPostStats (
        val likes: Int,
        var comments: Int,
        var pins: Int,
        var has_liked: Boolean,
        var has_viewed: Boolean,
        var has_pinned: Boolean
): Serializable

package com.weltario.weltario.main.data

import java.io.Serializable

/**
 * likes and has_liked are var so they can change in place; views is fixed.
 */
data class PlanStats(var likes: Int, val views: Int, var has_liked: Boolean) : Serializable {
}

/*
 * Groups three compile-time string constants under one object for shared use.
 */
package com.weltario.weltario.stats

object StatsHints {
    const val DEFAULT = "default"
    const val HOME_FRAGMENT_HINT = "home_fragment"
    const val PLACE_DETAIL_ACTIVTIY_HINT = "placeDetail"
}

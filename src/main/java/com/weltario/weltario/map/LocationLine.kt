/*
 * A line through markers, in list order, with mutable width and colour.
 */
package com.weltario.weltario.map

import android.graphics.Color

class LocationLine (val list: List<LocationMarker>) {
    var width = 30

    var color = Color.BLACK
}

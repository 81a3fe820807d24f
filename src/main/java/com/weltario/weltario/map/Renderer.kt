/*
 * Gives map holders marker bitmaps, tag-based z-order and fit padding.
 */
package com.weltario.weltario.map

import android.graphics.Bitmap

interface Renderer {
    fun getIcon(locationMarker: LocationMarker):Bitmap
    fun getZIndexByTag(tag:String?):Float

    val fitBoundPadding:Int
}

/*
 * No-argument click callback; MapManager implements it for map holders.
 */
package com.weltario.weltario.map

interface OnMapClickListener {
    fun onMapClick()
}

/*
 * Lets a list element report whether a tag is selected for a given itinerary id.
 */
package com.weltario.weltario.itin.cells

interface IItinListTag {
    fun isTagSelected(tag_for_itinerary_id:Int):Boolean
}

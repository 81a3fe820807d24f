/*
 * Serializable pairing of an optional location with one chain entry, using the same drag rule as
 * ItinMainData.
 */
package com.weltario.weltario.itin.data

import com.weltario.weltario.main.data.DataLocation
import java.io.Serializable

class ItinMainDataPreview(var location: DataLocation?, val itinMainChaingData : ItinMainChaingData) :
    Serializable {

    fun isDragable() : Boolean {
        return !(location?.tags?.map { it.category_tag_id }?.contains(54) ?: false) && location?.category_id != "3"
    }

}

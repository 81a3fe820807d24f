/*
 * Mutable, serializable location-list query: its filters start null, while cursor starts at 0 and
 * hits at 10.
 */
package com.weltario.weltario.hotel.dataclasses

import java.io.Serializable

class LocationListParams : Serializable {
    var cityID: String? = null
    var categoryID: String? = null
    var keyword: String? = null
    var cursor = 0
    var hits = 10
    var radius: Int? = null
    var category_tag_ids: String? = null
}

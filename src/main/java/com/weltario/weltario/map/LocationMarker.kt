/*
 * Marker data: a location with an optional badge number, payload and render tag. Equality and
 * hashing use only location.location_id, so markers that differ in badge, payload or typeTagId
 * count as equal in sets, maps and list comparisons.
 */
package com.weltario.weltario.map

import com.weltario.weltario.main.data.DataLocation

data class LocationMarker (
       val location: DataLocation,
       val markerBadgeNumer: Int? = null,
       val payLoad: Any? = null,
       /**
        * typeTagId is used for render, not for difference test
        */
       val typeTagId: String = ""
) {

       override fun equals(other: Any?): Boolean {
              if (other is LocationMarker) {
                     return other.location.location_id == this.location.location_id
              } else {
                     // A non-marker argument falls back to identity equality, which is false here.
                     return super.equals(other)
              }
       }

       override fun hashCode(): Int {
              return location.location_id.hashCode()
       }

}

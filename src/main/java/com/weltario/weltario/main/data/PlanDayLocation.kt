package com.weltario.weltario.main.data

import java.io.Serializable

/**
 * Bundles an optional post, a location with its id and a multilingual custom description. All
 * field types must be Serializable for serialization to succeed.
 */
data class PlanDayLocation(val post: DataPost?,
                           val location_id: String,
                           val location: DataLocation,
                           val custom_description: MultipleLanguage): Serializable {
}

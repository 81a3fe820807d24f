/*
 * Describes a country with a localized name and stats, and is Serializable.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataCountry (
  val country_id: String, val id: String, val name: MultipleLanguage,
  val stats: DataStats
): Serializable

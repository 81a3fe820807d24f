/*
 * Builds an image post request; location_id, suggested_location and place_id default to null,
 * while sessiontoken must be given.
 */
package com.weltario.weltario.main.data

data class DataCreateImagePostRequest (
  val content: String, val locale: String?,
  val location_id: String? = null, val suggested_location: String? = null,
  val title: String, val images: List<DataFile>,
  val place_id: String? = null, val sessiontoken: String)

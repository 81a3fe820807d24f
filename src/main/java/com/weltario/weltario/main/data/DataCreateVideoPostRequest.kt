/*
 * Builds a video post request with the same fields as the image request, but one nullable upload
 * result replaces the image list.
 */
package com.weltario.weltario.main.data

data class DataCreateVideoPostRequest (
  val content: String, val locale: String?,
  val location_id: String? = null,
  val suggested_location: String? = null,
  val title: String, val video: DataVideoUploadReturn?,
  val place_id: String? = null, val sessiontoken: String)

/*
 * Groups the about-us, terms and privacy content records, any of which may be null.
 */
package com.weltario.weltario.main.data

data class DataContentResponse (
  val aboutus: DataContent?, val terms: DataContent?, val privacy: DataContent?
)

/*
 * Carries an optional email and a delivery option that can be reassigned after construction.
 */
package com.weltario.weltario.main.data

data class DataDeliveryRequest (
  val email: String? = null,
  var delivery: DataDeliveryRequestOption? = null)

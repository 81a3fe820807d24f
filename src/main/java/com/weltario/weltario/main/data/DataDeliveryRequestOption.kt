/*
 * Delivery choice with a required method; address and vending_machine_id start null and can be set
 * later.
 */
package com.weltario.weltario.main.data

data class DataDeliveryRequestOption(
    var address: DataDeliveryRequestAddress? = null,
    val method: String,
    var vending_machine_id: String? = null
)

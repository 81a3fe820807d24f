/*
 * Locates a vending machine by coordinates, id and multilingual address.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataVendingMachine(
    val lat: Double,
    val lng: Double,
    val vending_machine_id: String,
    val address: MultipleLanguage
): Serializable

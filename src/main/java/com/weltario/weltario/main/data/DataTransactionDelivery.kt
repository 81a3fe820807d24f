/*
 * Delivery details for a transaction; the nested address is Serializable too, as Java
 * serialization requires.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataTransactionDelivery(
    val vending_machine_id: String,
    val method: String,
    val total_fee: Int,
    val address: DataTransactionAddress
        ) : Serializable

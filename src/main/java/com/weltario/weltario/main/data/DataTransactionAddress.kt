/*
 * Contact and address details nested in DataTransactionDelivery; every field is non-null.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataTransactionAddress(
    val phone: String,
    val address: String,
    val name: String,
    val email: String
) : Serializable

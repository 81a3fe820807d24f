/*
 * Pairs an email with item options; unlike the other classes here, it is not Serializable.
 */
package com.weltario.weltario.main.data

data class DataTransactionRequest(
    val email: String,
    val items: List<DataInternalTransactionItemOption>
)

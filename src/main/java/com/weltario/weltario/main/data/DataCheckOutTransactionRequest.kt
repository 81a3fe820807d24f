package com.weltario.weltario.main.data

/**
 * Only pay_by and transaction_id are required; the nullable var fields can be set later.
 */
data class DataCheckOutTransactionRequest (
    var cancel_url:String? = null,
    var ip_address:String? = null,
    val pay_by:String,
    var return_url:String?= null,
    val transaction_id:Int
)

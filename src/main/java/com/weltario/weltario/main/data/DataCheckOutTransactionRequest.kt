package com.weltario.weltario.main.data

/**
 * Only transaction_id is required; a payment names itself by pay_by, payment_method or pay_opt.
 */
data class DataCheckOutTransactionRequest (
    var cancel_url:String? = null,
    var ip_address:String? = null,
    val pay_by:String? = null,
    val payment_method:String? = null,
    val pay_opt:String? = null,
    val checkout_return_uri:String? = null,
    val cancel_return_uri:String? = null,
    var return_url:String?= null,
    val transaction_id:Int
)

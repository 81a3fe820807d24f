/*
 * Serializable holder for checkout response values: every field is an optional string defaulting
 * to null, so one type can carry whichever subset is supplied and absent fields stay null.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataCheckOutReturn (
    val `package`: String? = null,
    val timestamp: String? = null,
    val appid: String? = null,
    val partnerid: String? = null,
    val signature: String? = null,
    val prepayid: String? = null,
    val noncestr: String? = null,
    val checkout_url: String? = null,
    val order_string: String? = null,
    val charset: String? = null,
    val app_id: String? = null,
    val biz_content: String? = null,
    val sign: String? = null,
    val version: String? = null,
    val notify_url: String? = null,
    val sign_type: String? = null,
    val method: String? = null

):Serializable

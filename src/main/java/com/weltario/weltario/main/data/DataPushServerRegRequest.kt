/*
 * Registration request whose nullable fields are all mutable; client_os defaults to android, and
 * every other field defaults to null.
 */
package com.weltario.weltario.main.data

data class DataPushServerRegRequest (
    var client_os:String? = "android",
    var client_version:String? = null,
    var device_model: String? = null,
    var device_token: String? = null,
    var deviceid: String? = null,
    var enable_push: String? = null,
    var os_version:String? = null,
    var userid:String? = null
)

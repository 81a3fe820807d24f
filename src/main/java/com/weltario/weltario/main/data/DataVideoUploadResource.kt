/*
 * Seven string values for a video upload, including signature, policy, host and expiry.
 */
package com.weltario.weltario.main.data

data class DataVideoUploadResource(
    val signature : String, val callback : String, val host : String, val expire : String,
    val access_id : String, val policy : String, val path : String
)

/*
 * Holds four nullable fields; serializing it needs each non-null DataFile to be Serializable too.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataBanner
(
        val image: DataFile?,
        val type: String?,
        val json: String?,
        val zip: DataFile?
) : Serializable

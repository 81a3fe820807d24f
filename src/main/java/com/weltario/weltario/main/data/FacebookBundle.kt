/*
 * Wraps a single access token string; Serializable, so Java serialization can carry it.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class FacebookBundle(val facebbokAccessToken: String): Serializable

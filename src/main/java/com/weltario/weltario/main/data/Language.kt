/*
 * Serializable pairing of a Locale with the display name shown for it.
 */
package com.weltario.weltario.main.data

import java.io.Serializable
import java.util.Locale

data class Language(
    val languageID : Locale,
    val languageDisplayName : String
) : Serializable

/*
 * Pairs a name string with a java.util.Locale; unlike the currency class, it is not Serializable.
 */
package com.weltario.weltario.main.data

import java.util.Locale

data class DataInternalLanguage(
    val name: String,
    val locale: Locale
)

/*
 * Holds one optional Address per language and reduces them to a single display string. Java
 * serialization of an instance needs Address to be Serializable too.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.app.WeltarioPreferenceManager
import java.io.Serializable

class MultiLangAddress(
    val fr: Address?,
    val en: Address?,
    val zh_hans: Address?,
    val ko: Address?,
    val zh_hant: Address?,
    val ja: Address?,
    val es: Address?): Serializable {

    /**
     * The choice of language is left to WeltarioPreferenceManager.parseLanguage.
     */
    fun parse(): String {
        return WeltarioPreferenceManager.parseLanguage(this)
    }
}

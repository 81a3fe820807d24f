/*
 * Holds one optional string per language and reduces them to one display string through
 * WeltarioPreferenceManager.parseLanguage.
 */
package com.weltario.weltario.main.data

import android.content.Context
import com.weltario.weltario.app.WeltarioPreferenceManager
import java.io.Serializable

open class MultipleLanguage(
    val zh_hans: String?,
    val en: String?,
    val zh_hant: String?,
    val ja: String?): Serializable {

    companion object {
        /**
         * Fills all four slots with the same resource string, resolved in the context's current
         * locale, so every slot holds identical text.
         */
        fun fromContext(c: Context, resID: Int): MultipleLanguage {
            val str = c.resources.getString(resID)
            return MultipleLanguage(str, str, str, str)
        }
    }

    fun parse(): String {
        return WeltarioPreferenceManager.parseLanguage(this)
    }
}

/*
 * Picks a per-language image for the app's current locale.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataFile

import java.util.Locale

class MultiLangugeImage(
    val fr: DataFile?,
    val en: DataFile?,
    val zh_hans: DataFile?,
    val ko: DataFile?,
    val zh_hant: DataFile?,
    val ja: DataFile?,
    val es: DataFile?
) {

    /**
     * Locales match by exact equality, so only the five listed pick a localized image, and each
     * falls back to en when that image is null; all other locales get en.
     */
    fun phase(): DataFile? =
        when (WeltarioPreferenceManager.currentLocale) {
            Locale.SIMPLIFIED_CHINESE -> zh_hans ?: en
            Locale.TRADITIONAL_CHINESE -> zh_hant ?: en
            Locale.JAPANESE -> ja ?: en
            Locale.CHINA -> zh_hans ?: en
            Locale.JAPAN -> ja ?: en
            else -> en
        }
}

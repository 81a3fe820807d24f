/*
 * Hotel-wide constants: default currency from the preference manager, plus an ID tag string.
 */
package com.weltario.weltario.hotel

import com.weltario.weltario.app.WeltarioPreferenceManager

val HOTEL_DEFAULT_CURRENCY = WeltarioPreferenceManager.CURRENCY_HKD
val HOTEL_ID_TAG= "HOTEL_ID_TAG"

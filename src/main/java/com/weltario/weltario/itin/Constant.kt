/*
 * Declares top-level string keys, each holding its own name as its value.
 */
package com.weltario.weltario.itin

val DAY_LIST_TAG = "DAY_LIST_TAG"
val ITIN_DAYS_TAG = "ITIN_DAYS_TAG"
val PERSON_PACK_TAG = "PERSON_PACK_TAG"
val HOTEL_DAY_MAP_TAG = "HOTEL_DAY_MAP_TAG"
